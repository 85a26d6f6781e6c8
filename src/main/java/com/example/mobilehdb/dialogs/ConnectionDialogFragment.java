/*
 * Builds an alert dialog saying location services were not found and offering to open the system
 * location settings. The title and message get TypeFace spans with the bundled bold and regular
 * fonts, and the builder uses a light AppCompat dialog theme.
 */
package com.example.mobilehdb.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import hdb.android.R;
import hdb.android.TypeFace;

public class ConnectionDialogFragment extends DialogFragment {
	Context context;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final SpannableString titleText = new SpannableString(getString(R.string.loc_service_not_found_title));
		final TypeFace tf = new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf");
		titleText.setSpan(tf, 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		final SpannableString messageText = new SpannableString(getString(R.string.loc_service_not_found_message));
		final TypeFace tf_reg = new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf");
		messageText.setSpan(tf_reg, 0, messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		final ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		final AlertDialog.Builder a_builder = new AlertDialog.Builder(cw);
		// An icon resource of 0 means no icon is shown.
		a_builder.setIcon(0);

		a_builder.setTitle(titleText);
		a_builder.setMessage(messageText);

		a_builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				// Dismisses the dialog first, then starts the screen that the system location
				// source settings action opens.
				ConnectionDialogFragment.this.getDialog().dismiss();
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		// A null listener still closes the dialog when tapped, with no other action.
		a_builder.setNegativeButton(R.string.no, null);

		return a_builder.create();

	}

}
