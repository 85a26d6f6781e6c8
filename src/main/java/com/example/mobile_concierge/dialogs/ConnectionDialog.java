/*
 * Tells the user that no location service was found and offers to turn one on. Yes starts the
 * system location settings screen. No hides RegisterActivity's appointment number label and field
 * through its static fields, checking each one for null.
 */
package com.example.mobile_concierge.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.example.mobile_concierge.RegisterActivity;

import hdb.android.R;
import hdb.android.TypeFace;

public class ConnectionDialog extends DialogFragment {

	Context context;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {


		SpannableString titleSpannable = new SpannableString(getString(R.string.loc_service_not_found_title));
		titleSpannable.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString messageSpannable = new SpannableString(getString(R.string.loc_service_not_found_message));
		messageSpannable.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, messageSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ContextThemeWrapper contextTheme = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextTheme);
		// Passing 0 sets no icon.
		builder.setIcon(0);
		builder.setTitle(titleSpannable);
		builder.setMessage(messageSpannable);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Starts the settings screen from the fragment; the dialog closes through the
				// normal button handling.
				startActivity(intent);
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// These static view references can be null when RegisterActivity has not set them,
				// so each is checked before it is hidden.
				if (RegisterActivity.apptNoLabel != null) {
					RegisterActivity.apptNoLabel.setVisibility(View.GONE);
				}

				if (RegisterActivity.apptNoText != null) {
					RegisterActivity.apptNoText.setVisibility(View.GONE);
				}
			}
		});

		return builder.create();
	}
}
