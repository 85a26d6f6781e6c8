/*
 * Shows a nearby-shops landing screen that takes a one-shot location fix, queries a web service
 * for shop blocks around that fix, and turns the XML reply into static category lists that other
 * screens read. onStart starts the location request, and the listener copies the first fix into
 * MainActivity's static fields. onResume then launches AsyncLocalSearch, whose background step
 * runs retrievePOIs against that fix. Results live in public static fields (categoryOption,
 * categoryMap and the ShopsCategory lists), so the last search outlives the instance and the next
 * search replaces it. The continue button navigates only once categoryOption is filled; otherwise
 * it sets clickedButton, reruns the search, and lets onPostExecute navigate.
 */
package com.example.shops;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.example.eservices.WebviewActivity;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobilehdb.dialogs.ConnectionDialogFragment;
import com.example.shops.adapter.ShopsCategoryAdapter;
import com.example.shops.model.ShopsCategory;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

public class MainActivityShops extends Fragment implements LocationListener{

	WebView mWebview;

	public  static boolean executeAsync = false;

	/**
	 * When true, onResume skips starting a new search; this class only reads it.
	 */
	public  static boolean backPressed = false;

	/**
	 * True from onViewCreated until onDestroy, while the shops screen is up.
	 */
	public static boolean isShopAr = false;

	/**
	 * Null after a failed search; after a successful parse it holds "All" followed by the
	 * non-blank category display names.
	 */
	public static String[] categoryOption = null;

	/**
	 * Maps each display name to its category code in insertion order; "All" maps to an empty code.
	 */
	public static LinkedHashMap<String,String> categoryMap = null;

	private static String TAG = MainActivityShops.class.getSimpleName();
	
	/**
	 * Scratch record for the parser, replaced at each SHOP start and again for each category code.
	 */
	static ShopsCategory shopsCategory  = new ShopsCategory();

	/**
	 * Per-shop location record, filled from closing tags and appended to uniqueBlockArrayList when
	 * SHOP closes.
	 */
	static ShopsCategory uniqueBlockShops  = new ShopsCategory();

	/**
	 * Distinct category codes seen across all shops in the last parse.
	 */
	static HashSet<String> uniqueCategory = new HashSet<>();

	/**
	 * One entry per shop and category code pair from the last parse; AsyncLocalSearch returns this
	 * list.
	 */
	public static ArrayList<ShopsCategory> shopsCategoryArrayList = null;
	
	/**
	 * Receives the same entry objects as shopsCategoryArrayList, in the same order.
	 */
	public static ArrayList<ShopsCategory> shopsCategoryList= null;

	/**
	 * One entry per SHOP element, holding its coordinates and address without categories.
	 */
	public static ArrayList<ShopsCategory> uniqueBlockArrayList = null;

	public static ArrayList<ShopsCategory> filteredShopsCategoryArrayList = null;
	
	/**
	 * Last fix received by the listeners; the search itself reads
	 * MainActivity.userSelectedLocation, which is set at the same time.
	 */
	public static Location userSelectedLocation;

	/**
	 * Most recent loading dialog from either AsyncLocalSearch or showLoading; it is static so
	 * dismissLoading can close it without an instance.
	 */
	private static ProgressDialog progress;

	Button continueBtn,otherLocation;

	/**
	 * Static so the static AsyncLocalSearch can use its context for dialogs, toasts and starting
	 * CategoryList.
	 */
	static View rootView;

	/**
	 * Maps category codes to display names; retrievePOIs looks names up here, so onActivityCreated
	 * must assign it before a search runs.
	 */
	static SharedPreferences shopsCategoryPref;

	/**
	 * Non-blank entries of categoryOption, kept in order after each successful parse.
	 */
	public static ArrayList<String> sortedCategory = new ArrayList<>();

	public ShopsCategoryAdapter adapter ;
	
	LocationManager lm;
	
	LocationListener locationListener;

	/**
	 * The cancel listeners detach this thread from the field before interrupting it, so a second
	 * cancel finds null and does nothing.
	 */
	static Thread loadLocationThread;

	SharedPreferences settingsPref;
	
	public static String selectedCategory = "";
	
