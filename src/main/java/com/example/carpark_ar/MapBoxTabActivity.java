/*
 * Shows nearby car parks as markers on a Mapbox map, plus a sliding drawer with lot counts,
 * parking rates and driving time for the tapped car park. On view creation AsyncLocalSearch
 * fetches car park XML for the coordinates held in SwipeFragmentTabsActivity and parses it into
 * the static poiList. It then turns each entry into a GeoJSON feature, which setUpData loads into
 * one source feeding a marker layer and a callout layer that only draws features flagged selected.
 * A map tap sets those flags and starts AsyncCarparkRate2, which fills the drawer from the static
 * rate lists in CarRateUtilities and then runs AsyncDuration for the driving time. A weakly held
 * location callback recentres the camera on each fix and stores it for the locate button and the
 * directions request.
 */
package com.example.carpark_ar;

import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.layers.Property.ICON_ANCHOR_BOTTOM;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textOffset;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.eservices.ShowDialogFragment;
import com.example.mapservices.CarparkRateInformation;
import com.example.mapservices.model.CarparkRate;
import com.example.mapservices.model.POI;
import com.example.util.DistanceManager;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.BubbleLayout;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the map-ready, permission and map-click callbacks itself, so the fragment passes
 * itself as the listener to getMapAsync, PermissionsManager and addOnMapClickListener.
 */
