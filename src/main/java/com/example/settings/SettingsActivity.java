/*
 * A settings screen shows a fixed list of labelled toggles whose on or off state is stored in a
 * preferences file under each label. On view creation it logs a screen-view analytics event and
 * attaches the list adapter. onResume reads whether the system allows notifications and rebuilds
 * the adapter, so the first row always reflects that system state. Tapping the first row opens the
 * system notification settings. Tapping any other row flips and saves its toggle, then either
 * unregisters the stored token in the background or runs the push registration task.
 */
package com.example.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.example.gcm.ServerUtilities;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends Fragment{

	ListView lvSettings;
	/**
	 * Order matters because index 0 is treated as the push row everywhere below, and each label
	 * doubles as its preference key. That is why "Push Notification" is also read by literal name
	 * when a row is clicked.
	 */
	List<String> settings = Arrays.asList("Push Notification", "Update car park lot availability in real time");

	/**
	 * These are static, so every instance shares them, and they are reassigned each time the view
	 * is created or a row is bound.
	 */
	public static SharedPreferences pref;
	public static SharedPreferences settingsPref;

	View rootview;

	FirebaseAnalytics mFirebaseAnalytics;
	Bundle params;

	String regId = "";

	/**
	 * This is set in onResume from the system notification state, and the adapter copies it into
	 * the push row's toggle and preference.
	 */
	boolean mobileSettings = true;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.settings_menu, container, false);

		pref = getActivity().getSharedPreferences("one_signal", Context.MODE_PRIVATE);

		// An empty token is the default when none is stored, and it keeps the unregister branch
		// from running.
		regId = pref.getString("regId", "");
		return rootview;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		params = new Bundle();
		params.putString("screenName", "Settings");
		params.putString("environment", CommonData.site_environment);
		params.putString("gtm_container_id_version", CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", params);

		lvSettings = view.findViewById(R.id.ListViewSettings);

		// onResume replaces this adapter with a new one, so the rows are bound again with the
		// latest mobileSettings.
		lvSettings.setAdapter(new settingsAdapter(getActivity(), settings));
	}

	class settingsAdapter extends ArrayAdapter<String> {
		List<String> items;

		settingsAdapter(Context c, List<String> items) {
			super(c, R.layout.settings_item, R.id.tv_item, items);

			this.items = items;
		}

		@NonNull
		@Override
		public View getView(final int position, View convertView,
							@NonNull ViewGroup parent) {
			final View row = super.getView(position, convertView, parent);

			// Recycled rows keep their holder in the view tag, so findViewById for the toggle runs
			// only once per row view.
			ViewHolder holder = (ViewHolder) row.getTag();
			if (holder == null) {
				holder = new ViewHolder(row);
				row.setTag(holder);
			}

			final ViewHolder holder1 = holder;

			final TextView text = row.findViewById(R.id.tv_item);
			text.setText(items.get(position));

			settingsPref = getActivity().getSharedPreferences(
					getResources().getString(R.string.settings), Context.MODE_PRIVATE);
			// A label with no saved value shows as on, because the default is true.
			boolean isChecked = settingsPref.getBoolean(items.get(position), true);

			holder1.tgbtn.setChecked(isChecked);

			// the push toggle mirrors the system notification setting
			if (text.getText().toString().equals(items.get(0))) {
				// The push row ignores its stored value and overwrites the preference with the
				// system state, so a stale saved value is corrected on every bind.
				if(mobileSettings){
					holder1.tgbtn.setChecked(true);

					SharedPreferences.Editor toggleEdit = settingsPref.edit();
					toggleEdit.putBoolean(items.get(0), true);
					toggleEdit.apply();
				}
				else{
					holder1.tgbtn.setChecked(false);

					SharedPreferences.Editor toggleEdit = settingsPref.edit();
					toggleEdit.putBoolean(items.get(0), false);
					toggleEdit.apply();
				}
			}

			row.setOnClickListener(view -> {
				if(text.getText().toString().equals(items.get(0))){
					Intent intent = null;
					// Below Android O the intent stays null, so tapping the push row does nothing.
					// From O onward it opens the app's notification settings for a fixed channel
					// id.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName())
								.putExtra(Settings.EXTRA_CHANNEL_ID, "000");
					}
					if (intent != null) {
						startActivity(intent);
					}

				}
				else {
					// Only rows other than the first reach this branch. The new toggle state is
					// saved under that row's label.
					holder1.tgbtn.setChecked(!holder1.tgbtn.isChecked());

					SharedPreferences.Editor toggleEdit = settingsPref.edit();
					toggleEdit.putBoolean(items.get(position), holder1.tgbtn.isChecked());
					toggleEdit.apply();

					// apply() updates the in-memory preferences at once, so this read already sees
					// any value just written.
					boolean check = settingsPref.getBoolean("Push Notification", true);

					// Unregistration needs both a non-empty token and push switched off. Every
					// other case, including an empty token, runs the registration task with regId.
					if (regId.length() > 0 && !check) {
						UnRegisterAsyncTask unregTask = new UnRegisterAsyncTask(getActivity());
						unregTask.execute(regId);
					} else {
						CommonData.PushRegisterAsyncTask regTask = new CommonData.PushRegisterAsyncTask(getActivity());
						regTask.execute(regId);
					}
				}
			});

			return (row);
		}
	}

	class ViewHolder {
		ToggleButton tgbtn = null;

		ViewHolder(View row) {
			tgbtn = row.findViewById(R.id.tgl_status);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// For example, if the user turned notifications off in system settings, mobileSettings
		// becomes false, and the rebuilt adapter below saves false for the push row.
		boolean notificationsEnabled = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();

		if (notificationsEnabled) {
			mobileSettings = true;
		}
		else {
			mobileSettings = false;
		}

		lvSettings.setAdapter(new settingsAdapter(getActivity(), settings));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public static class UnRegisterAsyncTask extends AsyncTask<String, Void, Boolean> {

		String registeredToken = "";
		Context context;

		/**
		 * The constructor is private, so only the enclosing class can create this task.
		 */
		private UnRegisterAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The token must be passed as the first argument to execute, since params[0] is read
			// without a length check.
			registeredToken =params[0];
			return ServerUtilities.unregister(context,registeredToken);
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}
}