	/**
	 * Ties the location permission request in initGPSQuery to the check in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

	SharedPreferences tutorialPrefs;

	FirebaseAnalytics mFirebaseAnalytics;

	Bundle params;

	/**
	 * Set when continue is pressed before any result exists, so the next onPostExecute opens
	 * CategoryList; it is reset when that navigation runs or an error ends the attempt.
	 */
	public static boolean clickedButton = false;

	
	/**
	 * Inflates the layout into the static rootView and logs one screenView analytics event each
	 * time the view is created.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.ar_landing_page, container, false);

		params = new Bundle();
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		Bundle screenViewParams = new Bundle();
		screenViewParams.putString("screenName", "Where2Shop");
		screenViewParams.putString("environment", CommonData.site_environment);
		screenViewParams.putString("gtm_container_id_version", CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", screenViewParams);

		return rootView;
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		isShopAr = true;

		mWebview = (WebView) rootView.findViewById(R.id.mainWebview);

		// Loads the entry page bundled in the app's assets.
		mWebview.loadUrl("file:///android_asset/shops_entrypage.html");

		otherLocation = (Button) rootView.findViewById(R.id.searchCriteria);

		continueBtn = (Button) rootView.findViewById(R.id.currentLocation);

		TextView tc = (TextView) rootView.findViewById(R.id.termsCondition);

		// The link texts are built as spans so the custom font covers the whole string.
		SpannableString tcs = new SpannableString("Terms & Conditions");
		//noinspection ResourceType
		tcs.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Regular.ttf"), 0, tcs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tc.setText(tcs);
		tc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String url = getString(R.string.shops_terms_and_conditions);

				// Opens the terms page in WebviewActivity, driven by the extras below, with an
				// empty title and subtitle.
				Intent intent = new Intent(getActivity().getApplication(), WebviewActivity.class);

				Bundle b = new Bundle();
				b.putString("title", "");
				b.putString("url", url);
				b.putString("subtitle", "");
				b.putBoolean("eservice", false);
				b.putString("serviceId", "");
				intent.putExtras(b);
				startActivity(intent);
			}
		});



		TextView tutorialBtn = (TextView) rootView.findViewById(R.id.tutorialButton);

		SpannableString tutorialText = new SpannableString("Tutorial");
		tutorialText.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Regular.ttf"), 0, tutorialText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tutorialBtn.setText(tutorialText);
		tutorialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the tutorial on every tap with the fromLink extra set, whatever the stored
				// tutorial preference says.
				Intent tutorial = new Intent(getActivity(), TutorialActivity.class);
				tutorial.putExtra("fromLink", true);
				startActivity(tutorial);
			}
		});
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// retrievePOIs reads category display names from this preferences file.
		shopsCategoryPref = getActivity().getSharedPreferences(getResources().getString(R.string.shops_category), Context.MODE_PRIVATE);

		settingsPref = getActivity().getSharedPreferences(
				"SORT_PREFERENCES", Context.MODE_PRIVATE);
		settingsPref.getAll().clear();

		shopsCategoryPref.getAll().clear();

		otherLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs an OnTap analytics event, then opens the other-towns page in
				// WebviewActivity.
				params = new Bundle();
				params.putString("navigation", "Shops in other Homestead Towns");
				params.putString("environment", CommonData.site_environment);
				params.putString("gtm_container_id_version", CommonData.GTM_ID);
				params.putString("event_category", "Mobile@Homestead");
				params.putString("event_label", "Where2Shop - Shops in other Homestead Towns");
				params.putString("event_action", "Tap");
				params.putString("screen_name", "Where2Shop");
				mFirebaseAnalytics.logEvent("OnTap", params);
				String url = getString(R.string.shops_in_other_town);

				Intent intent = new Intent(getActivity(), WebviewActivity.class);

				Bundle b = new Bundle();
				b.putString("title", "SHOPS in Other Homestead Towns");
				b.putString("url", url);
				intent.putExtras(b);
				startActivity(intent);
			}
		});



		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
				title.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				SpannableString message = new SpannableString("This feature is not available on your device.");
				message.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Bold.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Built on every tap but shown only when a needed device feature is missing.
				GenericDialogFragment errorDialog = GenericDialogFragment.newInstance(title.toString(),message.toString());

				tutorialPrefs = getActivity().getSharedPreferences("Show Tutorial", Context.MODE_PRIVATE);

				// Defaults to true, so the tutorial comes first until the key is stored as false.
				boolean showTutorialFirst = tutorialPrefs.getBoolean("ShowShopTutorial", true);

				// With no categories loaded yet, the tap is remembered so the search result can
				// finish the navigation.
				clickedButton = categoryOption == null;

				android.content.pm.PackageManager packageManager = getActivity().getPackageManager();

				// Picks TutorialActivity or CategoryList now; the delayed path in onPostExecute
				// always opens CategoryList.
				Intent intent = showTutorialFirst ? new Intent(getActivity(), TutorialActivity.class) : new Intent(getActivity(), CategoryList.class);

				// Location must be on before any feature check; otherwise the enable-location
				// dialog appears and the pending tap is dropped.
				if (isLocationServiceOn()){
					// Build.VERSION.SDK holds the API level as a string, hence parseInt; from
					// Lollipop on any camera counts, while below it FEATURE_CAMERA is required.
					if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP  )
					{
						// Requires a camera with at least one unit, a compass, an accelerometer
						// and location support.
						if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && Camera.getNumberOfCameras() > 0 && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) && packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {

							// A non-null but empty array does nothing; null reruns the search
							// through onResume, and because clickedButton is set, its result
							// starts CategoryList.
							if (categoryOption != null) {
								if (categoryOption.length > 0)
								{
									startActivity(intent);
								}
							}else {
								onResume();
							}

						} else {
							// required camera or sensor feature missing.
							clickedButton = false;
							errorDialog.show(getFragmentManager(), "shops");
						}

					} else {

						if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && (Camera.getNumberOfCameras() > 0) && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) && packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION))
						{

							if (categoryOption != null) {
								if (categoryOption.length > 0)
								{
									startActivity(intent);
								}
							} else {
								onResume();
							}

						} else {
							// required camera or sensor feature not found.
							clickedButton = false;
							errorDialog.show(getFragmentManager(), "shops");
						}
					}
				} else {
					clickedButton = false;
					showEnableLocationDialog();
				}
			}
		});

		// Empties SORT_PREFERENCES with a synchronous commit, so an earlier sort choice is dropped
		// each time the activity is created.
		SharedPreferences.Editor editor = settingsPref.edit();
		editor.remove("shop_category_preference");
		editor.clear();
		editor.commit();
	}

	/**
	 * continueBtn shows this dialog when isLocationServiceOn returns false.
	 */
	public void showEnableLocationDialog() {

		ConnectionDialogFragment locationDialog = new ConnectionDialogFragment();

		locationDialog.show(getFragmentManager(),"LocateDialog");
	}

