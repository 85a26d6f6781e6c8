/*
 * Shows points near the user on a Mapbox map, as resale blocks, market rental blocks or amenities
 * chosen by the static displayLayer, and opens a detail screen or dialog when a callout is tapped.
 * A search runs as AsyncLocalSearch. Its background step calls retrievePOIs, which picks one
 * network parser by displayLayer, refills poiList and sorts it by distance. Its main-thread step
 * turns poiList into GeoJSON features, which setUpData loads into one source and two symbol
 * layers. GenerateViewIconTask then draws one callout bitmap per feature name into the style, and
 * handleClickIcon flips each feature's selected property so the callout layer shows the chosen
 * one. Location fixes move the camera and overwrite SwipeFragmentTabs.lat and lng, which every
 * parser reads to build its query, so a search uses whatever position was stored last.
 */
package com.example.resale.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.resale.model.POI;
import com.example.util.DistanceManager;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import com.mapbox.mapboxsdk.annotations.Icon;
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
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own PermissionsListener, so a location permission grant re-enters
 * enableLocationComponent. It also acts as the map's click listener, which routes every tap into
 * handleClickIcon.
 */
public class MapBoxTabActivity extends Fragment implements
		PermissionsListener, MapboxMap.OnMapClickListener {

	/**
	 * Boolean feature property; the callout layer's filter draws a feature only while this is
	 * true.
	 */
	private static final String PROPERTY_SELECTED = "selected";
	/**
	 * Holds the display name, cut to at most 32 characters. It is the key under which
	 * GenerateViewIconTask stores each callout bitmap, the value the callout layer's "{name}"
	 * looks up, and what handleClickIcon matches a tapped marker by.
	 */
	private static final String PROPERTY_NAME = "name";
	private static final String PROPERTY_CAPITAL = "capital";
	/**
	 * Holds ready-made text such as "3 Transactions | " that the callout prepends to the distance.
	 */
	private static final String PROPERTY_TRANS_NUM = "transNum";
	private static final String PROPERTY_FILTER = "filter";
	private static final String PROPERTY_ADDRESS = "address";
	private static final String PROPERTY_DISTANCE = "distance";
	/**
	 * Holds the untruncated name that the detail screen and the dialog show.
	 */
	private static final String PROPERTY_FULL_NAME = "full_name";
	/**
	 * This key and the one below are written in onPostExecute and read in handleClickIcon only
	 * through these constants, so their strings must stay identical on both sides.
	 */
	private static final String PROPERTY_LATITUDE = "marker_latitude";
	private static final String PROPERTY_LONGITUDE = "marker_longitde";
	/**
	 * Holds the postal code for the resale and market layers, where setPoiName receives the postal
	 * code, and the amenity name for the amenities layer.
	 */
	private static final String PROPERTY_POI_NAME = "poi_name";
	/**
	 * Holds the style image id, "flat_icon" or "amenities_icon", that the marker layer's "{poi}"
	 * expression resolves against the images registered when the style was built.
	 */
	private static final String POI_PROPERTY = "poi";
	/**
	 * These layer and source ids let setUpData find and remove the previous search's layers and
	 * source before adding new ones.
	 */
	private static final String CALLOUT_LAYER_ID = "CALLOUT_LAYER_ID";
	private static final String MARKER_IMAGE_ID = "MARKER_IMAGE_ID";
	private static final String MARKER_LAYER_ID = "MARKER_LAYER_ID";
	private static final String GEOJSON_SOURCE_ID = "GEOJSON_SOURCE_ID";
	/**
	 * The request interval of 1000 ms and the maximum batching wait of 5000 ms are used by
	 * initLocationEngine's LocationEngineRequest.
	 */
	private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
	private static final long DEFAULT_MAX_WAIT_TIME = 5000L;

	private FirebaseAnalytics mFirebaseAnalytics;
	
	/*
	 * Constants
	 */
	private static final int PERMISSIONS_LOCATION = 0;

	public static String themeLayer = "";
	public static String savedThemeLayer = "";
	public static String filter = "";

	Bundle params, extras;

	PopupWindow popupWindow;

	private MapView mapView;

	private MapboxMap map;
	private LocationEngine locationEngine;

	public static Location currentLocation, userSelectedLocation;
	LocationComponent locationComponent;
	/**
	 * Replaced with a new list by each parser on the background thread, then read on the main
	 * thread in onPostExecute after doInBackground returns.
	 */
	private ArrayList<POI> poiList;
	/**
	 * Shared by the GeoJSON source and the click handling; selection flags are changed on these
	 * Feature objects in place and then pushed to the map by refreshSource.
	 */
	FeatureCollection featureCollection;
	private GeoJsonSource source;
	Feature selectedFeature;
	private PermissionsManager permissionsManager;

	Thread loadLocationThread;

	AsyncTask<Void, Void, Void> mTask;

	/**
	 * Static, so GenerateViewIconTask and the comparator read the same value. Expected values are
	 * "resaleList", "marketList" or "amenitiesList". It picks the parser, the sort key, the
	 * feature properties, the callout text, the analytics screen name and the options menu.
	 */
	public static String displayLayer = "";
	private ProgressDialog progress;
	double latValue, lngValue;

	Menu menu;
	MenuItem menuItem;
	private View view;

	/**
	 * Static and overwritten for every feature while callout bitmaps are generated, so after a run
	 * it holds only the last feature's bubble.
	 */
	static BubbleLayout bubbleLayout;

	// Internal Class
	private LocationChangeListeningActivityLocationCallback callback = new LocationChangeListeningActivityLocationCallback(
			this);

	private FloatingActionButton floatingActionButton;

	ImageButton switchButton, locateButton;
	private double latitudeValue, longitudeValue;
	
	ImageView oneMapLogo;

	Icon icon;
	Location location;
	Location userLocation;

	String layer = null;
	
	private boolean isMapLoaded = false;
	
	/**
	 * Index into featureCollection of the marker last selected by a tap.
	 */
	int selectedMarker = 0;
    
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The access token is registered before the layout is inflated, because the layout
		// contains the MapView and the SDK instance must exist first.
		Mapbox.getInstance(getActivity(), getString(R.string.access_token));

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
		getActivity().invalidateOptionsMenu();

		view = inflater.inflate(R.layout.map_box_resale, container, false);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The default layer applies only when the host activity's intent carries no extras;
		// otherwise the "layer" extra replaces it.
		displayLayer = "resaleList";

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		params = new Bundle();

		extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			displayLayer = extras.getString("layer");
		}
		
		oneMapLogo = view.findViewById(R.id.onemap_logo);
		// Alpha 100 of 255 makes the logo background roughly 40 percent opaque.
		oneMapLogo.getBackground().setAlpha(100);

		mapView = view.findViewById(R.id.map);
		// MapView needs onCreate before getMapAsync. The lifecycle overrides further down forward
		// the remaining callbacks.
		mapView.onCreate(savedInstanceState);
		
		// map stays null until this callback runs. setUpData, setImageGenResults and
		// loadPointsThread check for null, so any map work they would do before then is skipped.
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(@NonNull final MapboxMap mapboxMap) {
				map = mapboxMap;
				map.getUiSettings().setAttributionEnabled(false);
				map.getUiSettings().setLogoEnabled(false);
				
				// The style loads from a remote JSON URL and registers the two marker images under
				// the ids that each feature's poi property names.
				map.setStyle(
						new Style.Builder()

								.fromUri(vibrant_city)
								.withImage("flat_icon", BitmapFactory.decodeResource(MapBoxTabActivity.this.getResources(), R.drawable.new_hdb_flat_nodpi_))
								.withImage("amenities_icon", BitmapFactory.decodeResource(MapBoxTabActivity.this.getResources(), R.drawable.pointer_marker_nodpi_))
				,
						
						
						new Style.OnStyleLoaded() {
							@Override
							public void onStyleLoaded(@NonNull Style style) {

								// Zoom is limited to levels 10 through 18. The location component
								// is enabled only here, after the style has loaded, because
								// activation needs a loaded style.
								mapboxMap.setMaxZoomPreference(18);
								mapboxMap.setMinZoomPreference(10);
								enableLocationComponent(style);
							}
						});
				
				// Every tap on the map now goes through onMapClick, which converts it to a screen
				// point for handleClickIcon.
				map.addOnMapClickListener(MapBoxTabActivity.this);
			}
		});

		// initialize poiList
		poiList = new ArrayList<>();
		
		switchButton = view.findViewById(R.id.buttonLayers);
		locateButton = view.findViewById(R.id.buttonLocate);

		// A screenView analytics event with a per-layer screen name is logged for the resale and
		// market layers; the amenities layer logs none.
		if (displayLayer.equalsIgnoreCase("resaleList")) {
			params = new Bundle();
			
			params.putString("screenName", "Resale Flat Prices - Nearby Transactions - Map");
			params.putString("environment", CommonData.site_environment);
			params.putString("gtm_container_id_version", CommonData.GTM_ID);
			mFirebaseAnalytics.logEvent("screenView", params);
		} else if (displayLayer.equalsIgnoreCase("marketList")) {
			params = new Bundle();
			params.putString("screenName", "Market Rental Rates - Nearby Transactions - Map");
			params.putString("environment", CommonData.site_environment);
			params.putString("gtm_container_id_version", CommonData.GTM_ID);
			mFirebaseAnalytics.logEvent("screenView", params);
		}

		// Starts the first search right away, possibly before the map is ready, because fetching
		// and parsing run in the background.
		loadPointsThread();

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// The layer extra is read again here, so an intent value still overrides anything set
		// since onViewCreated.
		super.onActivityCreated(savedInstanceState);
		
		try {
			extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				displayLayer = extras.getString("layer");
			}

			// Pressing locate re-runs enableLocationComponent. That builds a new location engine
			// and returns the camera to the next fix at zoom 17.
			locateButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The map and its style exist only after onMapReady and the style load, so
					// taps before then do nothing.
					if (map != null && map.getStyle() != null)
						enableLocationComponent(map.getStyle());
				}
			});

		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// The market layer gets no menu. Otherwise only the map swap item is shown, and
		// onOptionsItemSelected handles it.
		if (!displayLayer.equalsIgnoreCase("marketList")) {
			menuInflater.inflate(R.menu.swapmenu, menu);
			menu.findItem(R.id.swapButtonList).setVisible(false);
			menu.findItem(R.id.swapButtonMap).setVisible(true);
			menu.findItem(R.id.swapButtonCam).setVisible(false);
		}
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/**
	 * Removes any dialog already shown under the "show_dialog" tag before showing a new one, so at
	 * most one exists. executePendingTransactions applies the change immediately instead of on a
	 * later frame.
	 */
	private void showDialog(String tittle, String message) {

		FragmentTransaction sft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");
		if (prev != null) {
			sft.remove(prev);
		}
		GenericDialogFragment fragment = GenericDialogFragment.newInstance(
				tittle, message);

		fragment.show(getFragmentManager(), "show_dialog");
		sft.commit();
		getFragmentManager().executePendingTransactions();
	}

	/**
	 * Clears the map and starts a fresh AsyncLocalSearch for the current displayLayer. It is
	 * called on first view creation and whenever the menu swaps layers.
	 */
	public void loadPointsThread() {

		// clear map
		if (map != null)
			map.clear();

		try {
			if (localSearchTask != null)
				localSearchTask.cancel(true);
			// re-init poiList
			poiList = new ArrayList<>();
			// The empty-string argument is needed because doInBackground returns at once when no
			// params are passed. A new search cancels the previous one and replaces the field.
			localSearchTask = new AsyncLocalSearch();
			localSearchTask.execute("");
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/**
	 * Static, so the cancel in loadPointsThread reaches the search started last.
	 */
	static AsyncLocalSearch localSearchTask;

	/**
	 * Stores the collection at once, so callers can read featureCollection right after this
	 * returns. Once the style is ready, the two layers are removed before the source they read
	 * from, then the source, image and layers are added in that order, because a layer's source id
	 * must already exist.
	 */
	public void setUpData(final FeatureCollection collection,
			final int markerIconRes) {
		featureCollection = collection;

		if (map != null) {
			map.getStyle(new Style.OnStyleLoaded() {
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
					setUpImage(style, markerIconRes);
					setUpMarkerLayer(style);
					setUpInfoWindowLayer(style);
					refreshSource();
				}

			});
		}

	}
	
	// Methods handling Features
	private void setupSource(@NonNull Style style) {
			// Wraps the stored collection in a new GeoJSON source under the fixed id that both
			// symbol layers name.
			source = new GeoJsonSource(GEOJSON_SOURCE_ID, featureCollection);
			style.addSource(source);
	}

	/**
	 * Decodes the given drawable and adds it to the style under MARKER_IMAGE_ID.
	 */
	private void setUpImage(@NonNull Style style, int base) {
		style.addImage(MARKER_IMAGE_ID,
				BitmapFactory.decodeResource(this.getResources(), base));
	}
	
	/**
	 * Features are edited in place, so the map only shows changed selected flags after the whole
	 * collection is set on the source again.
	 */
	private void refreshSource() {
		if (source != null && featureCollection != null) {
			source.setGeoJson(featureCollection);

		}
	}

	/**
	 * Each marker takes its image id from the feature's poi property. Overlap is allowed so close
	 * markers are not hidden, and the icon is raised 8 pixels.
	 */
	private void setUpMarkerLayer(@NonNull Style style) {
		if (style.getLayer(MARKER_LAYER_ID) != null) {
			style.removeLayer(MARKER_LAYER_ID);
		}
		style.addLayer(new SymbolLayer(MARKER_LAYER_ID, GEOJSON_SOURCE_ID)
				.withProperties(PropertyFactory.iconImage("{poi}"),
						PropertyFactory.iconAllowOverlap(true), PropertyFactory.iconOffset(new Float[] {
								0f, -8f

						}), PropertyFactory.iconSize(1f)));
	}

	/**
	 * Each callout is the bitmap registered under the feature's name, anchored at its bottom edge
	 * and offset upward so it sits above the marker. The filter hides every feature whose selected
	 * property is not true.
	 */
	private void setUpInfoWindowLayer(@NonNull Style style) {
		if (style.getLayer(CALLOUT_LAYER_ID) != null) {
			style.removeLayer(CALLOUT_LAYER_ID);
		}

		style.addLayer(new SymbolLayer(CALLOUT_LAYER_ID, GEOJSON_SOURCE_ID)
				.withProperties(PropertyFactory.iconImage("{name}"),
						PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
						PropertyFactory.iconAllowOverlap(true),
						PropertyFactory.iconOffset(new Float[] { -2f, -28f }))
				.withFilter(Expression.eq(Expression.get(PROPERTY_SELECTED),
						Expression.literal(true))));
	}

	/**
	 * Hit-tests the marker layer first, then the callout layer, at the tapped screen point. For
	 * example, with A, B and C shown and A selected, tapping B clears A and selects B with
	 * selectedMarker 1; tapping B again finds it selected and clears it. Tapping empty map clears
	 * the last selected feature. It returns true in every path, so the click is always consumed.
	 */
	private boolean handleClickIcon(PointF screenPoint) {
		List<Feature> features = map.queryRenderedFeatures(screenPoint, MARKER_LAYER_ID);
		if (!features.isEmpty()) {
			// Features are matched by their truncated display name, so two features sharing a name
			// are toggled together.
			String name = features.get(0).getStringProperty(PROPERTY_NAME);
			List<Feature> featureList = featureCollection.features();
			if (featureList != null) {

				for (int i = 0; i < featureList.size(); i++) 
				{
					if (featureList.get(i).getStringProperty(PROPERTY_NAME).equals(name)) {

						// Clicking selected feature
						if (featureSelectStatus(i)) {
							setFeatureSelectState(featureList.get(i), false);
						} 
						// Selected a new marker
						else {
							selectedMarker = i;
							selectedFeature = featureCollection.features().get(selectedMarker);
							setSelected(i);
						}
					} 
					// Clear all selected property other than i
					else {
						// Every feature whose name differs from the tapped one is cleared, leaving
						// at most the tapped marker selected.
						setFeatureSelectState(featureList.get(i), false);
						refreshSource();
					}
					
				}
				
			}
			// Set non selected marker to not selected
			else {
				setFeatureSelectState(featureList.get(selectedMarker), false);
				refreshSource();
			}
			
			return true;
		}
		
		// Start new activity
		else {
			
			// A tap that missed every marker may still fall on a callout bitmap, which lives in
			// the other layer.
			List<Feature> features2 = map.queryRenderedFeatures(screenPoint, CALLOUT_LAYER_ID);
			if (!features2.isEmpty()) {

				String name = features2.get(0).getStringProperty(PROPERTY_NAME);
				String full_name = features2.get(0).getStringProperty(
						PROPERTY_FULL_NAME);
				String poi_name = features2.get(0).getStringProperty(
						PROPERTY_POI_NAME);
				String address = features2.get(0).getStringProperty(
						PROPERTY_ADDRESS);
				// Distance is read as a number and cut to an int, so a fractional market distance
				// loses its fraction here.
				int distance = features2.get(0).getNumberProperty(
						PROPERTY_DISTANCE).intValue();

				double marker_latitude = features2.get(0).getNumberProperty(
						PROPERTY_LATITUDE).doubleValue();
				double marker_longitude = features2.get(0).getNumberProperty(
						PROPERTY_LONGITUDE).doubleValue();

				Intent intent = new Intent(getActivity(),
						SampleCirclesDefault2.class);
				Bundle pass = new Bundle();

				// Only the resale and market layers open the detail screen; the amenities layer
				// shows the full name in a dialog instead.
				if (displayLayer.equalsIgnoreCase("resaleList")
						|| displayLayer.equalsIgnoreCase("marketList")) {

					String trans_num = features2.get(0).getStringProperty(
							PROPERTY_TRANS_NUM);

					pass.putDouble("lat", marker_latitude);

					pass.putDouble("lng", marker_longitude);

					pass.putString("postal", poi_name);
					// The name sent to the detail screen shortens "LORONG" to "LOR" wherever it
					// appears.
					pass.putString("name", full_name.replace("LORONG", "LOR"));
					pass.putInt("distance", distance);

					pass.putString("layer", displayLayer);

					intent.putExtras(pass);
					startActivity(intent);
				} else {
					showDialog(getResources().getString(R.string.app_name),
							full_name);
				}			

			}
			
			else if (selectedFeature != null) {
				setFeatureSelectState(selectedFeature, false);
				refreshSource();
			}
		}

		return true;
	}

	/**
	 * Marks the feature at index as selected and re-pushes the source so its callout appears.
	 */
	private void setSelected(int index) {
		if (featureCollection.features() != null) {
			Feature feature = featureCollection.features().get(index);
			setFeatureSelectState(feature, true);
			refreshSource();
		}
	}

	/**
	 * addProperty replaces any earlier value under the same key, so repeated calls only flip the
	 * flag. Features without a properties object are left untouched.
	 */
	private void setFeatureSelectState(Feature feature, boolean selectedState) {
		if (feature.properties() != null) {
			feature.properties().addProperty(PROPERTY_SELECTED, selectedState);
			refreshSource();
		}
	}

	/**
	 * Returns false when no collection has been set yet, so a first tap is treated as a new
	 * selection.
	 */
	private boolean featureSelectStatus(int index) {
		if (featureCollection == null) {
			return false;
		}
		return featureCollection.features().get(index)
				.getBooleanProperty(PROPERTY_SELECTED);
	}

	/**
	 * Measuring with UNSPECIFIED gives the view its natural size, and laying it out at that size
	 * lets draw render it into a bitmap of exactly that size. A view measuring zero in either
	 * dimension makes createBitmap throw.
	 */
	private static class SymbolGenerator {

		/**
		 * Generate a Bitmap from an Android SDK View.
		 * 
		 * @param view
		 *            the View to be drawn to a Bitmap
		 * @return the generated bitmap
		 */
		static Bitmap generate(@NonNull View view) {
			int measureSpec = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(measureSpec, measureSpec);

			int measuredWidth = view.getMeasuredWidth();
			int measuredHeight = view.getMeasuredHeight();

			view.layout(0, 0, measuredWidth, measuredHeight);
			Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight,
					Bitmap.Config.ARGB_8888);
			// Clearing to transparent keeps the area around the bubble's rounded shape and arrow
			// see-through on the map.
			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			return bitmap;
		}
	}

	/**
	 * Builds callout bitmaps off the main thread and adds them to the style afterwards. The weak
	 * reference lets the fragment be collected while the task runs; if it is gone, no result is
	 * produced or applied.
	 */
	private static class GenerateViewIconTask extends
			AsyncTask<FeatureCollection, Void, HashMap<String, Bitmap>> {

		private final HashMap<String, View> viewMap = new HashMap<>();
		private final WeakReference<MapBoxTabActivity> activityRef;
		/**
		 * When true, onPostExecute also re-pushes the source after adding the images. The
		 * one-argument constructor leaves it false.
		 */
		private final boolean refreshSource;

		GenerateViewIconTask(MapBoxTabActivity activity, boolean refreshSource) {
			this.activityRef = new WeakReference<>(activity);
			this.refreshSource = refreshSource;
		}

		GenerateViewIconTask(MapBoxTabActivity activity) {
			this(activity, false);
		}

		@Override
		protected HashMap<String, Bitmap> doInBackground(
				FeatureCollection... params) {
			MapBoxTabActivity activity = activityRef.get();
			if (activity != null) {
				HashMap<String, Bitmap> imagesMap = new HashMap<>();
				LayoutInflater inflater = LayoutInflater.from(activity
						.getActivity());

				// Only the first collection passed to execute is rendered.
				FeatureCollection featureCollection = params[0];

				for (Feature feature : featureCollection.features()) {
					// A fresh bubble is inflated per feature because each one is measured and
					// drawn at its own size.
					bubbleLayout = (BubbleLayout) inflater.inflate(
							R.layout.info_window_layout, null);

					String name = feature.getStringProperty(PROPERTY_NAME);
					TextView titleTextView = bubbleLayout
							.findViewById(R.id.info_window_title);
					titleTextView.setText(name);

					
						String trans_num = "";
						String distance = "";
						TextView descriptionTextView = bubbleLayout
								.findViewById(R.id.info_window_desc);

						// Amenities show only the distance, such as "120m away". Other layers
						// prefix the transaction text, so resale gives for example "3 Transactions
						// | 150m away".
						if (displayLayer.equalsIgnoreCase("amenitiesList")) {
							distance = feature.getNumberProperty(
									PROPERTY_DISTANCE)
									+ "m away";
						} else {
							trans_num = feature.getStringProperty(
									PROPERTY_TRANS_NUM)
									+ feature.getNumberProperty(
											PROPERTY_DISTANCE)
									+ "m away";
						}

						descriptionTextView.setVisibility(View.VISIBLE);
						descriptionTextView.setText(trans_num + distance);
					 

					int measureSpec = View.MeasureSpec
							.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					bubbleLayout.measure(measureSpec, measureSpec);

					float measuredWidth = bubbleLayout.getMeasuredWidth();

					// Centres the arrow, less 5 pixels: a bubble measuring 200 pixels wide puts
					// the arrow at 95.
					bubbleLayout.setArrowPosition(measuredWidth / 2 - 5);

					Bitmap bitmap = SymbolGenerator.generate(bubbleLayout);
					// Bitmaps are keyed by display name, the same value the callout layer's
					// "{name}" looks up, so features sharing a name end up with the last bitmap
					// drawn.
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
	 * Adds all callout bitmaps at once, after the style is ready, under the names the callout
	 * layer resolves.
	 */
	public void setImageGenResults(HashMap<String, Bitmap> imageMap) {
		if (map != null) {
			map.getStyle(new Style.OnStyleLoaded() {
				@Override
				public void onStyleLoaded(@NonNull Style style) {
					style.addImages(imageMap);
				}
			});
		}

	}

	/*
	 * Activation functions
	 */
	@SuppressWarnings({ "deprecation" })
	private void enableLocationComponent(@NonNull Style loadedMapStyle) {

		// Check if permissions are enabled and if not request
		if (PermissionsManager.areLocationPermissionsGranted(this.getActivity())) {
			

			// Get an instance of the component
			locationComponent = map.getLocationComponent();
			 // The component's own location engine is turned off. Fixes reach it only through
			 // forceLocationUpdate in the callback, fed by the engine created in
			 // initLocationEngine.
			 LocationComponentActivationOptions locationComponentActivationOptions =
                     LocationComponentActivationOptions.builder(this.getActivity(), loadedMapStyle)
                             .useDefaultLocationEngine(false)
                             .build();

			// Activate with options
			locationComponent.activateLocationComponent(locationComponentActivationOptions);

			// Enable to make component visible
			locationComponent.setLocationComponentEnabled(true);

			// Set the component's camera mode
			locationComponent.setCameraMode(CameraMode.TRACKING);

			// Set the component's render mode
			locationComponent.setRenderMode(RenderMode.COMPASS);

			// Runs only after permission is confirmed, which is why the missing-permission lint
			// warning is suppressed on that method.
			initLocationEngine();
			
			
		} else {
			// Asks for permission. The answer returns through onRequestPermissionsResult to
			// onPermissionResult, which re-enters this method on a grant.
			permissionsManager = new PermissionsManager(this);
			permissionsManager.requestLocationPermissions(this.getActivity());
			
		}

	}

	/**
	 * This is reached only from the permission-granted branch of enableLocationComponent. Each
	 * call removes the updates of the previous engine, then creates a new one and registers the callback.
	 */
	@SuppressLint("MissingPermission")
	private void initLocationEngine() {
	 if (locationEngine != null)
		locationEngine.removeLocationUpdates(callback);
	 locationEngine = LocationEngineProvider.getBestLocationEngine(this.getActivity());

    LocationEngineRequest request = new LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
            .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
            .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();

    locationEngine.requestLocationUpdates(request, callback, this.getActivity().getMainLooper());
    // Also delivers the last known fix to the same callback, so the camera can move before the
    // first scheduled update arrives.
    locationEngine.getLastLocation(callback);
	}
	
	 @Override
	  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                         @NonNull int[] grantResults) {
	    // Hands the system's answer to the PermissionsManager created when permission was
	    // requested, which then calls onPermissionResult.
	    permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	  }
	 
	 @Override
	  public void onExplanationNeeded(List<String> permissionsToExplain) {
	 }

	 /**
	  * On a grant, waits for the style and re-enters enableLocationComponent, which now takes the
	  * granted branch. A denial leaves the map without a location puck.
	  */
	 @Override
	  public void onPermissionResult(boolean granted) {
	    if (granted) {
	      map.getStyle(new Style.OnStyleLoaded() {
				@Override
				public void onStyleLoaded(@NonNull Style style) {
					enableLocationComponent(style);
				}
			});
	  }
	 
	 }
	 
	 /**
	  * Receives the engine's fixes on the main looper. It stores the rounded position for later
	  * searches and keeps the puck and camera on the user.
	  */
	 private class LocationChangeListeningActivityLocationCallback implements LocationEngineCallback<LocationEngineResult>{
		 
		 private final WeakReference<MapBoxTabActivity> activityWeakReference;
		 
		 LocationChangeListeningActivityLocationCallback(MapBoxTabActivity activity) {
			    this.activityWeakReference = new WeakReference<>(activity);
			  }
		 
		 @Override
			  public void onSuccess(LocationEngineResult result)  {
			   
			   MapBoxTabActivity activity = activityWeakReference.get();
				if (activity != null) {
					
					Location location = result.getLastLocation();
					
					if (location == null) {
						return;
					}
					// The tabs search around SwipeFragmentTabs.lat/lng, rounded to four decimals.
					SwipeFragmentTabs.lat = Math.round(location.getLatitude() * 10000) / 10000.0;
					// For example, latitude 1.352083 times 10000 is 13520.83, which rounds to
					// 13521 and gives 1.3521; longitude 103.819836 gives 103.8198. The stored
					// values feed the next search only and do not start one.
					SwipeFragmentTabs.lng = Math.round(location.getLongitude() * 10000) / 10000.0;
					
					if (map != null && result.getLastLocation() != null) {
						// The component was activated without its own engine, so this is the only
						// way the puck moves. The camera is re-centred at zoom 17 on every fix,
						// about once a second.
						map.getLocationComponent().forceLocationUpdate(result.getLastLocation());
						 map.moveCamera(CameraUpdateFactory.newLatLngZoom(
	                             new LatLng(result.getLastLocation().getLatitude(), result.getLastLocation().getLongitude()), 17));
					}
					
				}
			  }
			  
			  @Override
			  public void onFailure(@NonNull Exception exception) {
			    MapBoxTabActivity activity = activityWeakReference.get();
				 }
	 }
	 
	/**
	 * Fetches and sorts in the background, then builds map features on the main thread. A call
	 * with no params, or one cancelled before it starts, returns at once.
	 */
	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {


		@Override
		protected Void doInBackground(String... params) {
			if (params == null || params.length == 0) {
				return null;
			} else if (this.isCancelled())
				return null;

			try

			{
				retrievePOIs();

				// Sorted by distance in ascending order (getMarketDistance for the market layer),
				// so the nearest POI comes first.
				Collections.sort(poiList, new Comparator<POI>() {
					@Override
					public int compare(final POI object1, final POI object2) {

						// Market blocks compare by their double market distance; resale blocks and
						// amenities compare by their int distance.
						if (displayLayer.equalsIgnoreCase("marketList"))
							return Double.compare(object1.getMarketDistance(), object2.getMarketDistance());
						return Integer.valueOf(object1.getDistance())
								.compareTo(Integer.valueOf(object2.getDistance()));
					}
				});

			} catch (Exception e) {

				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the progress dialog if one was shown.
			dismissLoading();

			if (!poiList.isEmpty()) {

				// Every feature in one search uses the same layer branch, so image ends up as that
				// layer's drawable resource and is passed to setUpData.
				int image = 0;
				String mark = "flat_icon";

				List<Feature> featureList = new ArrayList<>();
				String name = "";

				// poiList has already been sorted by distance, so index 0, the nearest, starts
				// out selected and shows its callout.
				for (int index = 0; index < poiList.size() && !this.isCancelled(); index++) {

					Feature feature = Feature.fromGeometry(
							Point.fromLngLat(
									poiList.get(index).getLongitudeValue(),
									poiList.get(index).getLatitudeValue()));
					feature.addStringProperty(PROPERTY_ADDRESS, poiList
							.get(index).getPoiAddress());

					feature.addNumberProperty(PROPERTY_LATITUDE, poiList.get(
							index).getLatitudeValue());

					feature.addNumberProperty(PROPERTY_LONGITUDE, poiList.get(
							index).getLongitudeValue());

					// Resale and market blocks are named "block street" and carry a transaction
					// count; amenities are named by their POI name and carry no count.
					if (displayLayer.equalsIgnoreCase("resaleList")
							|| displayLayer.equalsIgnoreCase("marketList")) {

						name = poiList.get(index).getPoiNumber()
								+ " "
								+ poiList.get(index).getPoiAddress();

						image = R.drawable.new_hdb_flat_nodpi_;
						mark = "flat_icon";
						
						if (displayLayer.equalsIgnoreCase("resaleList"))
							feature.addNumberProperty(PROPERTY_DISTANCE,
									poiList.get(index).getDistance());

						else
							feature.addNumberProperty(PROPERTY_DISTANCE,
									poiList.get(index).getMarketDistance());

						// The singular form is used for a count of 1 or less, so 0 reads "0
						// Transaction | ".
						if (poiList.get(index).getTransNum() > 1)
							feature.addStringProperty(PROPERTY_TRANS_NUM, poiList
									.get(index).getTransNum() + " Transactions | ");
						else
							feature.addStringProperty(PROPERTY_TRANS_NUM, poiList
									.get(index).getTransNum() + " Transaction | ");

					} else {

						name = poiList.get(index).getPoiName();

						image = R.drawable.pointer_marker_nodpi_;
						mark = "amenities_icon";
						feature.addNumberProperty(PROPERTY_DISTANCE, poiList.get(
								index).getDistance());
					}
				
					String fullName = name;
					
					// Names longer than 30 characters keep their first 29 characters plus "...". A
					// 35-character name becomes 32 characters, while the full text survives in
					// full_name.
					if (name.length() > 30)
						name = name.substring(0, 29) + "...";

					feature.addStringProperty(PROPERTY_FULL_NAME, fullName);
					
					feature.addStringProperty(POI_PROPERTY, mark);

					feature.addStringProperty(PROPERTY_NAME, name);
					
					feature.addStringProperty(PROPERTY_POI_NAME, poiList
							.get(index).getPoiName());

					featureList.add(feature);
					
					if (index == 0) {
						feature.addBooleanProperty(PROPERTY_SELECTED, true);	
					}
					else
					{
						feature.addBooleanProperty(PROPERTY_SELECTED, false);
					}

				}

				// Initial Setup for feature collection,  and icons
				setUpData(FeatureCollection.fromFeatures(featureList), image);		
				// Relies on setUpData having assigned featureCollection synchronously just above,
				// before its style callback runs.
				new GenerateViewIconTask(MapBoxTabActivity.this).execute(featureCollection);

			} else if (displayLayer.equalsIgnoreCase("resaleList")) {
				// An empty result shows a message matching the layer; any other layer value shows
				// nothing.
				Toast.makeText(
						getActivity(),
						"There are no HDB flats near you that are transacted within the past two years. Please try again later.",
						Toast.LENGTH_LONG).show();
			} else if (displayLayer.equalsIgnoreCase("marketList")) {
				Toast.makeText(
						getActivity(),
						"There are no HDB flats near you that are rented out by flat owners in the past one year. Please try again later.",
						Toast.LENGTH_LONG).show();
			} else if (displayLayer.equalsIgnoreCase("amenitiesList")) {
				Toast.makeText(getActivity(),
						"There are no amenities near you. Please try again later.",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public boolean onMapClick(@NonNull LatLng point) {
		// queryRenderedFeatures works in screen pixels, so the tapped geographic point is
		// projected first.
		return handleClickIcon(map.getProjection().toScreenLocation(point));
	}

	/**
	 * The map style URL, set when the fragment is constructed, before onViewCreated reads it.
	 */
	private String vibrant_city = "https://maps-json.onemap.sg/Default.json";

	/**
	 * Builds one POI per Resale element: lat is stored as X and lon as Y. At each closing Resale
	 * tag, the distance from SwipeFragmentTabs.lat and lng is computed with both coordinates
	 * rounded to four decimals. For example, 1.3520831 is formatted as "1.3521" and parsed back. A
	 * START_DOCUMENT event starts a new poiList.
	 */
	public void parseXML(XmlPullParser myparser) {
		int event;
		try {
			event = myparser.getEventType();

			POI poi = null;

			while (event != XmlPullParser.END_DOCUMENT) {
				String name = myparser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("Resale")) {
						poi = new POI();
					} else if (poi != null) {
						if (name.equalsIgnoreCase("lon")) {
							poi.setY(Double.parseDouble(myparser.nextText()));
						} else if (name.equalsIgnoreCase("lat")) {
							poi.setX(Double.parseDouble(myparser.nextText()));
						} else if (name.equalsIgnoreCase("postal")) // POIPostCode
						{
							poi.setPoiName(myparser.nextText());
						} else if (name.equalsIgnoreCase("blk")) // POINumber
						{
							poi.setPoiNumber(myparser.nextText());
						} else if (name.equalsIgnoreCase("street")) {
							poi.setPoiAddress(myparser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("Resale") && poi != null) {

						DecimalFormat df = new DecimalFormat("#.0000");

						poi.setDistance(DistanceManager.getDistanceInt(SwipeFragmentTabs.lat, SwipeFragmentTabs.lng,
								Double.valueOf(df.format(poi.getX())),
								Double.valueOf(df.format(poi.getY())), "K"));
						poiList.add(poi);
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					poiList = new ArrayList<>();
				}
				event = myparser.next();
			}
		} catch (XmlPullParserException e) {

			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (IOException e) {

			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Swap alternates the layer: resaleList becomes amenitiesList, and any other value becomes
		// resaleList. Then the map is cleared and a new search starts.
		switch (item.getItemId()) {
		case R.id.swapButtonMap: {

			if (displayLayer.equalsIgnoreCase("resaleList")) {
				displayLayer = "amenitiesList";
			} else {
				displayLayer = "resaleList";
			}

			loadPointsThread();
			break;
		}

		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}

	/**
	 * MapView must receive each fragment lifecycle callback; these overrides forward start,
	 * resume, pause, stop, low memory, destroy and state saving.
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
		// Location updates are removed before the map is destroyed, so the callback stops reaching
		// a torn-down MapView.
		if (locationEngine != null)
			locationEngine.removeLocationUpdates(callback);
		mapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Any displayLayer other than resaleList or marketList, including an unexpected one, runs the
	 * amenities search.
	 */
	public void retrievePOIs() {
		try {

			if (displayLayer.equalsIgnoreCase("resaleList"))
				parseResalePOIs();
			else if (displayLayer.equalsIgnoreCase("marketList"))
				parseMarketPOIs();
			else
				// "amenitiesList" OR Default
				parseAmenities();

		} catch (Exception e) {

			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/**
	 * Does the resale search in three network steps. It converts the stored position to SVY21,
	 * searches blocks within 200 around that point, and requests a transaction summary for each
	 * postal code found. Each block found therefore costs one extra request, made in sequence on
	 * the background thread.
	 */
	public void conversionMethod() {

		String gp4326_query = "https://developers.onemap.sg/commonapi/convert/4326to3414?latitude="
				+ SwipeFragmentTabs.lat + "&longitude=" + SwipeFragmentTabs.lng;
		DefaultHttpClient gp4326_client = new DefaultHttpClient();
		HttpGet gp4326_request = new HttpGet(gp4326_query);
		HttpResponse gp4326_response = null;
		InputStream gp4326_content = null, gp4326_poi_content = null, gp4326_poi_trans_content = null;
		InputStreamReader gp4326_inputreader = null;
		BufferedReader gp4326_buffreader = null;
		try 
		{
			gp4326_response = gp4326_client.execute(gp4326_request);
			HttpEntity gp4326_entity = gp4326_response.getEntity();
			gp4326_content = gp4326_entity.getContent();
			gp4326_inputreader = new InputStreamReader(gp4326_content);
			gp4326_buffreader = new BufferedReader(gp4326_inputreader);
			StringBuilder text = new StringBuilder();
					
			// Reads the whole response one character at a time until end of stream.
			while (true) {
			    int ch = gp4326_buffreader.read();
			    if (ch == -1)
			        break;
			    text.append((char) ch);
			}
					
			String gp4326_str_json_response = text.toString();
			// The response is cut apart by position, not parsed as JSON. After the wrapper text is
			// stripped, the first comma-separated part yields svy21X and the second yields
			// svy21Y, each taken from after its first colon. For example,
			// {"k1":100.5,"k2":200.25} gives svy21X 100.5 and svy21Y 200.25. Any other comma or
			// colon layout makes the split or the parse throw, and the outer catch then ends the
			// search.
			String gp4326_str_json_response_mod = gp4326_str_json_response
					.replace("polr(", "").replace("])", "]");
					
			String xPart = gp4326_str_json_response_mod.split(",")[0];
			String yPart = gp4326_str_json_response_mod.split(",")[1];	
					
			String latitude = xPart.split(":")[0];
					
			String xText = xPart.split(":")[1];
			double svy21X = Double.parseDouble(xText);
			latValue = svy21X;
		
			String yText = yPart.split(":")[1].replace("}","");
			double svy21Y = Double.parseDouble(yText);	
			lngValue = svy21Y;
	
			try{
				// svy21X and svy21Y are the converted position, sent with inCoordType=SVY21, so
				// this search depends on the conversion call above having succeeded.
				gp4326_poi_content = NewFunctionXML.loadXmlFromNetwork(getString(R.string.resale_poi_list) + svy21X + "&coordY="
					    + svy21Y + "&inCoordType=SVY21"
					    + "&outPOIType=BLDGGL&bldgStat=A&actUsgClass=1"
					    + "&radius=200&tenure=S&outGetLatLong=1");
	
				XmlPullParser xpp = NewFunctionXML.parse(gp4326_poi_content);
	
				try {
				
					// The list is replaced before parsing, so a parse that fails early leaves it
					// empty and onPostExecute shows the no-results message.
					poiList = new ArrayList<>();
					if(xpp != null){
					xpp.getEventType();
	
					int event;
	
					POI poi = null;
					String text2 = "";
					event = xpp.getEventType();
	
					// TEXT events record the latest text, and each END_TAG applies that text by
					// tag name. XCoordinate goes to Y and YCoordinate to X, keeping the same X and
					// Y roles as the other parsers.
					while (event != XmlPullParser.END_DOCUMENT) 
					{
						String name = xpp.getName();
						switch (event) {
							case XmlPullParser.START_TAG:
								if (name.equalsIgnoreCase("POI")) 
								{
									poi = new POI();
								}
								break;
							case XmlPullParser.TEXT:
								text2 = xpp.getText();
								break;
							case XmlPullParser.END_TAG:
								if (poi != null) 
								{
									if (name.equalsIgnoreCase("XCoordinate")) 
									{
										poi.setY(Double.parseDouble(text2));
									} else if (name.equalsIgnoreCase("YCoordinate")) 
									{
										poi.setX(Double.parseDouble(text2));
									}
									
									if(name.equalsIgnoreCase("Longitude")){
										poi.setLongitudeValue(Double.parseDouble(text2));
									} else if(name.equalsIgnoreCase("Latitude")){
										poi.setLatitudeValue(Double.parseDouble(text2));
									} else if (name.equalsIgnoreCase("POIPostCde")) // POIPostCode
									{
										poi.setPoiName(text2);
										
										// Only the latest summary stream is held, so the previous
										// one is closed before the next request.
										if (gp4326_poi_trans_content != null)
											gp4326_poi_trans_content.close();
										gp4326_poi_trans_content = NewFunctionXML.loadXmlFromNetwork(getString(R.string.resale_transaction_summary) + "postal=" + poi.getPoiName());
	
										XmlPullParser xpp2 = NewFunctionXML.parse(gp4326_poi_trans_content);
	
										int event2;
	
										String txt = "";
	
										// In the summary, only the closing numTranTotal tag
										// matters. If it is absent, the block keeps whatever
										// transaction count POI starts with.
										event2 = xpp2.getEventType();
	
										while (event2 != XmlPullParser.END_DOCUMENT) 
										{
											String name2 = xpp2.getName();
											
											switch (event2) {
												case XmlPullParser.START_TAG:
												{
													if (name2.equalsIgnoreCase("POI")) 
													{
														
													}
												}
												break;
												case XmlPullParser.TEXT:
													txt = xpp2.getText();
												break;
												case XmlPullParser.END_TAG: {
													if (name2.equalsIgnoreCase("numTranTotal")) {
														// Text that is not an integer throws. The catch-all
														// below ends the block search, while blocks already
														// added stay in poiList.
														poi.setTransNum(Integer.parseInt(txt));
													}
												}
												break;
											}
											
											event2 = xpp2.next();
										}
										
									} 
									
									else if (name.equalsIgnoreCase("POIBlk")) // POINumber
									{
										poi.setPoiNumber(text2);
									} else if (name.equalsIgnoreCase("POIStreet")) {
										poi.setPoiAddress(text2);
									} else if (name.equalsIgnoreCase("Distance")) {
										// The resale distance comes from the server as an integer,
										// unlike the market distance, which is computed on the
										// device.
										poi.setDistance(Integer.parseInt(text2));
									}
					
									else if (name.equalsIgnoreCase("POI")) {
										// A block joins the list only at its closing POI tag,
										// after all its fields and its transaction count are set.
										poiList.add(poi);
	
									}
								}
	
								break;
	
							case XmlPullParser.START_DOCUMENT:
								break;
								
							default:
								break;
						}
					
						event = xpp.next();
					}
					}
					
				} catch (XmlPullParserException e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			}
			} catch (IOException e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			} catch (Exception e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

			} finally {
				try 
				{
					if(gp4326_poi_content != null)
					{
						gp4326_poi_content.close();
					}
					
					if (gp4326_content != null)
						gp4326_content.close();
					
					if (gp4326_poi_trans_content != null)
						gp4326_poi_trans_content.close();
					
					gp4326_buffreader.close();
					gp4326_inputreader.close();
					
				} catch (Exception e) {
					e.getMessage();
				}
			} 
		
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

		} finally {
			try 
			{
				if (gp4326_content != null)
					gp4326_content.close();
				
				if (gp4326_poi_content != null)
					gp4326_poi_content.close();
				
				if (gp4326_poi_trans_content != null)
					gp4326_poi_trans_content.close();
				
				if(gp4326_buffreader != null)
					gp4326_buffreader.close();
				
				if(gp4326_inputreader != null)
					gp4326_inputreader.close();
				
				// The outer cleanup also shuts down the HTTP client's connection manager, which
				// the inner one does not.
				gp4326_client.getConnectionManager().shutdown();
				
			} catch (Exception e) {
				e.getMessage();
			}
		} 

	}

	public void parseResalePOIs() {

		conversionMethod();
	}

	/**
	 * Fetches market rental blocks within radius 200 of the stored position for the last twelve
	 * months. For month M of year Y, fromDate is Y-1 followed by two-digit M, and toDate is Y
	 * followed by M. The distance to each record is computed locally rather than read from the
	 * response.
	 */
	public void parseMarketPOIs() 
	{
		InputStream marketContent = null;
		try 
		{
			XmlPullParser xpp = null;

			int event;

			POI poi = null;
			String text = "";

			DateFormat dateFormatMonth = new SimpleDateFormat("yyyyMM");
			DateFormat dateFormatNoYear = new SimpleDateFormat("MM");
			Date date = Calendar.getInstance().getTime();
			Calendar cal=Calendar.getInstance();
			String noYear = dateFormatNoYear.format(date);
			cal.add(Calendar.YEAR, -1);
			String fromDate = String.valueOf(cal.get(Calendar.YEAR)) + noYear;
			String toDate = dateFormatMonth.format(date);
			
			marketContent = NewFunctionXML.loadXmlFromNetwork(getString(
					R.string.market_poi_list)
					+ "latitude=" + SwipeFragmentTabs.lat + "&longitude=" + SwipeFragmentTabs.lng
					+ "&radius=200" + "&fromDate=" + fromDate + "&toDate=" + toDate +"");
			xpp = NewFunctionXML.parse(marketContent);
			
				
			poiList = new ArrayList<>();
			event = xpp.getEventType();
			
			double latitudeVal = 0.0;
			double longitudeVal = 0.0;
			
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				String name = xpp.getName();
				
				
				switch (event) {
					case XmlPullParser.START_TAG:
						if (name.equalsIgnoreCase("Dataset")) 
						{
							// Coordinates are reset at each new Dataset, so a record lacking
							// latitude or longitude gets 0.0 instead of the previous record's
							// value.
							poi = new POI();
							
							latitudeVal = 0.0;
							longitudeVal = 0.0;
						}
	
						break;
					case XmlPullParser.TEXT:
						text = xpp.getText();
	
						break;
					case XmlPullParser.END_TAG:
						if (poi != null) 
						{
							if (name.equalsIgnoreCase("xcoordinate")) {
								poi.setY(Double.parseDouble(text));
							} else if (name.equalsIgnoreCase("ycoordinate")) {
								poi.setX(Double.parseDouble(text));
	
							} else if (name.equalsIgnoreCase("postalCode")) // POIPostCode
							{
								poi.setPoiName(text);
							} else if (name.equalsIgnoreCase("streetName")) {
								poi.setPoiAddress(text);
							} else if (name.equalsIgnoreCase("blockNo")) // POINumber
							{
								poi.setPoiNumber(text);
							} else if (name.equalsIgnoreCase("noOfTransaction")) {
								poi.setTransNum(Integer.parseInt(text));
							}
							else if(name.equalsIgnoreCase("latitude"))
							{
								latitudeVal = Double.parseDouble(text);
								poi.setLatitudeValue(Double.parseDouble(text));
							}
							else if(name.equalsIgnoreCase("longitude")){
								longitudeVal = Double.parseDouble(text);
								poi.setLongitudeValue(Double.parseDouble(text));
							}
							
							
										
							else if (name.equalsIgnoreCase("Dataset")) 
							{
									
									// The distance runs from the stored position to this record's
									// latitude and longitude, taken when its closing Dataset tag
									// is reached.
									poi.setMarketDistance(DistanceManager.getWholeDistance(SwipeFragmentTabs.lat, SwipeFragmentTabs.lng, latitudeVal, longitudeVal, "K"));

									poiList.add(poi);																	
							}
						}
				}
				event = xpp.next();
			}
			
		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} finally {
			try {
				if (marketContent != null)
					marketContent.close();
			} catch (IOException e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			}
		}

	}

	/**
	 * Searches amenities within radius 200 of the stored position. Longitude is sent as coordX and
	 * latitude as coordY, with LL84 in and out, restricted to the listed POI types.
	 */
	public void parseAmenities() {
		InputStream content = null;
		XmlPullParser xpp = null;
		try {
			content = NewFunctionXML.loadXmlFromNetwork(getString(R.string.resale_amenities_list)
					+ SwipeFragmentTabs.lng + "&coordY=" + SwipeFragmentTabs.lat + "&inCoordType=LL84"
					+ "&outPOIType=CHILDC;CC;KINDER;PMKT;MRT" + "&radius=200"
					+ "&outCoordType=LL84");

			xpp = NewFunctionXML.parse(content);

			
			poiList = new ArrayList<POI>();
			int event = 0;

			POI poi = null;
			String text = "";
			if(xpp != null){
			event = xpp.getEventType();
			}
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				String name = xpp.getName();
				switch (event) {
					case XmlPullParser.START_TAG:
						if (name.equalsIgnoreCase("POI")) {
							poi = new POI();
						}
	
						break;
					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;
					case XmlPullParser.END_TAG:
						if (poi != null) 
						{
							// Amenity coordinates fill both the X and Y fields and the latitude
							// and longitude values used to place the features.
							if (name.equalsIgnoreCase("Latitude")) {
								poi.setX(Double.parseDouble(text));
								poi.setLatitudeValue(Double.parseDouble(text));
							} else if (name.equalsIgnoreCase("Longitude")) {
								poi.setY(Double.parseDouble(text));
								poi.setLongitudeValue(Double.parseDouble(text));
	
							} else if (name.equalsIgnoreCase("POIName")) {
								poi.setPoiName(text);
							} else if (name.equalsIgnoreCase("POIAddress")) {
								poi.setPoiAddress(text);
							} else if (name.equalsIgnoreCase("POIType")) {
								poi.setPoiType(text);
							} else if (name.equalsIgnoreCase("Distance")) {
								poi.setDistance(Integer.parseInt(text));
							} else if (name.equalsIgnoreCase("POINumber")) {
								poi.setPoiNumber(text);
							}
	
							// skip schools and entries without name or address
							else if (name.equalsIgnoreCase("POI")) {
								// An amenity is kept only if its type is not SCH and both its name
								// and address are non-empty.
								if (poi != null && !poi.getPoiType().equalsIgnoreCase("SCH")
										&& !poi.getPoiName().equalsIgnoreCase("")
										&& !poi.getPoiAddress()
										.equalsIgnoreCase("")) {
	
									poiList.add(poi);
								}
							}
	
						}
	
						break;
	
					case XmlPullParser.START_DOCUMENT:
						
						break;
						
					default:
						break;
				}
				
				event = xpp.next();
			}
	
		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} finally {
			try {
				if (content != null)
					content.close();
			} catch (IOException e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			}
		}

	}

	/**
	 * Shows an indeterminate dialog that the user cannot dismiss, with its message set in a custom
	 * font over the whole text.
	 */
	public void showLoading() {

		SpannableString ss = new SpannableString(
				"Please wait while we load the information.");
		ss.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"),
				0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		progress = ProgressDialog.show(new ContextThemeWrapper(getActivity(),
				R.style.Theme_AppCompat_Light_Dialog), "", ss, true, false,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							// The field is cleared before interrupting, so a second cancel finds
							// null and does not interrupt the same thread again.
							if (loadLocationThread != null) {
								Thread tmpLoadLocationThread = loadLocationThread;
								loadLocationThread = null;
								tmpLoadLocationThread.interrupt();
							}
						} catch (Exception e) {

							LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
						}

					}
				});
	}

	/**
	 * Does nothing when showLoading has not run, so it can be called on every search result.
	 */
	public void dismissLoading() {
		if (progress != null) {
			progress.dismiss();
		}
	}

}
