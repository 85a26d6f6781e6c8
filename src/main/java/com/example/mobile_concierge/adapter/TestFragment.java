/*
 * Shows one appointment's details on a page. newInstance packs the appointment fields into the
 * argument Bundle, and onCreateView reads them back to fill the add_to_calendar layout, labelling
 * the reference number by appointment code. It also wires the documents link to open one of two
 * document activities. A "Resale" code selects ExpandableListDocActivity; any other code selects
 * ListDocumentsActivity.
 */
package com.example.mobile_concierge.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.mobile_concierge.ExpandableListDocActivity;
import com.example.mobile_concierge.ListDocumentsActivity;

import hdb.android.R;

import java.util.ArrayList;

public final class TestFragment extends Fragment {

	public static double lat, lng;
	ProgressDialog progress;

	String locName = "";
	ArrayList<String> appointmentNumbers = new ArrayList<String>();

	/**
	 * Bundle keys differ from parameter names: role is stored as "custType", agencyFlag as
	 * "apptcode" and apptmTime as "timeFormatted". onCreateView and the documents click listener
	 * read these keys back, so renaming one side breaks the other.
	 */
	public static TestFragment newInstance(String apptNumber, String date,
			String time, String location, String typeApptm, String role,
			String uin, String agencyFlag, String locName, String apptmTime) {
		TestFragment f = new TestFragment();

		Bundle args = new Bundle();
		args.putString("appointments", apptNumber);
		args.putString("date", date);
		args.putString("time", time);
		// the displayed location is the location name passed by the adapter
		args.putString("location", locName);
		args.putString("typeApptm", typeApptm);
		args.putString("custType", role);
		args.putString("uin", uin);
		args.putString("apptcode", agencyFlag);
		args.putString("timeFormatted", apptmTime);

		// Arguments are attached with setArguments so they come back when the framework recreates
		// the fragment.
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.add_to_calendar, container,
				false);

		final TextView apptNumberText = (TextView) v
				.findViewById(R.id.apptNumberText);
		TextView apptNumber = (TextView) v.findViewById(R.id.apptNumber);
		TextView dateText = (TextView) v.findViewById(R.id.dateText);
		TextView timeText = (TextView) v.findViewById(R.id.timeText);
		TextView locationText = (TextView) v.findViewById(R.id.locationText);
		TextView video = (TextView) v.findViewById(R.id.video);
		
		// The text fields are filled only when both the date and the formatted time are non-empty;
		// otherwise the layout's own texts stay.
		if (!getArguments().getString("date").equalsIgnoreCase("")
				&& !getArguments().getString("timeFormatted").equalsIgnoreCase("")
				&& getArguments() != null) {
			if (getArguments().getString("appointments").trim() != null) {
				apptNumberText.setText(getArguments().getString("appointments"));
			}

			if (getArguments().getString("date").trim() != null) {
				dateText.setText(getArguments().getString("date"));
			}

			if (getArguments().getString("timeFormatted").trim() != null) {
				// The time is shown lowercased, e.g. "10:30 AM" appears as "10:30 am".
				timeText.setText(getArguments().getString("timeFormatted").toLowerCase());
			}
			if (getArguments().getString("location") != null) {
				locationText.setText(getArguments().getString("location"));
			}

			if (getArguments().getString("apptcode") != null) {
				
				// The code is trimmed and compared case-insensitively, so " resale " also takes
				// this branch.
				if (getArguments().getString("apptcode").trim().equalsIgnoreCase("Resale")) {
					locName = getResources().getString(R.string.resale_office) + ", ";

				apptNumber.setText("RESALE FLAT REFERENCE NO.");
				video.setVisibility(View.VISIBLE);
				SpannableString spanString = new SpannableString("You may wish to view the video on Guide for Resale Flat Sellers and Buyers after submitting a resale application.");

				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View textView) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://youtu.be/MuZVXD7TjYA?list=PLhySiLSCu8FhAYHIiPxrenpQMVr0Z1dBc"));
					startActivity(intent);
					}
				};
				// The span starts at index 34, just after "You may wish to view the video on ", so
				// only "Guide for Resale Flat Sellers and Buyers after submitting a resale
				// application." is tappable; LinkMovementMethod lets the span receive taps.
				spanString.setSpan(clickableSpan, 34, spanString.length(), 0);
				video.setMovementMethod(LinkMovementMethod.getInstance());
				video.setText(spanString, TextView.BufferType.SPANNABLE);
				
				// The view ends up GONE here after being made visible and filled, so the prepared
				// text is not displayed.
				video.setVisibility(View.GONE);
				

				} else if (getArguments().getString("apptcode").trim().equalsIgnoreCase("Sale")) {
					// Codes other than "Resale" and "Sale" keep the layout's default reference
					// label.
					apptNumber.setText("NEW FLAT REFERENCE NO.");
					video.setVisibility(View.GONE);
				}

			}
		}

		TextView listDoc = (TextView) v.findViewById(R.id.documents);

		listDoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i;

				// Arguments are read again at click time to choose the target activity.
				if (getArguments().getString("apptcode").trim().equalsIgnoreCase("Resale")) {
					i = new Intent(getActivity(), ExpandableListDocActivity.class);

				} else {
					i = new Intent(getActivity(),ListDocumentsActivity.class);
				}

				// The appointment number comes from the text view, which holds the argument value
				// only when the date and time check above passed.
				i.putExtra("appointment_number", apptNumberText.getText().toString());
				// Each extra is trimmed, and some keys change on the way: "apptcode" is passed as
				// "apptCode" and "typeApptm" as "codeApptm".
				i.putExtra("custType", getArguments().getString("custType").trim());
				i.putExtra("uin", getArguments().getString("uin").trim());
				i.putExtra("apptCode", getArguments().getString("apptcode").trim());
				i.putExtra("codeApptm", getArguments().getString("typeApptm").trim());

				startActivity(i);

			}
		});

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

}
