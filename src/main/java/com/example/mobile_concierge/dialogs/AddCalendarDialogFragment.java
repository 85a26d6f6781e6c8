/*
 * Asks whether to add every appointment in a list to the device calendar or only the current one.
 * The event list travels in the fragment arguments as a parcelable list. The positive button
 * passes it to addToCalendar and the negative button passes it to addEntryToCalendar. Either
 * button then shows the same confirmation through showDialog, which replaces any dialog already
 * shown under the show_dialog tag.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.mobile_concierge.SampleCirclesDefault;
import com.example.mobile_concierge.model.CalendarEvent;

import hdb.android.R;
import hdb.android.TypeFace;

import java.util.ArrayList;

public class AddCalendarDialogFragment extends DialogFragment {

	/**
	 * Set from getActivity() in onCreateDialog and used later by the button callbacks.
	 */
	Context context;

	/**
	 * The arguments are stored under the keys title, desc and events, which onCreateDialog reads
	 * back; the list elements must be parcelable for the bundle to carry them.
	 */
	public static AddCalendarDialogFragment newInstance(String title, String desc, ArrayList<CalendarEvent> calEventList, Context context) {

		AddCalendarDialogFragment dialog = new AddCalendarDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("desc", desc);
		bundle.putParcelableArrayList("events", calEventList);

		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String desc = getArguments().getString("desc");
		final ArrayList<CalendarEvent> calEvents = getArguments().getParcelableArrayList("events");

		final SampleCirclesDefault scd = new SampleCirclesDefault();
		context = getActivity();

		// The dialog title is the trimmed app name in bold Cabin, not the title argument.
		SpannableString s = new SpannableString(getString(R.string.app_name).trim());
		s.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// desc must be non-null, since it is trimmed before being wrapped.
		SpannableString desc_span = new SpannableString(desc.trim());
		desc_span.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, desc_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// ------ For chose between add all appointment and add this appointmentdialog ---------------------
		final ContextThemeWrapper contextTheme = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
		// Both buttons pass the same calEvents list and differ only in which SampleCirclesDefault
		// method receives it.
		AlertDialog alert = new AlertDialog.Builder(contextTheme)
				.setIcon(null).setTitle(s).setMessage(desc_span)
				.setPositiveButton("Add All Appointments", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						scd.addToCalendar(context, calEvents);
						showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on the Mobile@HDB App and location service.");
					}
				}).setNegativeButton("Add This Appointment", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						scd.addEntryToCalendar(context, calEvents);
						showDialog(getResources().getString(R.string.app_name), "The appointment(s) has been added to your calendar. On the day of your appointment, please turn on the Mobile@HDB App and location service.");

					}
				}).create();
		return alert;
	}

	/**
	 * Removes any fragment already tagged show_dialog in one transaction and shows the new one
	 * under that tag; executePendingTransactions applies the removal right away.
	 */
	private void showDialog(String title, String message) {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");

		if (prev != null) {
			ft.remove(prev);
		}

		SpannableString ss1 = new SpannableString(title);
		ss1.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString msg = new SpannableString(message);
		msg.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Only plain text reaches GenericDialogFragment, because toString drops these spans; that
		// dialog applies its own typeface.
		DialogFragment newFragment = GenericDialogFragment.newInstance(ss1.toString(), msg.toString());

		newFragment.show(getFragmentManager(), "show_dialog");

		ft.commit();
		getFragmentManager().executePendingTransactions();
	}
}