	/**
	 * True when either the GPS or the network provider is enabled; other providers are not
	 * considered.
	 */
	public boolean isLocationServiceOn() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	public void onStart() {
		super.onStart();
		// the search reads the fix this takes (MainActivity.userSelectedLocation)
		initGPSQuery();
	}


	@Override
	public void onResume() {
		super.onResume();	

		settingsPref = getActivity().getSharedPreferences(
				"SORT_PREFERENCES", Context.MODE_PRIVATE);
		settingsPref.getAll().clear();

		shopsCategoryPref.getAll().clear();

		// Sort preferences are wiped again on every resume, as in onActivityCreated.
		SharedPreferences.Editor editor = settingsPref.edit();

		editor.remove("shop_category_preference");
		editor.clear();
		editor.commit();

		try{

			// Each resume starts a fresh search unless backPressed is set; if the search fails to
			// start, the no-shops toast appears.
			if(!backPressed){

				try {
					new AsyncLocalSearch().execute("");

				}catch (Exception e){
					e.getMessage();
					Toast.makeText(getActivity(),"There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
				}

			}
		}
		catch(Exception e){
			
			// If the outer block throws, the search is tried once more; a second failure shows the
			// same toast through rootView's context.
			try{
				
				new AsyncLocalSearch().execute("");
			}
			catch(Exception e2){
				e2.getMessage();
				Toast.makeText(rootView.getContext(),"There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
			}

		}



	}

	@Override
	public void onPause() {
		super.onPause();

		// stop listening for location updates while the screen is not visible
		if (lm != null && locationListener != null) {
			lm.removeUpdates(locationListener);
		}
	}

	/**
	 * Static task that reaches the screen only through static fields, so it holds no reference to
	 * the fragment instance; its result is the same list object as shopsCategoryArrayList.
	 */
	public static class AsyncLocalSearch extends AsyncTask<String,Void,ArrayList<ShopsCategory>>
	{

		private ProgressDialog taskProgress;

		@Override
		protected ArrayList<ShopsCategory> doInBackground(String... search) {
			// Fills the static lists and categoryOption; retrievePOIs catches its own exceptions,
			// so a failed request shows up as a null categoryOption, not a throw.
			retrievePOIs();

			return shopsCategoryArrayList;
		}

		@Override
		protected void onPostExecute (ArrayList<ShopsCategory> searchNearbyResultList){

			super.onPostExecute(searchNearbyResultList);

			// taskProgress is this task's own dialog, so it closes even if showLoading has since
			// replaced progress.
			if (taskProgress != null) taskProgress.dismiss();

			// Only a search requested by the continue button navigates; searches started by resume
			// just refresh the data.
			if(clickedButton){

				clickedButton = false;

				if (categoryOption != null)
				{
					if (categoryOption.length <= 0)
					{
						Toast.makeText(rootView.getContext(),"There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
					}else{
						Intent intent = new Intent(rootView.getContext(), CategoryList.class);
						rootView.getContext().startActivity(intent);
					}
				}else{
					Toast.makeText(rootView.getContext(),"There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
				}
			}


		}

		@Override
		protected void onPreExecute() {

			SpannableString message = new SpannableString("Please wait while we load the information.");


			//noinspection ResourceType
			message.setSpan(new TypeFace(rootView.getContext(), "fonts/Cabin-Regular.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Indeterminate and not cancelable by the user; if cancel is called, the listener
			// interrupts loadLocationThread and clears the field first so it is interrupted at
			// most once.
			progress = taskProgress = ProgressDialog.show(new ContextThemeWrapper(rootView.getContext(), R.style.Theme_AppCompat_Light_Dialog), "", message, true, false, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					try {
						if (loadLocationThread != null) {

							Thread t = loadLocationThread;
							loadLocationThread = null;

							t.interrupt();
						}

					} catch (Exception e) {
						LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
					}
				}
			});
			super.onPreExecute();
		}

	}

	/**
	 * Closes only the dialog stored last in progress; a dialog that was replaced there is not
	 * reached.
	 */
	public static void dismissLoading() {

		if (progress != null)
			progress.dismiss();

	}

	/**
	 * Same dialog as AsyncLocalSearch.onPreExecute but themed from the activity; only progress
	 * holds it, so dismissLoading is the way to close it.
	 */
	public void showLoading() {

		SpannableString message = new SpannableString("Please wait while we load the information.");
		//noinspection ResourceType
		message.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		progress = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog), "", message, true, false, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				try {
					if (loadLocationThread != null) {

						Thread t = loadLocationThread;
						loadLocationThread = null;

						t.interrupt();
					}

				} catch (Exception e) {
					LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
				}
			}
		});
	}

