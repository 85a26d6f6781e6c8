/*
 * Fragment that shows nearby shop entries as markers on a Mapbox map, loaded from a remote style
 * URL. Once the view exists, loadPointsThread starts an AsyncLocalSearch, which shows a progress
 * dialog, filters the static shop list by the category code in SwipeFragmentTabsActivity.filter
 * off the UI thread, and then clears and redraws the markers on the UI thread. A local
 * "MAP_REFRESH" broadcast repeats that load while the fragment is resumed. State is shared through
 * static fields here and in MainActivityShops and SwipeFragmentTabsActivity, so another screen can
 * change what the next load draws. Each fragment lifecycle callback is forwarded to the MapView,
 * which the map SDK needs.
 */
package com.example.shops_ar;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.eservices.ShowDialogFragment;
import com.example.mapservices.ListShopsActivity;
import com.example.mapservices.model.POI;
import com.example.mobilehdb.dialogs.ConnectionDialogFragment;
import com.example.shops.MainActivityShops;
import com.example.shops.SwipeFragmentTabsActivity;
import com.example.shops.model.ShopsCategory;
import com.example.util.DistanceManager;
import com.example.util.NewFunctionXML;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MapBoxTabActivity extends Fragment{

	public MapView mapView;
	private View view;
	private ProgressDialog progress;
	/**
	 * Static slot for the latest search task; each loadPointsThread call overwrites it with a new
	 * task.
	 */
	static AsyncLocalSearch localSearchTask;
	/**
	 * Request code that onRequestPermissionsResult compares against.
	 */
	private static final int PERMISSIONS_LOCATION = 0;
	/**
	 * Rebuilt from scratch by each parseShops call; if parsing fails partway, it keeps the shops
	 * parsed before the failure.
	 */
	public static ArrayList<POI> poiList;
	/**
	 * Static category value used in the analytics screen name and as the category query parameter
	 * in parseShops. Marker filtering reads SwipeFragmentTabsActivity.filter instead.
	 */
	public static String filter = "";
	ImageButton buttonLocate;
	Location userLocation;
	public static int tempCategory = -1;
	/**
	 * Read by the progress dialog's cancel listener, which interrupts this thread and clears the
	 * field.
	 */
	Thread loadLocationThread;
	private String vibrant_city = "https://maps-json.onemap.sg/Default.json";
	/**
	 * Null until the getMapAsync callback runs; onPostExecute and refreshLocation both check it
	 * before drawing.
	 */
	private MapboxMap map;

	MyReceiver myReceiver;
	/**
	 * Static result of filterShopsByCategory, recreated on every load and read by the marker
	 * drawing and the info window click handler.
	 */
	public static ArrayList<ShopsCategory> filteredShopsCategoryArrayList;
	SharedPreferences settingsPref;
	Icon icon;

	ImageView oneMapLogo;

	/**
	 * Packs the name and coordinates into the fragment's arguments bundle under the keys
	 * "nameVal", "lat" and "lng".
	 */
	public static MapBoxTabActivity newInstance(String nameVal, double lat, double lng)
	{	
		MapBoxTabActivity f = new MapBoxTabActivity();
		Bundle args = new Bundle();
		args.putDouble("lat", lat);
		args.putDouble("lng", lng);
		args.putString("nameVal", nameVal);
		f.setArguments(args);
		return f;
	}
	//Firebase Analytics
	FirebaseAnalytics mFirebaseAnalytics;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		// The Mapbox instance must be initialised with the access token before the layout holding
		// the MapView is inflated below.
		Mapbox.getInstance(getContext().getApplicationContext(), getString(R.string.access_token));
		IconFactory.getInstance(getActivity());
		//Firebase Analytics
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		// The screen name embeds the current static filter, so an empty filter logs
		// "Where2Shop-Nearby Shops -  - Map".
		Bundle screenAnalytics = new Bundle();

		//Firebase Analytics - Current Screen Logging for Screen_View
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		screenAnalytics.putString("screenName", "Where2Shop-Nearby Shops - "+filter+" - Map");
		screenAnalytics.putString("environment", CommonData.site_environment);
		screenAnalytics.putString("gtm_container_id_version",  CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", screenAnalytics);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.map_box_ar, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mapView = (MapView) view.findViewById(R.id.mapView);
		settingsPref = getActivity().getSharedPreferences("SORT_PREFERENCES", Context.MODE_PRIVATE);
		oneMapLogo = (ImageView) view.findViewById(R.id.onemap_logo);
		// transparent background to onemap logo
		oneMapLogo.getBackground().setAlpha(100);
		// The MapView must receive onCreate before getMapAsync is called; the other lifecycle
		// methods are forwarded in the matching fragment callbacks below.
		mapView.onCreate(savedInstanceState);
				
		mapView.getMapAsync(mapboxMap -> {
			map = mapboxMap;
			// The style loads from the remote JSON URL in vibrant_city, and nothing extra is done
			// once it has loaded.
			mapboxMap.setStyle(new Style.Builder().fromUri(vibrant_city), new Style.OnStyleLoaded() {
				@Override
				public void onStyleLoaded(Style style) {
				}
			});
		});

		buttonLocate = (ImageButton) view.findViewById(R.id.buttonLocate);
		// With no location provider on, the enable-location dialog is shown. With a known
		// userLocation, enableLocation is called. Otherwise initGPSQuery is scheduled on a worker
		// path.
		buttonLocate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLocationServiceOn())
				{
					if (userLocation != null)
						enableLocation(true);
					else
					{
						Runnable locationRunnable = new Runnable() 
						{ 
							// This field initialiser runs when the Runnable is constructed in the
							// click handler on the UI thread, so the Handler is bound to the main
							// looper and initGPSQuery runs there 250 ms after the thread posts it.
							final Handler handler = new Handler();
							@Override 
							public void run() 
							{ 
								handler.postDelayed(new Runnable(){ 
									@Override 
									public void run(){ 
										try {
											initGPSQuery();
										} catch (Exception e)
										{
											Log.e(this.getClass().getSimpleName(), "Exception : ", e);
										}
									} 
								}, 250); 
							} 
						};
						new Thread(locationRunnable).start();
					}
				}
				else 
				{
					showEnableLocationDialog();
				}
			}
		});

		// load the shop markers
		loadPointsThread();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Dismisses any open progress dialog before starting a new AsyncLocalSearch. The single ""
	 * argument matters because doInBackground returns early on an empty params array. Exceptions
	 * from starting the task are logged and the dialog is dismissed.
	 */
	public void loadPointsThread()
	{
		try {
			dismissLoading();
			localSearchTask = new AsyncLocalSearch();
			localSearchTask.execute("");
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "Exception : ", e);
			dismissLoading();
		}
	}

	/**
	 * The earlier dialog tagged "show_dialog" is looked up before the new one is shown, so the
	 * removal committed afterwards targets only the old instance. The new dialog is shown through
	 * its own transaction.
	 */
	private void showDialog(String title, String content) 
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");
		if (prev != null) 
		{
			ft.remove(prev);
		}

		// Create and show the dialog.
		ShowDialogFragment.newInstance(title, content).show(getFragmentManager(), "show_dialog");

		ft.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

		// The refresh receiver is registered only when MainActivityShops.categoryOption is
		// non-null and non-empty. onPause unregisters it and nulls it, so the next resume starts
		// from a single registration.
		if (MainActivityShops.categoryOption != null && MainActivityShops.categoryOption.length > 0) 
		{		
			myReceiver = new MyReceiver();
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(myReceiver, new IntentFilter("MAP_REFRESH"));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		if (myReceiver != null)
		{
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Only the first entry of grantResults is checked, so one grant is enough to call
	 * enableLocation.
	 */
	@Override 
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
	{
		if (requestCode == PERMISSIONS_LOCATION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) 
		{
			enableLocation(true);
		}
	}
	
	/**
	 * Runs parseShops and logs any exception it lets through.
	 */
	public void retrievePOIs()
	{
		try 
		{
			parseShops();
		} 
		catch (Exception e) 
		{
			Log.e(this.getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/**
	 * An empty SwipeFragmentTabsActivity.filter copies every entry. Otherwise entries are kept
	 * whose category code matches it ignoring case, so a filter of "fb" keeps an entry coded "FB".
	 * The list is created before the filter is read, so if the filter is null the exception leaves
	 * an empty list, and onPostExecute then shows the "no shops" toast.
	 */
	public void filterShopsByCategory()
	{
		filteredShopsCategoryArrayList = new ArrayList<>();
		if(SwipeFragmentTabsActivity.filter.equalsIgnoreCase("")) {
			for (int i = 0; i < MainActivityShops.shopsCategoryArrayList.size(); i++) {
				filteredShopsCategoryArrayList.add(MainActivityShops.shopsCategoryArrayList.get(i));
			}
		}
		else
		{
			for (int i = 0; i < MainActivityShops.shopsCategoryArrayList.size(); i++) {
				if(MainActivityShops.shopsCategoryArrayList.get(i).getCategoryCode().equalsIgnoreCase(SwipeFragmentTabsActivity.filter)) {
					filteredShopsCategoryArrayList.add(MainActivityShops.shopsCategoryArrayList.get(i));
				}
			}
		}
	}
	
	/**
	 * Queries the shop service with the current location's longitude and latitude, a 200 radius
	 * and the static filter, then walks the XML as a small state machine. A SHOP start tag opens a
	 * new POI, each TEXT event stores the latest text, and end tags copy that text into the POI
	 * field named by the tag. The closing SHOP tag finishes the POI and appends it to poiList.
	 */
	public void parseShops() 
	{
		try
		{
			poiList = new ArrayList<POI>();
			XmlPullParser parser = NewFunctionXML.parse(NewFunctionXML.loadXmlFromNetwork(getString(R.string.map_service_shop_filter) + MainActivity.currentLocation.getLongitude() + "&coordY="
					+ MainActivity.currentLocation.getLatitude() + "&radius=200&category="+filter));

			int event = parser.getEventType();
			POI poi = null;
			// Block number and street persist across shops, so a shop without its own BlkNum or
			// Street tag takes the previous shop's values in its title.
			String text = "";
			String blockNumVal = ""; String streetNameVal = "";
			while(event != XmlPullParser.END_DOCUMENT)
			{
				// getName is null for TEXT events, which is safe because only the START_TAG and
				// END_TAG branches read it.
				String name = parser.getName();

				switch(event)
				{
					case XmlPullParser.START_TAG:
						if (name.equalsIgnoreCase("SHOP"))
							poi = new POI();
						break;
					case XmlPullParser.TEXT:
						text = parser.getText();
						break;

					case XmlPullParser.END_TAG:
						if (poi != null)
						{
							// The "Longtitude" tag supplies Y and "Latitude" supplies X; the
							// distance call below passes getX as latitude and getY as longitude in
							// that order.
							if (name.equalsIgnoreCase("Longtitude"))
							{
								poi.setY(Double.parseDouble(text));
							}
							else if (name.equalsIgnoreCase("Latitude"))
							{
								poi.setX(Double.parseDouble(text));
							}
							else if (name.equalsIgnoreCase("BlkNum"))
							{
								poi.setPoiNumber(text);
								blockNumVal = text;
							}
							else if (name.equalsIgnoreCase("Street"))
							{
								poi.setPoiAddress(text);
								streetNameVal = text;
							}
							else if (name.equalsIgnoreCase("PostalCode"))
							{
								poi.setPoiName(text);
							}
							else if (name.equalsIgnoreCase("CpkAvail"))
							{
								poi.setCpkAvail(text);
							}
							else if (name.equalsIgnoreCase("SHOP"))
							{
								// For example, BlkNum "123" and Street "Ang Mo Kio Ave 3" give the
								// title "BLOCK 123 Ang Mo Kio Ave 3". The distance is measured
								// from SwipeFragmentTabsActivity's coordinates with unit flag "K".
								poi.setShopTitle("BLOCK "+blockNumVal+" "+streetNameVal);
								poi.setDistance(DistanceManager.getWholeDistance(SwipeFragmentTabsActivity.latitude, SwipeFragmentTabsActivity.longitude, poi.getX(), poi.getY(),"K"));
								poiList.add(poi);
							}
						}
						break;
				}
				event = parser.next(); 
			}
		} 
		catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "Exception : ", e);
		}
	}
	
	/**
	 * Applies the custom font span to the whole message, then shows an indeterminate,
	 * non-cancelable dialog whose cancel listener stops loadLocationThread.
	 */
	public void showLoading()
	{	
		SpannableString s = new SpannableString("Please wait while we load the information.");
		s.setSpan(new TypeFace(SwipeFragmentTabsActivity.TabsAdapter.mContext, "fonts/Cabin-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		progress = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog), "", s, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					if (loadLocationThread != null)
					{
						// The field is cleared before interrupting, so code that checks
						// loadLocationThread no longer sees the interrupted thread.
						Thread theTempThread = loadLocationThread;
						loadLocationThread = null;
						theTempThread.interrupt();
					}
				} catch (Exception e) {
					Log.e(this.getClass().getSimpleName(), "Exception : ", e);
				}
			}
		});
	}
	
	/**
	 * progress is not reset to null, so later calls dismiss the same dialog again.
	 */
	public void dismissLoading()
	{
		if (progress != null)
			progress.dismiss();
	}
	
	public void showEnableLocationDialog() 
	{
		new ConnectionDialogFragment().show(getFragmentManager(), "LocateDialog");
	}

	/**
	 * True when either the GPS or the network provider is enabled.
	 */
	public boolean isLocationServiceOn() 
	{
		LocationManager lm = (LocationManager)  getActivity().getSystemService(Context.LOCATION_SERVICE);	           
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	private void enableLocation(boolean isEnabled)
	{
	}
	
	/**
	 * Needs both a user location and a ready map. It animates to zoom 15 over 1500 ms.
	 */
	private void refreshLocation()
	{
		if (userLocation != null && map != null)
		{
			CameraPosition position = new CameraPosition.Builder()
					.target(new LatLng(userLocation))
					.zoom(15)
					.build();

			map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1500);
		}
	}
	
	/**
	 * Restarts the full marker load each time a "MAP_REFRESH" local broadcast arrives.
	 */
	private class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			loadPointsThread();
		}
	}
	
	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> 
	{
		/**
		 * Holds the first marker added in a pass, so its info window can be opened once all
		 * markers are placed.
		 */
		Marker selectedMarker = null;
		Marker addedMarker;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoading();
		}


		@Override
		protected Void doInBackground(String... params) 
		{
			try 
			{
				if (params == null || params.length == 0)
					return null;

				// A cancelled task skips filtering, leaving the previous static list in place.
				if (isCancelled()) return null;
				filterShopsByCategory();
			}
			catch (Exception e)
			{
				Log.e(this.getClass().getSimpleName(), "Exception : ", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				// Needs the map handed over by getMapAsync. If it is still null, drawing waits
				// until the map is ready.
				if (map == null)
				{
					// If the map is not ready yet, drawing is retried inside the map callback. The
					// loading dialog stays open until that repeated call reaches dismissLoading.
					mapView.getMapAsync(m -> {
						map = m;
						onPostExecute(result);
					});
					return;
				}
				// Clearing first stops a refresh from stacking new markers on top of the old ones.
				map.clear();
				if (filteredShopsCategoryArrayList != null)
				{
					if (!filteredShopsCategoryArrayList.isEmpty())
					{
						// The loop stops early if the task is cancelled. The adapter and listeners
						// below are reinstalled on every pass, and the last install is the one the
						// map keeps.
						for (int i = 0; i < filteredShopsCategoryArrayList.size() && !isCancelled(); i++)
						{
							// Setting custom info window
							map.setInfoWindowAdapter(marker -> {

								LinearLayout layoutView = new LinearLayout(getActivity());
								ViewGroup.LayoutParams layoutParams=
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT);
								layoutView.setLayoutParams(layoutParams);
								layoutView.setOrientation(LinearLayout.HORIZONTAL);
								layoutView.setBackgroundResource(R.drawable.rounded_corner);
								layoutView.setId(R.id.layoutView);

								LinearLayout componentCover = new LinearLayout(getActivity());
								ViewGroup.LayoutParams coverParams=
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT);
								componentCover.setLayoutParams(coverParams);
								componentCover.setOrientation(LinearLayout.VERTICAL);
								componentCover.setPadding(18, 18, 18, 18);

								String title = marker.getTitle();
								TextView tvTitle=new TextView(getActivity());
								tvTitle.setTextColor(getResources().getColor(R.color.white_color));
								tvTitle.setTextSize(18);
								tvTitle.setId(R.id.textViewTitle);
								// Set box title
								if (title != null)
								{
									if (title.length() > 25)
									{
										tvTitle.setText(title.substring(0,24) + "...");
									}
									else
										tvTitle.setText(title);
								}
								else
									tvTitle.setText("");
								componentCover.addView(tvTitle);

								String snippet = marker.getSnippet();
								TextView tvAddress=new TextView(getActivity());
								tvAddress.setTextColor(getResources().getColor(R.color.white_color));
								tvAddress.setTextSize(14);
								tvAddress.setId(R.id.textViewDistance);
								// Set text
								if (snippet != null)
									tvAddress.setText(snippet);
								else
									tvAddress.setText("");
								componentCover.addView(tvAddress);

								layoutView.addView(componentCover);

								LinearLayout imageCover = new LinearLayout(getActivity());
								ViewGroup.LayoutParams imageParams=
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.MATCH_PARENT);
								imageCover.setLayoutParams(imageParams);
								imageCover.setOrientation(LinearLayout.VERTICAL);
								imageCover.setGravity(Gravity.CENTER);
								imageCover.setPadding(0, 0, 15, 0);

								ImageView arrowImage=new ImageView(getActivity());
								arrowImage.setId(R.id.textViewImage);
								arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.gray_pointer_arrow));
								imageCover.addView(arrowImage);

								layoutView.addView(imageCover);

								// The cast relies on the rounded_corner background being a shape
								// drawable; its fill is then recoloured to colorPrimaryDark.
								GradientDrawable drawable = (GradientDrawable) layoutView.getBackground();
								drawable.setColor(getResources().getColor(R.color.colorPrimaryDark));

								return layoutView;
							});

							// Open the shop list for the tapped block
							map.setOnInfoWindowClickListener(new MapboxMap.OnInfoWindowClickListener() {
								@Override
								public boolean onInfoWindowClick(Marker marker) {
									Bundle extras = new Bundle();

									ArrayList<ShopsCategory> blockShops =
											new ArrayList<ShopsCategory>();

									for (int b = 0; b < filteredShopsCategoryArrayList.size(); b++)
									{
										if (filteredShopsCategoryArrayList.get(b).getShopTitle().equalsIgnoreCase(marker.getTitle()))
										{
											blockShops.add(filteredShopsCategoryArrayList.get(b));
										}
									}

									if (blockShops.size() != 0)
									{
										Intent listIntent = new Intent(getActivity(), ListShopsActivity.class);
										extras.putString("block", blockShops.get(0).getBlkNum());
										extras.putString("postal", blockShops.get(0).getPostalCode());
										extras.putString("street", blockShops.get(0).getStreet());
										extras.putString("filter", SwipeFragmentTabsActivity.filter);
										extras.putString("shopsAR", "shopsAR");
										listIntent.putExtras(extras);
										startActivity(listIntent);
									}
									return true;
								}
							});

							// The marker title is the shop title, which the info window click
							// handler matches entries against.
							addedMarker = map.addMarker(new MarkerOptions()
							.position(new LatLng(filteredShopsCategoryArrayList.get(i).getLatitude(), filteredShopsCategoryArrayList.get(i).getLongitude()))
							.title(filteredShopsCategoryArrayList.get(i).getShopTitle())
							.icon(icon));

							// Center and zoom the camera on the tapped marker
							map.setOnMarkerClickListener(marker -> {
								CameraPosition position = new CameraPosition.Builder()
										.target(new LatLng(marker.getPosition().getLatitude(),marker.getPosition().getLongitude())) // Sets the new camera position
										.zoom(15)
										.build();

								map.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000);
								return false;
							});

							if (i == 0)
								selectedMarker = addedMarker;
						}

						// Selecting the first marker opens its info window without a tap.
						if (selectedMarker != null)
							map.selectMarker(selectedMarker);
					}
					else
					{
						Toast.makeText(getActivity(), "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// A null list gives the same message as an empty one.
					Toast.makeText(getActivity(), "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
				}
			} 
			catch (Exception e)
			{
				Log.e(this.getClass().getSimpleName(), "Exception : ", e);
				// Any drawing failure is logged and reported with a toast; dismissLoading below
				// still runs afterwards.
				Toast.makeText(getActivity(), "There is a problem retrieving the information for you. Please try again later.", Toast.LENGTH_LONG).show();
			}
			dismissLoading();
		}
	}
	
	/**
	 * Called on the main thread 250 ms after a locate tap when no user location is known yet.
	 */
	public void initGPSQuery(){

	}
}