public class MapBoxTabActivity extends Fragment implements OnMapReadyCallback,
		PermissionsListener, MapboxMap.OnMapClickListener {
	/**
	 * Root of the inflated layout; the async tasks look up drawer widgets through it, so they rely
	 * on the view still existing when they finish.
	 */
	private View view;
	public MapView mapView;
	/**
	 * Null until onMapReady runs; setUpData and setImageGenResults skip their map work while it is
	 * null.
	 */
	private MapboxMap mapboxMap;
	private PermissionsManager permissionsManager;
	private MapboxMap map;

	LocationComponent locationComponent;

	private LocationEngine locationEngine;
	private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
	/**
	 * Requests fixes every 1000 ms and lets the engine batch them for up to five intervals, 5000
	 * ms.
	 */
	private static final long DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5;
	ImageButton buttonLocate;
	Location userLocation;
	ImageView oneMapLogo;
	SharedPreferences settingsPref;
	private static final int PERMISSIONS_LOCATION = 0;
	private static final String GEOJSON_SOURCE_ID = "GEOJSON_SOURCE_ID";
	private static final String MARKER_IMAGE_ID = "MARKER_IMAGE_ID";
	private static final String MARKER_LAYER_ID = "MARKER_LAYER_ID";
	private static final String CALLOUT_LAYER_ID = "CALLOUT_LAYER_ID";
	/**
	 * Boolean feature property that the callout layer filters on; handleClickIcon and setSelected
	 * write it.
	 */
	private static final String PROPERTY_SELECTED = "selected";
	private static final String PROPERTY_NAME = "name";
	private static final String PROPERTY_ADDRESS = "address";
	private static final String PROPERTY_DISTANCE = "distance";
	private static final String PROPERTY_FULL_NAME = "full_name";
	/**
	 * Holds the lot count text that the marker layer draws on each icon.
	 */
	private static final String PROPERTY_LOT_AVAILABLE = "lotsAvailable";
	/**
	 * Holds the style image id for each feature's marker, either "carpark_blue_icon" or
	 * "carpark_gray_icon", read by the marker layer's icon token.
	 */
	private static final String POI_PROPERTY = "poi";
	static String carparkAddressText;
	static String carparkDistanceText;
	private static final String PROPERTY_POI_NAME = "poi_name";
	Bundle params;
	Thread loadLocationThread;
	/**
	 * Replaced by parseCarparks on every search and read by the search task and by
	 * AsyncCarparkRate2 to find the tapped car park by number.
	 */
	public static ArrayList<POI> poiList;
	/**
	 * Set by parseCarparks so the search task can choose between the error toast and the "none
	 * near you" toast when the list is empty.
	 */
	private boolean loadFailed;
	static AsyncLocalSearch localSearchTask;
	/**
	 * Reassigned for every feature in GenerateViewIconTask, so it holds the last bubble that was
	 * inflated.
	 */
	static BubbleLayout bubbleLayout;
	private GeoJsonSource source;
	/**
	 * Collection behind the GeoJSON source; selection flags are edited on its features in place
	 * and then pushed to the map by refreshSource.
	 */
	private FeatureCollection featureCollection;
	/**
	 * Number of the last tapped car park, written by AsyncCarparkRate2 and passed on by the
	 * more-info button.
	 */
	static String cpkNo;
	private ProgressDialog progress;
	/**
	 * Latest fix from the location callback, used by the first locate button listener.
	 */
	Location location;
    private SymbolManager symbolManager;

	/**
	 * Style URI loaded in onMapReady.
	 */
	private String vibrant_city = "https://maps-json.onemap.sg/Default.json";

	/**
	 * One callback instance is used both for updates and for the last-location request, so
	 * removeLocationUpdates with the same object stops delivery to it.
	 */
	private LocationChangeListeningActivityLocationCallback callback = new LocationChangeListeningActivityLocationCallback(
			MapBoxTabActivity.this);

	/**
	 * Packs the name and coordinates into the argument bundle under the keys "nameVal", "lat" and
	 * "lng".
	 */
	public static MapBoxTabActivity newInstance(String nameVal, double lat,
			double lng) {
		MapBoxTabActivity f = new MapBoxTabActivity();
		Bundle args = new Bundle();
		args.putDouble("lat", lat);
		args.putDouble("lng", lng);
		args.putString("nameVal", nameVal);
		f.setArguments(args);

		return f;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Mapbox must be initialised with the access token before the layout that contains the
		// MapView is inflated below.
		Mapbox.getInstance(getActivity(), getString(R.string.access_token));
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		params = new Bundle();
		params = new Bundle();
		params.putString("screenName",
				"Car Park Information - Nearby Car Parks - Map");
		params.putString("environment", CommonData.site_environment);
		params.putString("gtm_container_id_version", CommonData.GTM_ID);
		// Logs a "screenView" event carrying the screen name, site environment and container id.
		mFirebaseAnalytics.logEvent("screenView", params);
		setHasOptionsMenu(true);
		getActivity().invalidateOptionsMenu();
		settingsPref = getActivity().getSharedPreferences(
				getResources().getString(R.string.settings),
				Context.MODE_PRIVATE);

		view = inflater.inflate(R.layout.map_box_ar, container, false);

		return view;
	}

	/**
	 * Drawer for car park details; each map tap closes it and AsyncCarparkRate2 opens it again.
	 */
	SlidingDrawer markerDetailLayout;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mapView = (MapView) view.findViewById(R.id.mapView);

		markerDetailLayout = (SlidingDrawer) view
				.findViewById(R.id.carpark_sliding_drawer);
		oneMapLogo = (ImageView) view.findViewById(R.id.onemap_logo);
		oneMapLogo.getBackground().setAlpha(100);
		// The MapView needs onCreate forwarded before getMapAsync, which calls onMapReady later on
		// the main thread.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);

		buttonLocate = view.findViewById(R.id.buttonLocate);
		// Until onMapReady replaces it, this listener only recentres on the last stored fix and
		// does nothing before the first fix arrives.
		buttonLocate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (location != null) {
					updateMap(location.getLatitude(), location.getLongitude());
				}
			}
		});

		try {

			// The search starts without waiting for the map; execute gets one empty string so the
			// non-empty params check in doInBackground passes.
			localSearchTask = new AsyncLocalSearch();
			localSearchTask.execute("");

		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			Toast.makeText(
					getActivity(),
					"There is a problem retrieving the information for you. Please try again later.",
					Toast.LENGTH_LONG).show();

		}
	}

	@Override
	public void onMapReady(@NonNull final MapboxMap mapboxMap) {
		this.mapboxMap = mapboxMap;

		// Hides the Mapbox attribution and logo controls.
		mapboxMap.getUiSettings().setAttributionEnabled(false);
		mapboxMap.getUiSettings().setLogoEnabled(false);

		// The images are registered under ids such as "carpark_blue_icon" and "carpark_gray_icon",
		// and these are the values features carry in their poi property, so the marker layer's
		// icon token resolves to them.
		mapboxMap.setStyle(new Style.Builder().fromUri(vibrant_city)

				.withImage("ICON_ID",
						BitmapFactory.decodeResource(getResources(),
								R.drawable.red_marker))

				.withImage(
						"carpark_icon",
						BitmapFactory.decodeResource(getResources(),
								R.drawable.new_carpark_))
				.withImage("carpark_blue_icon", BitmapFactory.decodeResource(getResources(),
						R.drawable.blue_v3))
				.withImage("carpark_gray_icon", BitmapFactory.decodeResource(getResources(),
						R.drawable.gray_v3))

				, new Style.OnStyleLoaded() {
					@Override
					public void onStyleLoaded(@NonNull Style style) {
						// Location tracking can only start once the style is loaded, because
						// activation options take the loaded style.
						enableLocationComponent(style);
					}
				});

		mapboxMap.addOnMapClickListener(this);

		// Replaces the listener set in onViewCreated, so from now on the locate button re-runs
		// enableLocationComponent, which asks for permission again if it is missing.
		buttonLocate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enableLocationComponent(mapboxMap.getStyle());
			}
		});
	}

	/**
	 * With permission granted, activates the location component with its default engine turned
	 * off, so the puck only moves when the callback forces an update. Without permission it asks
	 * the user, and the answer comes back through onPermissionResult.
	 */
	@SuppressWarnings({ "MissingPermission" })
	private void enableLocationComponent(@NonNull Style loadedMapStyle) {

		if (PermissionsManager.areLocationPermissionsGranted(getActivity())) {

			locationComponent = mapboxMap.getLocationComponent();
			LocationComponentActivationOptions locationComponentActivationOptions = LocationComponentActivationOptions
					.builder(getActivity(), loadedMapStyle)
					.useDefaultLocationEngine(false).build();
			locationComponent
					.activateLocationComponent(locationComponentActivationOptions);

			locationComponent.setLocationComponentEnabled(true);
			// Tracking mode makes the camera follow the puck, and compass render mode also shows
			// the bearing.
			locationComponent.setCameraMode(CameraMode.TRACKING);
			locationComponent.setRenderMode(RenderMode.COMPASS);

			initLocationEngine();
		} else {
			permissionsManager = new PermissionsManager(this);
			permissionsManager.requestLocationPermissions(getActivity());
		}
	}

	/**
	 * Detaches the callback from any earlier engine first, so repeated locate taps never leave two
	 * engines feeding the same callback. It then requests high-accuracy fixes on the main looper,
	 * so the callback runs on the UI thread. getLastLocation delivers a cached fix at once when
	 * one exists.
	 */
	@SuppressLint("MissingPermission")
	private void initLocationEngine() {

		if (locationEngine != null) {
			locationEngine.removeLocationUpdates(callback);
		}

		locationEngine = LocationEngineProvider
				.getBestLocationEngine(getActivity());

		LocationEngineRequest request = new LocationEngineRequest.Builder(
				DEFAULT_INTERVAL_IN_MILLISECONDS)
				.setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
				.setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();

		locationEngine.requestLocationUpdates(request, callback, getActivity()
				.getMainLooper());

		locationEngine.getLastLocation(callback);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the system result to the Mapbox manager, which reports back through
		// onPermissionResult.
		permissionsManager.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	@Override
	public void onExplanationNeeded(List<String> permissionsToExplain) {

	}

	@Override
	public void onPermissionResult(boolean granted) {
		// A denial does nothing; on a grant the location component is enabled once the style is
		// available.
		if (granted) {
			mapboxMap.getStyle(new Style.OnStyleLoaded() {
				@Override
				public void onStyleLoaded(@NonNull Style style) {
					enableLocationComponent(style);
				}
			});
		}
	}

	@Override
	public boolean onMapClick(@NonNull LatLng point) {
		// queryRenderedFeatures works in screen pixels, so the tapped LatLng is projected first.
		// The click counts as handled in every case.
		return handleClickIcon(mapboxMap.getProjection().toScreenLocation(
				point));
	}

	private void updateMap(double latitude, double longitude) {
		// Moves the camera at once to the point at zoom 15.
		mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				latitude, longitude), 15));
	}

	private void showDialog(String title, String message) {

		// Any dialog already shown under the "show_dialog" tag is removed before the new one is
		// shown under the same tag.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		ShowDialogFragment newFragment = ShowDialogFragment.newInstance(title,
				message);
		newFragment.show(getFragmentManager(), "show_dialog");
		ft.commit();
	}

	/**
	 * This and the following lifecycle hooks forward to the MapView, which needs each of them to
	 * start, pause and release its renderer.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops fixes reaching the callback before the MapView is destroyed.
		if (locationEngine != null) {
			locationEngine.removeLocationUpdates(callback);
		}
		mapView.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (locationEngine != null) {
			locationEngine.removeLocationUpdates(callback);
		}
		mapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Holds the fragment only weakly, so the location engine keeps no strong reference that would
	 * stop a closed fragment from being collected.
	 */
	private static class LocationChangeListeningActivityLocationCallback
			implements LocationEngineCallback<LocationEngineResult> {

		private final WeakReference<MapBoxTabActivity> activityWeakReference;

		LocationChangeListeningActivityLocationCallback(
				MapBoxTabActivity activity) {
			this.activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void onSuccess(LocationEngineResult result) {
			MapBoxTabActivity activity = activityWeakReference.get();

			if (activity != null) {

				// A result without a fix changes nothing.
				if (result.getLastLocation() == null) {
					return;
				}
				if (activity.mapboxMap != null
						&& result.getLastLocation() != null) {
					// The component's own engine is off, so this call is what moves the puck.
					activity.mapboxMap.getLocationComponent()
							.forceLocationUpdate(result.getLastLocation());

					Location location = result.getLastLocation();
					// Both fields get the same fix: location feeds the locate button and
					// userLocation feeds the directions request and intent.
					activity.userLocation = activity.location = location;
					// Every fix recentres the camera at zoom 15, so the map follows the user at
					// the update rate.
					activity.updateMap(location.getLatitude(),
							location.getLongitude());

				}
			}
		}

		@Override
		public void onFailure(@NonNull Exception exception) {
			// Failures are ignored, and the previous fix stays in place.
			MapBoxTabActivity activity = activityWeakReference.get();
		}
	}

	private static class SymbolGenerator {

		/**
		 * Measures the view at its natural size with UNSPECIFIED specs, lays it out at the origin
		 * and draws it into a transparent ARGB_8888 bitmap of the same size. A view that measures
		 * to zero width or height makes Bitmap.createBitmap throw IllegalArgumentException.
		 */
		static Bitmap generate(@NonNull View view) {
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(measureSpec, measureSpec);
			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();
			view.layout(0, 0, measuredWidth, measuredHeight);
			Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,
					Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			return bitmap;
		}
	}

	/**
	 * Renders one callout bitmap per feature, keyed by the feature's name property, which is the
	 * car park number. The callout layer's name icon token then finds each image. With
	 * refreshSource set, the source is also re-pushed once the images are added.
	 */
	private static class GenerateViewIconTask extends
			AsyncTask<FeatureCollection, Void, HashMap<String, Bitmap>> {

		private final HashMap<String, View> viewMap = new HashMap<>();
		private final WeakReference<MapBoxTabActivity> activityRef;
		private final boolean refreshSource;

		GenerateViewIconTask(MapBoxTabActivity activity, boolean refresh) {
			this.activityRef = new WeakReference<>(activity);
			this.refreshSource = refresh;
		}

		/**
		 * Adds the images without re-pushing the source.
		 */
		GenerateViewIconTask(MapBoxTabActivity activity) {
			this(activity, false);
		}

		@Override
		protected HashMap<String, Bitmap> doInBackground(
				FeatureCollection... params) {
			MapBoxTabActivity activity = activityRef.get();
			// If the fragment has been collected it returns null, and onPostExecute then skips it.
			if (activity != null) {
				HashMap<String, Bitmap> imagesMap = new HashMap<>();
				LayoutInflater inflater = LayoutInflater
						.from(activity.getActivity());
				FeatureCollection featureCollection = params[0];

				for (Feature feature : featureCollection.features()) {
					// Each feature gets its own inflated bubble, so every bitmap and every viewMap
					// entry belongs to its own view.
					bubbleLayout = (BubbleLayout) inflater.inflate(
							R.layout.info_window_layout, null);

					String name = feature.getStringProperty("name");
					TextView titleTextView = (TextView) bubbleLayout
							.findViewById(R.id.info_window_title);
					titleTextView.setText(name);

					int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					bubbleLayout.measure(measureSpec, measureSpec);

					float measuredWidth = bubbleLayout.getMeasuredWidth();

					// Centres the arrow under the bubble; a 120-pixel-wide bubble puts the arrow
					// at 55.
					bubbleLayout.setArrowPosition(measuredWidth / 2 - 5);

					Bitmap bitmap = SymbolGenerator.generate(bubbleLayout);

					// Features that share a name share one entry, and the last one rendered wins.
					imagesMap.put(name, bitmap);
					viewMap.put(name, bubbleLayout);
				}

				return imagesMap;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, Bitmap> bitmapHashMap) {
			super.onPostExecute(bitmapHashMap);
			MapBoxTabActivity activity = activityRef.get();
			if (activity != null && bitmapHashMap != null) {
				activity.setImageGenResults(bitmapHashMap);
				if (refreshSource) {
					activity.refreshSource();
				}
			}
		}
	}

	/**
	 * Stores the new collection. When the map exists it waits for the style, removes both layers
	 * and the source if present, and rebuilds them. Adding a layer or source whose id already
	 * exists fails, so the removal must come first. The source is added before the layers that
	 * read it, and the callout layer is added last so it draws above the markers.
	 */
	public void setUpData(final FeatureCollection collection,
			final int resource) {
		featureCollection = collection;
		if (mapboxMap != null) {
			mapboxMap.getStyle(new Style.OnStyleLoaded() {
				@Override
				public void onStyleLoaded(@NonNull Style style) {
					if (style.getLayer(MARKER_LAYER_ID) != null) {
						style.removeLayer(MARKER_LAYER_ID);
					}

					if (style.getLayer(CALLOUT_LAYER_ID) != null) {
						style.removeLayer(CALLOUT_LAYER_ID);
					}

					if (style.getSource(GEOJSON_SOURCE_ID) != null) {
						style.removeSource(GEOJSON_SOURCE_ID);
					}

					setupSource(style);
					// Decodes the given drawable and registers it under MARKER_IMAGE_ID.
					setUpImage(style, resource);
					setUpMarkerLayer(style);
					setUpInfoWindowLayer(style);
				}
			});
		}
	}

	private void setupSource(@NonNull Style loadedStyle) {
		source = new GeoJsonSource(GEOJSON_SOURCE_ID, featureCollection);
		loadedStyle.addSource(source);
	}

	private void setUpImage(@NonNull Style loadedStyle, int icon) {
		loadedStyle.addImage(MARKER_IMAGE_ID,
				BitmapFactory.decodeResource(this.getResources(), icon));
	}

	/**
	 * Pushes the in-memory collection to the map so edited selected flags show up. Before
	 * setupSource has run, source is null and nothing happens.
	 */
	private void refreshSource() {

		if (source != null && featureCollection != null) {
			source.setGeoJson(featureCollection);
		}
	}

	private void setUpMarkerLayer(@NonNull Style loadedStyle) {
		if (loadedStyle.getLayer(MARKER_LAYER_ID) != null) {
			loadedStyle.removeLayer(MARKER_LAYER_ID);
		}

		// Formats the lotsAvailable property in white for the text on each marker.
		Expression lotCountText = Expression.format(Expression.formatEntry(
				Expression.get(PROPERTY_LOT_AVAILABLE),
				Expression.FormatOption.formatTextColor(Color.WHITE)));

		// Icons come from each feature's poi property, are allowed to overlap, are shifted up 8
		// pixels and are drawn at half size. Both textField calls set the same property, and the
		// later white formatted expression is the one kept. The text is raised half an em.
		loadedStyle.addLayer(new SymbolLayer(MARKER_LAYER_ID, GEOJSON_SOURCE_ID)
				.withProperties(iconImage("{" + POI_PROPERTY + "}"),
						iconAllowOverlap(true), iconOffset(new Float[] {
								0f, -8f
						}), iconSize(0.5f),

						textField("{" + PROPERTY_LOT_AVAILABLE + "}"),

						textField(lotCountText),
						textOffset(new Float[] { 0f, -0.5f })))

				;
	}

	private void setUpInfoWindowLayer(@NonNull Style loadedStyle) {
		if (loadedStyle.getLayer(CALLOUT_LAYER_ID) != null) {
			loadedStyle.removeLayer(CALLOUT_LAYER_ID);
		}

		// Bottom-anchored callouts named after each feature's name property sit 28 pixels above
		// and 2 pixels left of the point. The filter shows only features whose selected property
		// is true, so at most the tapped ones appear.
		loadedStyle.addLayer(new SymbolLayer(CALLOUT_LAYER_ID, GEOJSON_SOURCE_ID)
				.withProperties(iconImage("{" + PROPERTY_NAME + "}"),
						iconAnchor(ICON_ANCHOR_BOTTOM), iconAllowOverlap(true),
						iconOffset(new Float[] { -2f, -28f }))

				.withFilter(eq(get(PROPERTY_SELECTED), literal(true)))

		)

		;
	}

	/**
	 * Closes the drawer, then looks for a marker under the tap. It takes the name of the top
	 * feature and walks the whole collection, selecting matches and deselecting the rest. For
	 * example, tapping "A12" among A10, A12 and A15 clears A10 and A15 and selects A12. For A12 it
	 * also starts the rate lookup and the drawer task. A tap on empty map only closes the drawer.
	 */
	private boolean handleClickIcon(PointF screenPoint) {

		if (markerDetailLayout.isOpened()) {
			markerDetailLayout.close();
		}

		List<Feature> features = mapboxMap.queryRenderedFeatures(screenPoint,
				MARKER_LAYER_ID);
		if (!features.isEmpty()) {
			String name = features.get(0).getStringProperty(PROPERTY_NAME);
			List<Feature> featureList = featureCollection.features();
			if (featureList != null) {
				for (int i = 0; i < featureList.size(); i++) {
					if (featureList.get(i).getStringProperty(PROPERTY_NAME)
							.equals(name)) {
						setFeatureSelectState(featureList.get(i), true);

						try {

							// The rate task gets the car park number and the rate service string
							// resource.
							CarRateUtilities.AsyncCarparkRate rateTask = new CarRateUtilities.AsyncCarparkRate();
							rateTask.execute(name,
									getString(R.string.map_carpark_rate));

							// The drawer task runs separately from the rate task started just
							// above; it reads the static rate lists in CarRateUtilities as they
							// are when its onPostExecute runs.
							AsyncCarparkRate2 rateDrawerTask = new AsyncCarparkRate2();
							rateDrawerTask.execute(name);

						} catch (Exception e) {

						}

					} else {
						setFeatureSelectState(featureList.get(i), false);
						refreshSource();
					}
				}
			}

		}
		return true;
	}

	/**
	 * Looked up by AsyncCarparkRate2; AsyncDuration then binds their click listeners.
	 */
	TextView btnDrivingMins, btnMoreInfo;

	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Nothing is fetched unless at least one parameter is passed, and a task cancelled
			// before it starts skips the fetch.
			if (params != null && params.length != 0) {
				if (this.isCancelled()) {
					return null;
				}
				retrievePOIs();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog goes up on the UI thread before the background fetch starts.
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			// poiList is the list that parseCarparks rebuilt during doInBackground.
			if (!poiList.isEmpty()) {
				ArrayList<Feature> features = new ArrayList<>();

				int icon = 0;
				String iconName = "";
				Feature feature = null;
				for (int i = 0; i < poiList.size(); i++) {
					// A cancelled task stops adding features, but the features built so far are
					// still loaded below.
					if (this.isCancelled()) {

						break;
					} else {

						// Empty or "NA" availability gives the gray icon and any other value gives
						// blue. A null value leaves iconName and icon as set by the previous entry.
						if (poiList.get(i).getCpkAvail() != null) {
							if (poiList.get(i).getCpkAvail().equals("")
									|| poiList.get(i).getCpkAvail().trim()
											.equalsIgnoreCase("NA")) {
								iconName = "carpark_gray_icon";
								icon = R.drawable.gray_v3;
							} else {
								icon = R.drawable.blue_v3;
								iconName = "carpark_blue_icon";

							}
						}

						feature = Feature
								.fromGeometry(Point.fromLngLat(
										poiList.get(i).getLng(), poiList.get(i)
												.getLat()));

						if (poiList.get(i).getCpkAvail() != null
								&& poiList.get(i).getCpkAvail().trim()
								.equalsIgnoreCase("NA")) {
							// Marker text shows "N/A" for "NA"; an empty value stays empty.
							feature.addStringProperty(PROPERTY_LOT_AVAILABLE,
									"N/A");
						} else {
							feature.addStringProperty(PROPERTY_LOT_AVAILABLE,
									poiList.get(i).getCpkAvail());
						}

						feature.addStringProperty(PROPERTY_ADDRESS, poiList
								.get(i).getPoiAddress());

						// intValue drops the fraction, so a distance of 412.7 gives "412m away".
						feature.addStringProperty(
								PROPERTY_DISTANCE,
								poiList.get(i).getDistance().intValue()
										+ "m away");

						feature.addBooleanProperty(PROPERTY_SELECTED, false);
						// The car park number becomes the feature name, which is what callouts,
						// tap matching and rate lookups key on.
						feature.addStringProperty(PROPERTY_NAME, poiList.get(i)
								.getPoiNumber());
						feature.addStringProperty(POI_PROPERTY, iconName);
						features.add(feature);
					}

				}

				// icon holds the drawable chosen for the last car park in the list.
				setUpData(FeatureCollection.fromFeatures(features), icon);
				// featureCollection is already the new collection here, because setUpData assigns
				// it before returning.
				new GenerateViewIconTask(MapBoxTabActivity.this)
						.execute(featureCollection);

			} else if (loadFailed) {
				Toast.makeText(
						getActivity(),
						"There is a problem retrieving the information for you. Please try again later.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						getActivity(),
						"There are no Northwind car parks near you. Please try again later.",
						Toast.LENGTH_LONG).show();
			}

			// The dialog is dismissed on all three branches.
			dismissLoading();
		}

	}

	/**
	 * Returns the selected flag of the feature at the index, or false when no collection has been
	 * loaded yet.
	 */
	private boolean featureSelectStatus(int index) {
		if (featureCollection == null) {
			return false;
		}
		return featureCollection.features().get(index)
				.getBooleanProperty(PROPERTY_SELECTED);
	}

	/**
	 * Marks one feature selected without clearing the others.
	 */
	private void setSelected(int index) {
		if (featureCollection.features() != null) {
			Feature feature = featureCollection.features().get(index);
			setFeatureSelectState(feature, true);
			refreshSource();
		}
	}

	/**
	 * Writes the flag into the feature's own JSON properties. The collection holds the same
	 * Feature objects, so refreshSource then sends the change to the map.
	 */
	private void setFeatureSelectState(Feature feature, boolean selectedState) {
		if (feature.properties() != null) {
			feature.properties().addProperty(PROPERTY_SELECTED, selectedState);
			refreshSource();
		}
	}

	/**
	 * Adds the callout bitmaps to the style once it is loaded, each under its car park number.
	 */
	public void setImageGenResults(HashMap<String, Bitmap> imageMap) {
		if (mapboxMap != null) {
			mapboxMap.getStyle(new Style.OnStyleLoaded() {
				@Override
				public void onStyleLoaded(@NonNull Style style) {
					style.addImages(imageMap);
				}
			});
		}
	}

	@SuppressLint("LongLogTag")
	public void retrievePOIs() {
		// parseCarparks handles its own errors, so this catch only sees what escapes it.
		try {

			parseCarparks();

		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/**
	 * Resets loadFailed and poiList, then fetches the car park XML for the shared coordinates,
	 * with longitude first and "latd" second, within a bound of 500. The pull parser creates a POI
	 * on each Carparking start tag and keeps the latest text event. On each end tag it stores that
	 * text into the field named by the tag. The closing Carparking tag computes the distance and
	 * adds the POI. Any failure sets loadFailed and keeps the entries added so far.
	 */
	@SuppressLint("NewApi")
	public void parseCarparks() {
		loadFailed = false;
		try {
			POI poiDetails = null;
			poiList = new ArrayList<POI>();
			XmlPullParser parser;

			parser = NewFunctionXML
					.parse(NewFunctionXML
							.loadXmlFromNetwork(getString(R.string.carpark_data)
									+ SwipeFragmentTabsActivity.lng
									+ "&latd="
									+ SwipeFragmentTabsActivity.lat
									+ "&identifier=CPK&bounds=500"));

			String text = "";

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null on text events, but name is only compared on start and end tags.
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("Carparking")) {
						poiDetails = new POI();
					}
					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:

					if (poiDetails != null) {
						if (name.equalsIgnoreCase("Longitude")) {
							// A value that is not a number throws NumberFormatException, which the
							// last catch handles as a failed load.
							poiDetails.setY(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("Latitude")) {
							poiDetails.setX(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("CarParkingNo")) {
							poiDetails.setPoiNumber(text);
						} else if (name.equalsIgnoreCase("CoordX")) {
							poiDetails.setLat(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("CoordY")) {
							poiDetails.setLng(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("Address")) {
							poiDetails.setPoiAddress(text);
						} else if (name.equalsIgnoreCase("CpkAvail")) {
							poiDetails.setCpkAvail(text);
						} else if (name.equalsIgnoreCase("Carparking")) {

							// Distance runs from the shared user coordinates to the car park's
							// CoordX and CoordY values, with the "K" unit flag.
							poiDetails.setDistance(DistanceManager
									.getWholeDistance(
											SwipeFragmentTabsActivity.lat,
											SwipeFragmentTabsActivity.lng,
											poiDetails.getLat(),
											poiDetails.getLng(), "K"));

							poiList.add(poiDetails);
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			loadFailed = true;
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			loadFailed = true;
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e1) {
			loadFailed = true;
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e1);
		}
	}

	FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Shows an indeterminate dialog with the message in the Cabin font. It is created with
	 * cancelable set to false, so the back key does not dismiss it. If it is cancelled, the
	 * listener clears loadLocationThread before interrupting the thread.
	 */
	public void showLoading() {
		Context mContext = new ContextThemeWrapper(getActivity(),
				R.style.Theme_AppCompat_Light_Dialog);
		SpannableString str = new SpannableString(
				"Please wait while we load the information.");
		str.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0,
				str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		progress = ProgressDialog.show(mContext, "", str, true, false,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							if (loadLocationThread != null) {
								Thread loadLocationTemp = loadLocationThread;
								loadLocationThread = null;
								loadLocationTemp.interrupt();
							}
						} catch (Exception e) {
							LogUtils.error(getClass().getSimpleName(),
									"Exception : ", e);
						}

					}
				});
	}

	public void dismissLoading() {
		// Called after every search, even if showLoading created no dialog.
		if (progress != null) {
			progress.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	/**
	 * Static copies of the rate lists that AsyncCarparkRate2 takes from CarRateUtilities for the
	 * tapped car park.
	 */
	public static ArrayList<CarparkRate> carRateList = new ArrayList<CarparkRate>();
	public static ArrayList<CarparkRate> motorcycleRateList = new ArrayList<CarparkRate>();
	public static ArrayList<CarparkRate> heavyVehicleRateList = new ArrayList<CarparkRate>();
	public static String filter = "";
	/**
	 * When this is "Y", the drawer shows each matching row's special rate and duration instead of
	 * its time-windowed rate.
	 */
	public static String specialRate = "";
	/**
	 * Compared with the full day name printed by the "EEEE" pattern to choose the "Weekday" rows.
	 */
	String[] weekdays = { "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday" };

	/**
	 * Takes the car park address and URL-encodes it. That value is both the Directions API
	 * destination and the destination of the directions intent.
	 */
	private class AsyncDuration extends AsyncTask<String, Void, String> {

		String dest = "";

		@Override
		protected String doInBackground(String... params) {
			String duration = "";
			try {
				dest = URLEncoder.encode(params[0], "UTF-8");

				// userLocation is read without a check; if no fix has arrived, the outer catch
				// logs the error and the duration stays empty.
				String url = "https://maps.googleapis.com/maps/api/directions/json?origin="
						+ userLocation.getLatitude()
						+ ","
						+ userLocation.getLongitude()
						+ "&destination="
						+ dest
						+ "&mode=driving&key=YOUR_GOOGLE_MAPS_API_KEY";

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse httpResponse = client.execute(get);

				HttpEntity entity;
				try {

					String response = "";
					// A non-200 reply leaves response empty, so the JSON parse below throws, is
					// logged, and the duration stays empty.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						entity = httpResponse.getEntity();

						response = EntityUtils.toString(entity);
					}

					JSONObject object = new JSONObject(response);
					String routes = object.getString("routes");

					JSONArray array = new JSONArray(routes);

					// Walks every leg of every route and overwrites the duration each time, so the
					// text of the last leg wins.
					for (int i = 0; i < array.length(); i++) {

						String legs = array.getJSONObject(i).getString(
								"legs");

						JSONArray array2 = new JSONArray(legs);

						for (int j = 0; j < array2.length(); j++) {
							String durationJson = array2.getJSONObject(j)
									.getString("duration");
							JSONObject durationObj = new JSONObject(
									durationJson);

							duration = durationObj.getString("text");

						}
					}

				} catch (Exception exception) {
					LogUtils.error(getClass().getSimpleName(), "Exception : ",
							exception);
				} finally {
					// Releases the client's connections whether parsing succeeded or not.
					client.getConnectionManager().shutdown();
				}

			} catch (Exception e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			}

			return duration;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			TextView distance = (TextView) view.findViewById(R.id.distance);

			// With a duration the line reads, for example, "412m away | 5 mins drive"; otherwise
			// it shows only the distance text.
			if (!result.equalsIgnoreCase("") && result != null) {
				distance.setText(carparkDistanceText + " | " + result
						+ " drive");
			} else {
				distance.setText(carparkDistanceText);
			}

			// The listeners are bound again for each tapped car park, so they use this task's
			// destination.
			btnDrivingMins.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// This opens a maps intent with the user's position, once known, as the start
					// and the encoded address as the destination.
					String saddr = userLocation != null ? "saddr="
							+ userLocation.getLatitude() + ","
							+ userLocation.getLongitude() + "&" : "";
					// The destination reuses the URL-encoded address from doInBackground.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?" + saddr
									+ "daddr=" + dest));

					startActivity(intent);

				}
			});

			btnMoreInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							CarparkRateInformation.class);
					Bundle extras = new Bundle();
					extras.putString("cpkNo", cpkNo);
					extras.putString("cpkAddress", carparkAddressText);
					intent.putExtras(extras);

					startActivity(intent);
				}
			});

		}

	}

	/**
	 * The background step only records the tapped car park number. All drawer work happens on the
	 * UI thread in onPostExecute.
	 */
	private class AsyncCarparkRate2 extends
			AsyncTask<String, Void, Void> {

		String markerClicked = "";

		@Override
		protected Void doInBackground(String... params) {
			// cpkNo keeps the number for the more-info button, and markerClicked is used below to
			// find the car park.
			cpkNo = markerClicked = params[0];
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				btnDrivingMins = (TextView) view
						.findViewById(R.id.directionMins);

				btnMoreInfo = (TextView) view.findViewById(R.id.moreInfo);

				// These copies share the lists held in CarRateUtilities at this moment.
				carRateList = CarRateUtilities.carRateList;
				motorcycleRateList = CarRateUtilities.motorcycleRateList;

				heavyVehicleRateList = CarRateUtilities.heavyVehicleRateList;
				specialRate = CarRateUtilities.specialRate;

				markerDetailLayout.setVisibility(View.VISIBLE);
				markerDetailLayout.open();

				SharedPreferences prefs = getActivity()
						.getSharedPreferences(
								getResources().getString(R.string.settings),
								Context.MODE_PRIVATE);

				String dayType = "";

				LinearLayout rateDetails = (LinearLayout) view
						.findViewById(R.id.rate_details);
				TextView parkingChargesLabel = (TextView) view
						.findViewById(R.id.parking_charges_label);

				// When no vehicle type has any rate, the rate area is hidden and a notice is shown
				// instead.
				if (carRateList.size() == 0 && motorcycleRateList.size() == 0
						&& heavyVehicleRateList.size() == 0) {
					rateDetails.setVisibility(View.INVISIBLE);
					parkingChargesLabel.setText("There are no parking charges information available.");
				} else {

					rateDetails.setVisibility(View.VISIBLE);

					try {
						Calendar now = Calendar.getInstance();
						// The server date and time are joined with a space to fit "yyyy-MM-dd
						// HH:mm". A parse failure falls to the catch below and leaves the rate
						// texts unset.
						SimpleDateFormat formatterParsing = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");

						Date datetime = formatterParsing
								.parse(CarRateUtilities.serverDate + " "
										+ CarRateUtilities.serverTime);

						// The same server instant yields three strings: the full date and time as
						// the holiday key, the time alone in "hh:mma" form, and the day name. For
						// example, a server time of 13:05 gives "01:05PM".
						long dateTimeInMillis = datetime.getTime();

						org.joda.time.format.DateTimeFormatter dateTimeFormatter = DateTimeFormat
								.forPattern("yyyy-MM-dd hh:mma");

						org.joda.time.format.DateTimeFormatter currentTimeFormatter = DateTimeFormat
								.forPattern("hh:mma");

						org.joda.time.format.DateTimeFormatter outputFormatter = DateTimeFormat
								.forPattern("dd MMMM yyyy, h:mma");

						org.joda.time.format.DateTimeFormatter dayTypeFormatter = DateTimeFormat
								.forPattern("EEEE");

						String dateTime = dateTimeFormatter
								.print(dateTimeInMillis);
						String currentTime = currentTimeFormatter
								.print(dateTimeInMillis);

						String day = dayTypeFormatter.print(dateTimeInMillis);

						// Dates stored as keys in the settings preferences count as public holidays
						if (prefs.contains(dateTime)) {
							dayType = "PH";
						} else {

							// Monday to Friday give "Weekday", Saturday the "Saturday" rows and
							// Sunday the "Sunday" rows. Rows are matched with contains(), so a day
							// type string that includes the word also matches.
							boolean isWeekday = Arrays.asList(weekdays)
									.contains(day);

							if (isWeekday) {
								dayType = "Weekday";
							} else if (day.equals("Saturday")) {
								dayType = "Saturday";
							} else {
								dayType = "Sunday";
							}

						}

						// Parsing the "hh:mma" text again puts the time of day and every row's
						// start and end on the same date, so compareTo only compares the times.
						SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("hh:mma");
						Date currentTimeOfDay = timeOfDayFormat.parse(currentTime);

						TextView carRate = (TextView) view
								.findViewById(R.id.rate_car);
						TextView carDuration = (TextView) view
								.findViewById(R.id.duration_car);
						TextView motorcycleRate = (TextView) view
								.findViewById(R.id.rate_motor);
						TextView motorcycleDuration = (TextView) view
								.findViewById(R.id.duration_motor);

						TextView heavyRate = (TextView) view
								.findViewById(R.id.rate_heavy);
						TextView heavyDuration = (TextView) view
								.findViewById(R.id.duration_heavy);

						LinearLayout carLayout = (LinearLayout) view
								.findViewById(R.id.carLayout);
						LinearLayout motorcycleLayout = (LinearLayout) view
								.findViewById(R.id.motorLayout);
						LinearLayout heavyLayout = (LinearLayout) view
								.findViewById(R.id.heavyLayout);

						// Becomes true when any matching row is outside its time window, which
						// later swaps the "as of" heading for a plain one.
						boolean outsideRateWindow;

						outsideRateWindow = false;

						// Counts the vehicle types that have rate rows; the column widths are
						// divided by this number.
						int counter = 0;

						if (carRateList.size() != 0) {

							carLayout.setVisibility(View.VISIBLE);

							for (int i = 0; i < carRateList.size(); i++) {

								// Day types are matched with contains, so a row's day type only
								// has to include the chosen word.
								if (carRateList.get(i).getDayType()
										.contains(dayType)) {

									// With special rates on, the first row whose day type matches
									// supplies the special fields and ends the loop.
									if (specialRate.trim().equalsIgnoreCase(
											"Y")) {

										carRate.setText(carRateList.get(i)
												.getSpecialRate1());

										carDuration
												.setText(carRateList.get(i)
														.getSpecialDuration1());

										break;

									} else {
										Date carStartTime = timeOfDayFormat
												.parse(carRateList.get(i)
														.getStartTime());
										Date carEndTime = timeOfDayFormat.parse(carRateList
												.get(i).getEndTime());

										// The start time counts as inside the window and the end
										// time does not. With a start of 07:00AM and an end of
										// 05:00PM, 04:59PM matches but 05:00PM does not.
										if ((currentTimeOfDay
												.compareTo(carStartTime) == 0
												|| currentTimeOfDay
														.compareTo(carStartTime) > 0)
												&& currentTimeOfDay
														.compareTo(carEndTime) < 0) {

											String rate = carRateList.get(i)
													.getRate();
											String duration = carRateList
													.get(i).getUnitDuration();

											carRate.setText(rate);
											carDuration.setText(duration);

											break;
										} else {

											// A row whose day type matches but whose window does
											// not still fills the texts and sets outsideRateWindow.
											// The loop goes on, so a later matching row overwrites
											// the texts and breaks, but outsideRateWindow stays true.
											String rate = carRateList
													.get(i).getRate();
											String duration = carRateList
													.get(i).getUnitDuration();

											carRate.setText(rate);
											carDuration.setText(duration);

											outsideRateWindow = true;
										}

									}

								}

							}
							counter++;

						} else {
							carLayout.setVisibility(View.GONE);
						}

						// Motorcycles use the same matching as cars.
						if (motorcycleRateList.size() == 0) {
							motorcycleLayout.setVisibility(View.GONE);
						} else {

							counter++;

							motorcycleLayout.setVisibility(View.VISIBLE);

							for (int i = 0; i < motorcycleRateList.size(); i++) {

								if (motorcycleRateList.get(i).getDayType()
										.contains(dayType)) {
									if (specialRate.trim().equalsIgnoreCase(
											"Y")) {

										motorcycleRate.setText(motorcycleRateList
												.get(i).getSpecialRate1());
										motorcycleDuration
												.setText(motorcycleRateList
														.get(i)
														.getSpecialDuration1());
										break;
									} else {
										Date motorcycleStartTime = timeOfDayFormat
												.parse(motorcycleRateList.get(i)
														.getStartTime());
										Date motorcycleEndTime = timeOfDayFormat
												.parse(motorcycleRateList
														.get(i).getEndTime());

										if ((currentTimeOfDay
												.compareTo(motorcycleStartTime) == 0
												|| currentTimeOfDay
														.compareTo(motorcycleStartTime) > 0)
												&& currentTimeOfDay
														.compareTo(motorcycleEndTime) < 0) {

											String rate = motorcycleRateList
													.get(i).getRate();
											String duration = motorcycleRateList
													.get(i).getUnitDuration();

											motorcycleRate.setText(rate);
											motorcycleDuration.setText(duration);

											break;
										} else {

											String rate = motorcycleRateList
													.get(i).getRate();
											String duration = motorcycleRateList
													.get(i).getUnitDuration();

											motorcycleRate.setText(rate);
											motorcycleDuration.setText(duration);

											outsideRateWindow = true;
										}
									}
								}

							}

						}

						// Heavy vehicles use the same matching as cars.
						if (heavyVehicleRateList.size() == 0) {
							heavyLayout.setVisibility(View.GONE);
						} else {

							heavyLayout.setVisibility(View.VISIBLE);

							counter++;

							for (int i = 0; i < heavyVehicleRateList.size(); i++) {

								if (heavyVehicleRateList.get(i).getDayType()
										.contains(dayType)) {
									if (specialRate.trim().equalsIgnoreCase(
											"Y")) {

										heavyRate.setText(heavyVehicleRateList
												.get(i).getSpecialRate1());
										heavyDuration
												.setText(heavyVehicleRateList
														.get(i)
														.getSpecialDuration1());

										break;
									} else {
										Date heavyVehicleStartTime = timeOfDayFormat
												.parse(heavyVehicleRateList.get(
														i).getStartTime());
										Date heavyVehicleEndTime = timeOfDayFormat
												.parse(heavyVehicleRateList
														.get(i).getEndTime());

										if ((currentTimeOfDay
												.compareTo(heavyVehicleStartTime) == 0
												|| currentTimeOfDay
														.compareTo(heavyVehicleStartTime) > 0)
												&& currentTimeOfDay
														.compareTo(heavyVehicleEndTime) < 0) {

											String rate = heavyVehicleRateList
													.get(i).getRate();
											String duration = heavyVehicleRateList
													.get(i).getUnitDuration();

											heavyRate.setText(rate);
											heavyDuration.setText(duration);

											break;
										} else {

											String rate = heavyVehicleRateList
													.get(i).getRate();
											String duration = heavyVehicleRateList
													.get(i).getUnitDuration();

											heavyRate.setText(rate);
											heavyDuration.setText(duration);

											outsideRateWindow = true;
										}
									}
								}
							}

						}

						String dateAndTime = outputFormatter
								.print(datetime.getTime());

						parkingChargesLabel.setText("Parking charges as of " + dateAndTime);

						// Any row outside its window replaces the "as of" heading with plain
						// "Parking charges".
						if (outsideRateWindow == true) {
							parkingChargesLabel.setText("Parking charges");
						}

						float weight = 3f;

						// A weight of 3 is split evenly among the visible columns, so two columns
						// get 1.5 each. This branch needs at least one non-empty list, so counter
						// is never zero here.
						weight = weight / counter;

						if (carRateList.size() != 0) {

							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) carLayout
									.getLayoutParams();
							layoutParams.weight = weight;
							carLayout.setLayoutParams(layoutParams);

						}

						if (motorcycleRateList.size() != 0) {
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) motorcycleLayout
									.getLayoutParams();
							layoutParams.weight = weight;
							motorcycleLayout.setLayoutParams(layoutParams);

						}

						if (heavyVehicleRateList.size() != 0) {
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) heavyLayout
									.getLayoutParams();
							layoutParams.weight = weight;
							heavyLayout.setLayoutParams(layoutParams);
						}

					} catch (Exception e) {
						LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
					}

				}

			} catch (Exception e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
				// A failure here also skips the lot count and address section below.
				return;
			}

			try {
				LinearLayout lotsLayout = (LinearLayout) view
						.findViewById(R.id.lotsLabel);
				// Finds the first car park whose number matches the tapped one, ignoring case, and
				// fills the lot count, number, address and distance from it.
				for (int i = 0; i < poiList.size(); i++) {

					if (markerClicked.equalsIgnoreCase(poiList.get(i)
							.getPoiNumber())) {

						TextView numAvail = (TextView) view.findViewById(R.id.numAvail);
						TextView numLabel = (TextView) view.findViewById(R.id.numLabel);

						// No count, "NA" or a blank count shows "N/A" on the no-availability
						// colour.
						if (poiList.get(i).getCpkAvail() == null
								|| poiList.get(i).getCpkAvail().trim()
								.equalsIgnoreCase("NA")
								|| poiList.get(i).getCpkAvail()
										.trim().equalsIgnoreCase("")) {
							numAvail.setTextColor(getResources().getColor(
									R.color.white_color));
							numAvail.setText("N/A");
							numLabel.setTextColor(getResources().getColor(
									R.color.white_color));
							numLabel.setText("No Lot Information");

							lotsLayout
									.setBackgroundColor(getResources()
											.getColor(
													R.color.carpark_numNoAvail));
						} else {
							numAvail.setTextColor(getResources().getColor(
									R.color.white_color));

							numAvail.setText(poiList.get(i).getCpkAvail());
							numLabel.setTextColor(getResources().getColor(
									R.color.white_color));
							numLabel.setText("Available Lots");

							lotsLayout.setBackgroundColor(getResources()
									.getColor(R.color.carpark_numAvail));
						}

						TextView label = (TextView) view.findViewById(R.id.label);
						label.setText(poiList.get(i).getPoiNumber());

						TextView address = (TextView) view
								.findViewById(R.id.address);
						address.setText(poiList.get(i).getPoiAddress());

						// The address is kept in a static field for the directions task and the
						// more-info button.
						carparkAddressText = address.getText().toString();

						carparkDistanceText = poiList.get(i).getDistance()
								.intValue() + "m away";

						break;

					}
				}

				// Runs even when no car park matched, and then uses the address kept from the
				// previous tap.
				new AsyncDuration().execute(carparkAddressText);

			} catch (Exception e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			}

		}

	}

}
