/*
 * Shows a simple alert dialog whose title and message are passed in through newInstance. The
 * strings travel in the fragment's arguments Bundle, which is kept when the fragment is recreated.
 * onCreateDialog reads them back, applies bold and regular font spans, and picks the button label
 * based on the title. Whichever label it gets, the single button only dismisses the dialog.
 */
package com.example.mobilehdb.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

public class ShowDialogFragment extends DialogFragment {
	Context context;

	/**
	 * Use this rather than the constructor, so the title and description are stored under "title"
	 * and "description", the keys onCreateDialog reads. The title must not be null, because
	 * onCreateDialog calls equalsIgnoreCase on it.
	 */
	public static ShowDialogFragment newInstance(final String Title, final String Description) {
		final ShowDialogFragment frag = new ShowDialogFragment();
		final Bundle args = new Bundle();
		args.putString("title", Title);
		args.putString("description", Description);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Bold.ttf");
		final String title = getArguments().getString("title");
		final String description = getArguments().getString("description");
		final SpannableString titleText = new SpannableString(title);
		final TypeFace tf = new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf");
		titleText.setSpan(tf, 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		final SpannableString messageText = new SpannableString(description);
		final TypeFace tf_reg = new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf");
		messageText.setSpan(tf_reg, 0, messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// When the title equals the no-internet string, ignoring case, the button shows the retry
		// string but still only dismisses. Any other title gets a plain "OK" button.
		if (title.equalsIgnoreCase(getResources().getString(R.string.no_internet))) {
			final ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
			return new AlertDialog.Builder(cw)
			.setIcon(null)
			.setTitle(titleText)
			.setMessage(messageText)
			.setPositiveButton(getResources().getString(R.string.no_internet_retry),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					ShowDialogFragment.this.dismiss();
				}
			}
					).create();

		} else {
			final ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
			return new AlertDialog.Builder(cw)
			.setIcon(null)
			.setTitle(titleText)
			.setMessage(messageText)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					ShowDialogFragment.this.dismiss();
				}
			}
					).create();

		}

	}

}
