/*
 * Shows how to reach an appointment location, with bus and train text fetched from a web service
 * and a map position found by geocoding the location passed in the intent. onCreate fills the
 * screen, starts an AsyncTask whose background step only enqueues two Retrofit calls, then
 * geocodes the location into lat and lng. Each Retrofit callback parses its JSON into the buses or
 * trains field and writes it to its TextView on the UI thread. The buttons open a map at lat/lng,
 * open a fixed directions URL, or move on to registration carrying page, calEvents and uin.
 */
package com.example.mobile_concierge;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;
import hdb.android.retrofit.ApiClient;
import hdb.android.retrofit.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GettingThereActivity extends AppCompatActivity {

	/**
	 * Stays 0 when geocoding finds nothing or throws, so the map screen then receives 0, 0.
	 */
	double lat;
	double lng = 0;
	Button back, next, showMap, getDirection;
	TextView byTrain, byBus;
	Bundle extras;
	/**
	 * Both start empty and are overwritten only by a successful JSON parse, so the views show
	 * empty text until then.
	 */
	String buses = "", trains = "";
	/**
	 * Static, so it holds the most recently started task; onDestroy clears it.
	 */
	static AsyncLocalSearch localSearchTask;
	String username = "";
	private ApiInterface apiInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_direction);
		TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Bold.ttf");

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
		SpannableString s = new SpannableString("Mobile Concierge");
		s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);

		extras = getIntent().getExtras();
		apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
		if (extras != null) {
			// Forwarded unchanged to RegisterActivity as uin by the next button.
			username = extras.getString("uin");
		}

		TextView step2 = (TextView) findViewById(R.id.step2);
		step2.setPaintFlags(step2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		TextView choiceLocation = (TextView) findViewById(R.id.locationText);
		String location = choiceLocation.getText().toString();
		String location2 = getIntent().getStringExtra("location");
		choiceLocation.setText(location2);

		final ArrayList<Parcelable> calEvents = getIntent().getParcelableArrayListExtra("calEvents");
		// The page extra must be present and numeric: a missing or non-numeric value makes
		// Integer.valueOf throw, and onCreate fails. It is sent back out as a string at the next
		// step.
		final int page = Integer.valueOf(getIntent().getStringExtra("page"));

		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

		byTrain = (TextView) findViewById(R.id.byTrainText);
		byBus = (TextView) findViewById(R.id.byBusText);

		try {
			// Starts the network lookups before the blocking geocoder call, and inside the same
			// try, so a failure in either is only logged.
			loadPointsThread();
			// Asks for up to 5 matches but uses only the first. A null location2 or a geocoder
			// IOException lands in the catch below and leaves lat and lng at 0.
			List<Address> addresses = geocoder.getFromLocationName(location2, 5);
			if (addresses.size() > 0) {
				lat = addresses.get(0).getLatitude();
				lng = addresses.get(0).getLongitude();
			}
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ",e);
		}

		showMap = (Button) findViewById(R.id.showMap);

		getDirection = (Button) findViewById(R.id.getDirection);

		next = (Button) findViewById(R.id.next);

		showMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GettingThereActivity.this, OneMapTabActivity2.class);
				intent.putExtra("latitude", lat);
				intent.putExtra("longitude", lng);
				startActivity(intent);
			}
		});

		getDirection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The destination in this URL is fixed and does not come from location2 or
				// lat/lng.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://maps.google.com/maps?daddr=Toa Payoh HDB Hub"));
				startActivity(intent);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
				// Turned back into a string because this activity reads page with getStringExtra
				// and parses it itself.
				intent.putExtra("page", "" + page);
				intent.putParcelableArrayListExtra("calEvents", calEvents);
				intent.putExtra("uin", username);
				startActivity(intent);

			}
		});
	}

	public void loadPointsThread() {
		try {
			localSearchTask = new AsyncLocalSearch();

			localSearchTask.execute("");
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ",e);
		}
	}


	private void parseJSONBusNumbers() {
		Call<ResponseBody> call = apiInterface.getBusNumbers();
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// Retrofit gives a null body for a non-success status, so in that case nothing
					// is parsed and the bus text keeps its old value.
					if (response.body() == null) return;
					JSONObject jsonResponse = new JSONObject(response.body().string());
					// Expects a bus object holding an hdbhub string; if either is missing,
					// getJSONObject or getString throws JSONException and the text is not updated.
					JSONObject busInfo = jsonResponse.getJSONObject("bus");
					buses = busInfo.getString("hdbhub");
					// The response arrives after the task has finished, so show it here
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							byBus.setText(buses);
						}
					});
				} catch (IOException e) {
					// Parse and read errors are caught and dropped, so byBus keeps whatever it
					// showed before.
					String msg = e.getMessage();
				} catch (JSONException e1) {
					String msg = e1.getMessage();
				}
			}
			// A network failure leaves byBus unchanged.
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});
	}

	private void parseJSONTrainDetails() {
		Call<ResponseBody> call = apiInterface.getTrainNumbers();
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// Same handling as the bus call, but it reads train.hdbhub into trains and
					// byTrain.
					if (response.body() == null) return;
					JSONObject jsonResponse = new JSONObject(response.body().string());
					JSONObject trainInfo = jsonResponse.getJSONObject("train");
					trains = trainInfo.getString("hdbhub");
					// The response arrives after the task has finished, so show it here
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							byTrain.setText(trains);
						}
					});
				} catch (IOException e) {
					String msg = e.getMessage();
				} catch (JSONException e1) {
					String msg = e1.getMessage();
				}
			}
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});

	}

	private class AsyncLocalSearch extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... filter) {

			parseJSONBusNumbers();
			parseJSONTrainDetails();
			return buses;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String response) {

			// Writes the current field values; if the callbacks have not yet run these are the
			// initial empty strings, and the callbacks later overwrite the views.
			byBus.setText(buses);
			byTrain.setText(trains);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:

				// The action bar home arrow closes this screen, just as back does.
				finish();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {

		finish();

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		localSearchTask = null;
		super.onDestroy();
	}

}