	/**
	 * Starts the one-shot location request; on Android M and later, if fine-location permission is
	 * missing, it only asks for it and returns, leaving onRequestPermissionsResult to call back
	 * in.
	 */
	public void initGPSQuery(){
		
		// acquire a reference to the system Location Manager
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(getActivity(),
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						REQUEST_PERMISSIONS_REQUEST_CODE);

			}else {

				lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

				// With no power or accuracy requirement, getBestProvider with enabledOnly true
				// returns any enabled provider, or null when none is enabled.
				Criteria criteria = new Criteria();
				criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
				criteria.setAccuracy(Criteria.NO_REQUIREMENT);
				// The best enabled provider decides whether to register, and updates are
				// requested from that provider.
				String provider = lm.getBestProvider(criteria, true);
				
				// define a listener that responds to location updates
				locationListener = new MyLocationListener();

				// A zero interval and zero distance ask for every update, but the listener
				// unregisters after the first non-null fix.
				if (provider != null) {	
					// Register the listener with the Location Manager to receive location updates
					lm.requestLocationUpdates(provider, 0,0 , locationListener);
					// the last fix serves until an update comes
					locationListener.onLocationChanged(lm.getLastKnownLocation(provider));
				}

			}
		}else {

			// Below M the permission needs no runtime request, so the manager is used directly;
			// this branch does not feed the last known fix and waits for the first update.
			lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			String provider = lm.getBestProvider(criteria, true);

			// define a listener that responds to location updates
			locationListener = new MyLocationListener();

			if (provider != null) {
				// Register the listener with the Location Manager to receive location updates
				lm.requestLocationUpdates(provider, 0,0 , locationListener);
			}

		}
	}


	/**
	 * Only a grant for this fragment's request code reruns initGPSQuery; a denial leaves no
	 * location request in place.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// the location initGPSQuery asked for (MainActivity passes the answer on): take the fix now
		if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			initGPSQuery();
		}
	}

	/**
	 * The listener initGPSQuery registers: it keeps only the first non-null fix and then
	 * unregisters itself.
	 */
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			
			if(location != null && location != null){

				// Writes the fix to this class's field and to MainActivity's two static location
				// fields; retrievePOIs reads MainActivity.userSelectedLocation.
				userSelectedLocation = location;
				MainActivity.userSelectedLocation = location;
				MainActivity.currentLocation = location;
				lm.removeUpdates(locationListener);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/**
	 * Has the same effect as MyLocationListener: stores the first non-null fix in the three static
	 * fields and unregisters locationListener.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		if(location != null){

			userSelectedLocation = location;
			MainActivity.userSelectedLocation = location;
			MainActivity.currentLocation = location;
			lm.removeUpdates(locationListener);
		}
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * Makes a blocking network call and parses the reply, so it must run off the main thread, as
	 * AsyncLocalSearch does. It rebuilds every result collection on each call; on any exception it
	 * logs and sets categoryOption to null, which callers treat as no shops.
	 */
	public static void retrievePOIs() {

		InputStream inputStream = null;
		try {

			shopsCategoryArrayList = new ArrayList<>();

			uniqueBlockArrayList = new ArrayList<>();

			uniqueCategory = new HashSet<>();

			shopsCategoryList = new ArrayList<>();

			StringBuilder urlString = new StringBuilder();

			// Longitude goes into coordX and latitude into coordY, with a fixed radius of 200; a
			// null MainActivity.userSelectedLocation throws here and ends in the catch.
			urlString.append("https://services.example/webapp/AA16Wheretoshop/AA16AWGetNearbyCommercialShops?systemID=AA16&programID=RMS&coordX=")
					.append(MainActivity.userSelectedLocation.getLongitude());
			urlString.append("&coordY=").append(MainActivity.userSelectedLocation.getLatitude()).append("&radius=");
			urlString.append(200);

			inputStream = NewFunctionXML.loadXmlFromNetwork(urlString.toString());

			XmlPullParser parser = NewFunctionXML.parse(inputStream);

			int event = parser.getEventType();

			// Not reset at SHOP start, so a shop missing one of these tags keeps the previous
			// shop's value.
			String streetName = "";
			double latitude = 0;
			double longitude = 0;
			String blockNumber = "";
			String text = "";
			String postalCode = "";
			String bldgNum = "";
			String[] mainCategoryArray = null;
			String uniqueCategoryString = "";

			while (event != XmlPullParser.END_DOCUMENT) {

				String tagName = parser.getName();

				switch (event) {

					case XmlPullParser.START_TAG:

						// A new SHOP start replaces the per-shop objects and clears the category
						// codes, so codes cannot carry over from the previous shop.
						if (tagName.equalsIgnoreCase("SHOP")) {
							shopsCategory = new ShopsCategory();
							uniqueBlockShops = new ShopsCategory();
							mainCategoryArray = null;
						}else if(tagName.equalsIgnoreCase("MainCatAllBlk"))
						{
							categoryOption = null;
						}

						break;

					case XmlPullParser.TEXT:
						// Keeps only the last TEXT event before a closing tag.
						text = parser.getText();
						break;

					case XmlPullParser.END_TAG:

						// The tag name "Longtitude" is matched as it stands; a non-numeric
						// coordinate makes parseDouble throw and aborts the whole parse into the
						// catch.
						if (tagName.equalsIgnoreCase("Latitude")) {
							latitude = Double.parseDouble(text);
							uniqueBlockShops.setLatitude(latitude);
						} else if (tagName.equalsIgnoreCase("Longtitude")) {
							longitude = Double.parseDouble(text);
							uniqueBlockShops.setLongitude(longitude);
						} else if (tagName.equalsIgnoreCase("BlkNum")) {
							blockNumber = text;
							uniqueBlockShops.setBlkNum(blockNumber);
						} else if (tagName.equalsIgnoreCase("Street")) {
							streetName = text;
							uniqueBlockShops.setStreet(streetName);
						} else if (tagName.equalsIgnoreCase("PostalCode")) {
							postalCode = text;
							uniqueBlockShops.setPostalCode(postalCode);
						} else if (tagName.equalsIgnoreCase("BldgGlNum")) {
							bldgNum = text;
							uniqueBlockShops.setBldgNum(bldgNum);
						}else if (tagName.equalsIgnoreCase("UniqueMainCategory")) {
							uniqueCategoryString = text;
							// An empty category string leaves mainCategoryArray null, so the shop
							// adds no category entries.
							if (!uniqueCategoryString.equalsIgnoreCase("")) {
								mainCategoryArray = uniqueCategoryString.split(",");
							}
						} else if (tagName.equalsIgnoreCase("SHOP")) {

							// Example: BlkNum X, Street Y and UniqueMainCategory "A,B" add one
							// block record and two category entries, both titled "BLOCK X Y", with
							// codes A and B.
							String blockName = "BLOCK " + blockNumber + " " + streetName;
							uniqueBlockArrayList.add(uniqueBlockShops);

							if (mainCategoryArray != null) {

								int arrayLength = mainCategoryArray.length;

								for (int i = 0; i < arrayLength; i++) {

									shopsCategory = new ShopsCategory();
									shopsCategory.setLatitude(latitude);
									shopsCategory.setLongitude(longitude);
									shopsCategory.setBlkNum(blockNumber);
									shopsCategory.setStreet(streetName);
									shopsCategory.setPostalCode(postalCode);
									shopsCategory.setBldgNum(bldgNum);
									shopsCategory.setCategoryCode(mainCategoryArray[i]);
									shopsCategory.setShopTitle(blockName);
									uniqueCategory.add(mainCategoryArray[i]);
									shopsCategoryList.add(shopsCategory);
									shopsCategoryArrayList.add(shopsCategory);

								}

							}


						} else if (tagName.equalsIgnoreCase("MainCatAllBlk")) {

							// Example: text "A,,B" splits into three parts, so the array gets four
							// slots: "All" at 0, the names for A and B at 1 and 2, and slot 3 left
							// null. A code with no stored name gets an empty string.
							String[] categoryArray = text.split(",");

							categoryOption = new String[categoryArray.length + 1];
							categoryMap = new LinkedHashMap<>();

							categoryOption[0] = "All";
							categoryMap.put("All", "");

							int count = 0;

							for (int i = 0; i < categoryArray.length; i++) {

								// category codes are mapped to their display names
								if (!categoryArray[i].trim().isEmpty()) {
									count++;

									categoryOption[count] = shopsCategoryPref.getString(categoryArray[i], "");
									categoryMap.put(categoryOption[count], categoryArray[i]);

								}
							}


						}

						// every closing tag discards the collected text
						text = "";

						break;
				}
				event = parser.next();
			}

			// Drops null and blank slots, so the example above becomes "All" plus two names; codes
			// without a stored display name are dropped here too.
			sortedCategory = new ArrayList<>();

			for (String aCategory : categoryOption) {
				if (aCategory != null && !aCategory.trim().equalsIgnoreCase("")) {
					sortedCategory.add(aCategory);
				}
			}

			// Copies the list back into a tight array, so categoryOption's length equals the
			// number of real choices.
			categoryOption = new String[sortedCategory.size()];

			for (int i = 0; i < sortedCategory.size(); i++) {
				categoryOption[i] = sortedCategory.get(i);
			}


		} catch (Exception e) {
			LogUtils.error(TAG, "Exception : ", e);
			// Callers read null as no shops found.
			categoryOption = null;
		} finally {
			// The stream is closed on every path; a failure while closing is ignored.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag that onViewCreated set.
		isShopAr = false;
	}
}
