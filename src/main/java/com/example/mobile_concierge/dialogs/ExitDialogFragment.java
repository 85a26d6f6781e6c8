/*
 * Shows a title and a message, then finishes the hosting activity when the user dismisses the
 * dialog. The OK button and the cancel path (back button or a touch outside) both call finish, so
 * every way of closing this dialog also closes the activity. The title is in bold Cabin and the
 * message in regular Cabin.
 */
package com.example.mobile_concierge.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import hdb.android.R;
import hdb.android.TypeFace;

public class ExitDialogFragment extends DialogFragment {

	Context context;

	public static ExitDialogFragment newInstance(String title, String desc) {

		ExitDialogFragment dialog = new ExitDialogFragment();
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
		desc_span.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, desc_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		final ContextThemeWrapper contextTheme = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		AlertDialog alert = new AlertDialog.Builder(contextTheme)
				.setIcon(null).setTitle(s).setMessage(desc_span).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getActivity().finish();
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls finish on the activity that currently hosts this fragment.
						getActivity().finish();
					}
				}).create();
		return alert;
	}
}
