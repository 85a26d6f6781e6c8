/*
 * Shows a title and a message in a custom view instead of the standard AlertDialog title. The
 * title is centred and the text is left-aligned, both in Cabin Regular, dark grey and 18sp. The
 * two views sit in a vertical LinearLayout inside a ScrollView, so long text scrolls. The single
 * OK button has no listener and only dismisses the dialog.
 */
package com.example.mobile_concierge.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import hdb.android.R;
import hdb.android.TypeFace;

public class CenterAlignedDialog extends DialogFragment {

	Context context;

	public static CenterAlignedDialog newInstance(String title, String desc) {

		CenterAlignedDialog dialog = new CenterAlignedDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("desc", desc);

		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String desc = getArguments().getString("desc");

		// title and desc must be non-null, since SpannableString cannot wrap null.
		SpannableString s = new SpannableString(title);
		s.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView titleTextView = new TextView(getActivity());
		titleTextView.setText(s);
		titleTextView.setGravity(Gravity.CENTER);
		// Padding is in pixels, while setTextSize with a single argument is in scaled pixels.
		titleTextView.setPadding(10, 10, 10, 10);
		titleTextView.setTextSize(18);
		titleTextView.setTextColor(Color.parseColor("#383838"));

		SpannableString desc_span = new SpannableString(desc);
		desc_span.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, desc_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView descTextView = new TextView(getActivity());
		descTextView.setText(desc_span);
		descTextView.setGravity(Gravity.LEFT);
		descTextView.setPadding(10, 10, 10, 10);
		descTextView.setTextSize(18);
		descTextView.setTextColor(Color.parseColor("#383838"));

		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(titleTextView);
		ll.addView(descTextView);

		// A ScrollView accepts only one direct child, so the two TextViews are wrapped in the
		// LinearLayout.
		ScrollView sv = new ScrollView(getActivity());
		sv.addView(ll);

		final ContextThemeWrapper contextTheme = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		AlertDialog alert = new AlertDialog.Builder(contextTheme)
				.setIcon(null).setView(sv).setPositiveButton("OK", null).create();
		return alert;
	}
}
