/*
 * Shows a title and a message, both in bold Cabin, with one OK button. On OK it triggers back
 * navigation on currentActivity when a caller has set it. It also dismisses RegisterActivity's
 * static progress dialog when one exists. AddCalendarDialogFragment uses it for its confirmation
 * message.
 */
package com.example.mobile_concierge.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.example.mobile_concierge.RegisterActivity;

import hdb.android.R;
import hdb.android.TypeFace;

public class GenericDialogFragment extends DialogFragment {

	Context context;
	/**
	 * Public and null unless a caller assigns it after newInstance; OK uses it for back
	 * navigation.
	 */
	public Activity currentActivity;

	public static GenericDialogFragment newInstance(String title, String desc) {

		GenericDialogFragment dialog = new GenericDialogFragment();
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

		SpannableString s = new SpannableString(title);
		s.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString desc_span = new SpannableString(desc);
		desc_span.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, desc_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		final ContextThemeWrapper contextTheme = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		AlertDialog alert = new AlertDialog.Builder(contextTheme)
				.setIcon(null).setTitle(s).setMessage(desc_span).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// currentActivity may not have been set
						if (currentActivity != null) {
							// Acts as if the user pressed back in that activity, which may close
							// it.
							currentActivity.onBackPressed();
						}

						// Closes the progress dialog that RegisterActivity keeps in a static field
						// when one exists, so OK also ends any pending progress indicator.
						if (RegisterActivity.progress != null) {
							RegisterActivity.progress.dismiss();
						}
					}
				}).create();
		return alert;
	}
}
