/*
 * Shows a map fragment with a tiled base layer and a graphics layer of points of interest near the
 * device, chosen by the static displayLayer ("resaleList", "marketList", or anything else for
 * amenities). Once the map reports INITIALIZED, or the locate button is pressed, initGPSQuery
 * starts location display, and the first fix it receives calls loadPointsThread. AsyncLocalSearch
 * then fetches and parses XML through retrievePOIs on a background thread, sorts poiList by
 * distance and adds one graphic per POI. onPostExecute fills the callout with the nearest POI and
 * frames the map around it. Tapping a graphic rebuilds the callout from that graphic's attributes
 * through updateContent and zoomToCenterLocation.
 */
package com.example.resale.activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.runtime.ArcGISRuntime;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.resale.model.POI;
import com.example.util.DistanceManager;
import com.example.util.FunctionXML;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;

import hdb.android.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OneMapTabActivity extends Fragment {
	/**
	 * Static, so every instance shares the map view assigned in onViewCreated, and the listeners
	 * and lifecycle methods below act on it.
	 */
	public static MapView mapView;
	/**
	 * Selects the data source, marker image, callout text and menu: "resaleList" and "marketList"
	 * are matched case-insensitively, and any other value is treated as amenities. The intent
	 * extra "layer" overwrites it, and the map menu item toggles it.
	 */
	public static String displayLayer = "";
	PictureMarkerSymbol symbol;
	/**
	 * Set from the first location fix only while it is still null.
	 */
	public static Location userSelectedLocation;
	/**
	 * Overwritten with every fix that reaches the listener installed by initGPSQuery.
	 */
	public static Location currentLocation;
	/**
	 * Callout obtained from the map view once and reused for every popup; hidden before each new
	 * selection.
	 */
	Callout callout;
	/**
	 * Replaced wholesale by each parse method on the background thread, then read by onPostExecute
	 * on the UI thread.
	 */
	private ArrayList<POI> poiList;
	/**
	 * Popup view handed to the callout; updateContent swaps in a freshly built view on every call.
	 */
	private View content;
	/**
	 * Graphics layer created once in onViewCreated and refilled by each AsyncLocalSearch run.
	 */
	GraphicsLayer graphicsLayer = null;
	/**
	 * Holds the most recently started search; loadPointsThread replaces it on every reload.
	 */
	static AsyncLocalSearch localSearchTask;
	Bundle extras;
	Location location;
	ImageButton switchButton, locateButton;

	/**
	 * Becomes true only after the map view reports INITIALIZED and the first initGPSQuery call has
	 * returned.
	 */
	private boolean isMapLoaded = false;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.one_map_resale, container, false);
		ArcGISRuntime.setClientId("YOUR_CLIENT_ID");
		TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Regular.ttf");
        // Required for onCreateOptionsMenu and onOptionsItemSelected below to be called for this
        // fragment.
        setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Default layer, kept only when the activity intent has no extras; otherwise the "layer"
		// extra replaces it.
		displayLayer = "resaleList";
		Bundle extras = getActivity().getIntent().getExtras();
		this.extras = extras;
		if (extras != null) {
			displayLayer = extras.getString("layer");
		}
		mapView = (MapView) getView().findViewById(R.id.map);
		// Added before graphicsLayer, so the markers draw above the base tiles.
		mapView.addLayer(new ArcGISTiledMapServiceLayer("http://e1.onemap.sg/arcgis/rest/services/SM128/MapServer"));
		callout = mapView.getCallout();

		// The layer is created and added to the map view here once. Each AsyncLocalSearch run
		// refills it.
		graphicsLayer = new GraphicsLayer();
		mapView.addLayer(graphicsLayer);

		// Built once here so updateContent's null check passes from now on; updateContent then
		// replaces it on each call.
		content = createContent();
		poiList = new ArrayList<POI>();
		switchButton = (ImageButton) view.findViewById(R.id.buttonLayers);
		locateButton = (ImageButton) view.findViewById(R.id.buttonLocate);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Extras are read again here, so a "layer" extra overrides any value displayLayer
			// picked up after onViewCreated.
			Bundle extras = getActivity().getIntent().getExtras();
			this.extras = extras;
			if (extras != null) {
				displayLayer = extras.getString("layer");
			}
			// Location tracking waits until this map view reports INITIALIZED, so points are
			// loaded and the extent is set only on a map that is ready.
			mapView.setOnStatusChangedListener(new OnStatusChangedListener() {

				private static final long serialVersionUID = 1L;

				@Override
				public void onStatusChanged(Object source, STATUS status) {
					if (source == mapView && status == STATUS.INITIALIZED) {
						initGPSQuery();
						isMapLoaded = true;
					}
				}
			});

			// Each press runs initGPSQuery again after a 250 ms delay. That installs a new
			// location listener whose locationChanged flag starts false, so the next fix reloads
			// the points.
			locateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Runnable task = new Runnable() {
						final Handler h = new Handler();

						@Override
						public void run() {
							h.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										initGPSQuery();
									} catch (Exception e) {
										LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
									}
								}
							}, 250);
						}
					};
					new Thread(task).start();
				}
			});

			mapView.setOnSingleTapListener(new OnSingleTapListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void onSingleTap(final float x, final float y) {
					try {
						// Any open popup is hidden first, so a tap on empty map just dismisses it.
						if (callout != null) {
							callout.hide();
						}
						// Hit-tests graphics within a 25-pixel tolerance of the tap; only the
						// first ID returned is used.
						int[] graphicsUIDs = graphicsLayer.getGraphicIDs(x, y, 25);
						if (graphicsUIDs != null && graphicsUIDs.length > 0) {
							if (callout != null) {
								callout.hide();
							}
							Graphic graphic = graphicsLayer.getGraphic(graphicsUIDs[0]);
							final String name = (String) graphic.getAttributeValue("name");
							// Missing numeric attributes fall back to 0. Amenity graphics carry no
							// "postal" or "trans", so their postal is null and trans is 0.
							int distance = graphic.getAttributeValue("distance") != null ? (int) graphic
									.getAttributeValue("distance") : 0;
							final String postal = (String) graphic.getAttributeValue("postal");
							final double lat = graphic.getAttributeValue("lat") != null ? (double) graphic
									.getAttributeValue("lat") : 0;
							final double lng = graphic.getAttributeValue("lng") != null ? (double) graphic
									.getAttributeValue("lng") : 0;

							final int trans = graphic.getAttributeValue("trans") != null ? (int) graphic
									.getAttributeValue("trans") : 0;
							// Graphics without a "name" attribute show no popup and cause no zoom.
							if (name != null) {
								updateContent(name, distance, lat, lng, postal, trans);
								// updateContent must run before the zoom, because
								// zoomToCenterLocation shows whatever view content holds at that
								// moment.
								final Point location = (Point) graphic.getGeometry();
								zoomToCenterLocation(location, true);
							}
						}
					} catch (Exception e) {
						LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
						Toast.makeText(getActivity(), "Please wait for the map to load.", Toast.LENGTH_LONG).show();
						Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});

			mapView.setOnPanListener(new OnPanListener() {
				private static final long serialVersionUID = 1L;
				final Location location = new Location("");

				@Override
				public void prePointerUp(float fromx, float fromy, float tox, float toy) {
				}

				@Override
				public void prePointerMove(float fromx, float fromy, float tox, float toy) {
				}

				@Override
				public void postPointerUp(float fromx, float fromy, float tox, float toy) {
					// After each pan ends, the map centre is written into this listener's own
					// Location.
					try {
						Point point;
						// For resaleList the centre stays in the 3414 grid, because it is
						// projected from 3414 to 3414. Other layers project from the map's own
						// reference to 4326, giving degrees.
						if (displayLayer.equalsIgnoreCase("resaleList")) {
							SpatialReference sp = SpatialReference.create(3414);
							point = (Point) GeometryEngine.project(mapView.getCenter(), sp, SpatialReference.create(3414));
						} else {
							SpatialReference sp = SpatialReference.create(4326);
							point = (Point) GeometryEngine.project(mapView.getCenter(), mapView.getSpatialReference(), sp);
						}
						location.setLatitude(point.getY());
						location.setLongitude(point.getX());
					} catch (Exception e) {
						LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
					}
				}

				@Override
				public void postPointerMove(float fromx, float fromy, float tox, float toy) {
				}
			});
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			Toast.makeText(getActivity(), "Please wait for the map to load.", Toast.LENGTH_LONG).show();
		}
	}

	/** method to do zoom to center the location on map. */
	private void zoomToCenterLocation(Point location, boolean isAnimate) {
		// Styles the callout, anchors the current content at the point, then centres the map
		// (animated if requested) and zooms by a factor of 1 about the same point.
		try {
			callout.setStyle(R.xml.callout_style);
			callout.show(location, content);
			mapView.centerAt(location, isAnimate);
			mapView.zoomTo(location, 1);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/**
	 * Builds a horizontal row holding a padded vertical column with a title TextView (id 1, 18 sp)
	 * and a subtitle TextView (id 3, 14 sp), followed by an arrow ImageView (id 2). updateContent
	 * finds the text views by ids 1 and 3, so these ids must stay fixed.
	 */
	public View createContent() {
		LinearLayout parent = new LinearLayout(getActivity());
		parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.HORIZONTAL);
		parent.setId(0);
		LinearLayout details = new LinearLayout(getActivity());
		details.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		details.setOrientation(LinearLayout.VERTICAL);
		details.setPadding(15, 15, 15, 15);
		TextView textView = new TextView(getActivity());
		textView.setId(1);
		textView.setTextColor(getResources().getColor(R.color.white_color));
		textView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
		textView.setTextSize(18);
		details.addView(textView);
		TextView textView2 = new TextView(getActivity());
		textView2.setId(3);
		textView2.setTextColor(getResources().getColor(R.color.white_color));
		textView2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
		textView2.setTextSize(14);
		details.addView(textView2);
		parent.addView(details);
		LinearLayout layoutTab = new LinearLayout(getActivity());
		layoutTab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layoutTab.setOrientation(LinearLayout.VERTICAL);
		layoutTab.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(getActivity());
		imageView.setId(2);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.gray_pointer_arrow));
		layoutTab.addView(imageView);
		parent.addView(layoutTab);
		return parent;
	}

	/** method to update content on popup window of location. */
	public void updateContent(final String title, final double distanceValue, final double lat, final double lng,
			final String postal, int trans) {
		TextView textView = null;
		TextView textView2 = null;
		// Only returns early before onViewCreated has built the first content view.
		if (content == null) {
			return;
		}
		try {
			// A new view replaces the old one, so the previous click listener is dropped with it.
			// The callout shows the new view only when callout.show is next called.
			content = createContent();
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
		textView = (TextView) content.findViewById(1);
		// Long titles are cut: a 25-character title becomes its first 19 characters plus "...", 22
		// characters in all. Titles of up to 20 characters are shown whole.
		if (title.length() > 20) {
			textView.setText(title.substring(0, 19) + "...");
		} else {
			textView.setText(title);
		}
		final DecimalFormat df = new DecimalFormat();
		textView2 = (TextView) content.findViewById(3);
		String text = "";
		// Truncates rather than rounds, so 123.9 is shown as 123.
		final int distance = (int) distanceValue;
		if (displayLayer.equalsIgnoreCase("resaleList") || displayLayer.equalsIgnoreCase("marketList")) {
			// Plural only above 1: trans 3 gives "3 Transactions | 123m away", while 1 or 0 gives
			// the singular form. Amenity layers show only the distance.
			if (trans > 1) {
				text = trans + " Transactions | ";
			} else {
				text = trans + " Transaction | ";
			}
		} else {
			text = "";
		}
		textView2.setText(text + distance + "m away");
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// displayLayer is read when the popup is clicked, not when it was built, so a
				// later layer toggle changes what the click does.
				if (displayLayer.equalsIgnoreCase("resaleList") || displayLayer.equalsIgnoreCase("marketList")) {
					// Opens SampleCirclesDefault with the point's lat/lng, postal, name, truncated
					// distance and current layer as extras.
					Intent intent = new Intent(getActivity(), SampleCirclesDefault.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("lat", lat);
					bundle.putDouble("lng", lng);
					bundle.putString("postal", postal);
					bundle.putString("name", title);
					bundle.putInt("distance", distance);
					bundle.putString("layer", displayLayer);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Amenities have no detail screen; the untruncated title is shown in a dialog
					// under the app name.
					showDialog(getResources().getString(R.string.app_name), title);
				}
			}
		});
	}

	private void showDialog(String title, String message) {
		// Any dialog already shown under the "show_dialog" tag is removed, so at most one such
		// dialog is tracked under that tag.
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		final Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		GenericDialogFragment newFragment = GenericDialogFragment.newInstance(title, message);
		// show() commits its own transaction with the same tag. The removal is committed next, and
		// executePendingTransactions applies both at once.
		newFragment.show(getFragmentManager(), "show_dialog");
		ft.commit();
		getFragmentManager().executePendingTransactions();
	}

	/** method to add and execute GPS Query. */
	public void initGPSQuery() {
		/** Fetching LocationDisplayManager instance. */
		LocationDisplayManager locationDisplayManager = mapView.getLocationDisplayManager();
		// Auto-pan follows the device location; the accuracy circle is turned off.
		locationDisplayManager.setAutoPanMode(LocationDisplayManager.AutoPanMode.LOCATION);
		locationDisplayManager.setAccuracyCircleOn(false);
		locationDisplayManager.setLocationListener(new LocationListener() {
			// Per-listener flag, so only the first fix after each initGPSQuery call triggers a
			// point reload; later fixes only update currentLocation.
			boolean locationChanged = false;

			@Override
			public void onLocationChanged(Location loc) {
				currentLocation = loc;
				if (!locationChanged) {
					if (userSelectedLocation == null) {
						userSelectedLocation = loc;
					}
					// US symbols keep '.' as the decimal separator, so parseDouble accepts the
					// text in any device locale. Four decimals: 1.352083 formats as "1.3521" and
					// parses back to 1.3521.
					final DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
					SwipeFragmentTabs.lat = Double.parseDouble(df.format(currentLocation.getLatitude()));
					SwipeFragmentTabs.lng = Double.parseDouble(df.format(currentLocation.getLongitude()));
					locationChanged = true;
					// Reached once per listener, with SwipeFragmentTabs.lat/lng already set,
					// because every parse method builds its query from those values.
					loadPointsThread();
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
		});
		if (locationDisplayManager != null) {
			locationDisplayManager.start();
		}
	}

	/** Method to load points asynchronously. */
	public void loadPointsThread() {
		if (graphicsLayer != null) {
			// Clears the old markers at once, before the background search refills the layer.
			graphicsLayer.removeAll();
		}
		try {
			// A fresh task each time, since one AsyncTask instance can be executed only once.
			localSearchTask = new AsyncLocalSearch();
			// The single "" argument gives a non-empty parameter array, which doInBackground
			// requires before it loads anything.
			localSearchTask.execute("");
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/** Method to parse xml for resale locations. */
	public void parseResalePOIs() {
		try {
			POI poi = null;
			// Projects the rounded device position from 4326 (degrees) to the 3414 grid. The query
			// sends that grid X and Y with inCoordType=SVY21, and the projected values are also
			// stored in SwipeFragmentTabs.latitude/longitude.
			Point point = (Point) GeometryEngine.project(new Point(SwipeFragmentTabs.lng, SwipeFragmentTabs.lat),
					SpatialReference.create(4326), SpatialReference.create(3414));
			SwipeFragmentTabs.latitude = point.getY();
			SwipeFragmentTabs.longitude = point.getX();
			poiList = new ArrayList<POI>();
			final XmlPullParser xmlParser = NewFunctionXML.parse(NewFunctionXML.loadXmlFromNetwork(
					getString(R.string.resale_poi_list) + point.getX()
					+ "&coordY=" + point.getY()
					+ "&inCoordType=SVY21&outPOIType=BLDGGL&bldgStat=A&actUsgClass=1&radius=200&tenure=S&outGetLatLong=1"));
			int eventType = xmlParser.getEventType();
			String text = "";
			String name = "";
			// Pull-parsing loop: a START_TAG of POI begins a new object, TEXT keeps the latest
			// text, and each END_TAG assigns that text to the field its name matches.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("POI")) {
						poi = new POI();
					}
					break;

				case XmlPullParser.TEXT:
					text = xmlParser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (poi != null) {
						// XCoordinate goes into Y and YCoordinate into X. AsyncLocalSearch later
						// builds Point(getY(), getX()), which puts the XCoordinate value back on
						// the x axis.
						if (name.equalsIgnoreCase("XCoordinate")) {
							poi.setY(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("YCoordinate")) {
							poi.setX(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("POIPostCde")) {
							poi.setPoiName(text);
							name = "";
							// For every POI with a postal code, a second blocking request reads
							// its transaction total, so n POIs cost n + 1 network calls on the
							// background thread.
							final String transactionSummary = getString(R.string.resale_transaction_summary)
									+ "postal=" + poi.getPoiName();
							// Fetch the transaction count for this postal code
							final XmlPullParser xmlParser1 = NewFunctionXML.parse(
									NewFunctionXML.loadXmlFromNetwork(transactionSummary));
							int eventType1 = xmlParser1.getEventType();
							String text2 = "";
							while (eventType1 != XmlPullParser.END_DOCUMENT) {
								name = xmlParser1.getName();
								switch (eventType1) {
								case XmlPullParser.START_TAG:
									name.equalsIgnoreCase("POI");
									break;

								case XmlPullParser.TEXT:
									text2 = xmlParser1.getText();
									break;

								case XmlPullParser.END_TAG:
									// Only numTranTotal is taken from the summary; every other
									// element is skipped.
									if (name.equalsIgnoreCase("numTranTotal")) {
										poi.setTransNum(Integer.parseInt(text2));
									}
									break;
								default:
									break;
								}
							
								eventType1 = xmlParser1.next();
							}
						} else if (name.equalsIgnoreCase("POIBlk")) {
							poi.setPoiNumber(text);
						} else if (name.equalsIgnoreCase("POIStreet")) {
							poi.setPoiAddress(text);
						} else if (name.equalsIgnoreCase("Distance")) {
							poi.setDistance(Integer.parseInt(text));
						} else if (name.equalsIgnoreCase("POI")) {
							// The POI is added when its closing tag arrives, so a document cut off
							// mid-POI leaves that entry out.
							poiList.add(poi);
						}
					}
					break;
				default:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (NumberFormatException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/** Method to parse xml for market transaction locations. */
	public void parseMarketPOIs() {
		try {
			String fromDate, toDate;
			POI poi = null;
			// The date range starts in the current month of the previous year and ends in the
			// current month, both as yyyyMM. For a current month of 03, fromDate is the previous
			// year followed by "03".
			DateFormat formatDate = new SimpleDateFormat("yyyyMM");
			DateFormat monthFormat = new SimpleDateFormat("MM");
			Date date = Calendar.getInstance().getTime();
			Calendar cal = Calendar.getInstance();
			String currentMonth = monthFormat.format(date);
			cal.add(Calendar.YEAR, -1);
			int lastYear = cal.get(Calendar.YEAR);
			fromDate = String.valueOf(lastYear) + currentMonth;
			toDate = formatDate.format(date);
			// Market data is queried with the rounded degree coordinates directly, not the
			// projected grid values.
			final String amenitiesXML = getResources().getString(R.string.market_poi_list) + "latitude="
					+ SwipeFragmentTabs.lat + "&longitude=" + SwipeFragmentTabs.lng
					+ "&radius=200&fromDate=" + fromDate + "&toDate=" + toDate;
			poiList = new ArrayList<POI>();
			final XmlPullParser xmlParser = NewFunctionXML.parse(NewFunctionXML.loadXmlFromNetwork(amenitiesXML));
			String text = "";
			String name = "";
			int eventType = xmlParser.getEventType();
			double latitude = 0.0, longitude = 0.0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("Dataset")) {
						poi = new POI();
						// Reset for each Dataset, so a record without latitude/longitude is
						// measured from 0,0 rather than from the previous record's position.
						latitude = 0.0;
						longitude = 0.0;
					}
					break;

				case XmlPullParser.TEXT:
					text = xmlParser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (poi != null) {
						if (name.equalsIgnoreCase("xcoordinate")) {
							poi.setY(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("ycoordinate")) {
							poi.setX(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("postalCode")) {
							poi.setPoiName(text);
						} else if (name.equalsIgnoreCase("streetName")) {
							poi.setPoiAddress(text);
						} else if (name.equalsIgnoreCase("blockNo")) {
							poi.setPoiNumber(text);
						} else if (name.equalsIgnoreCase("noOfTransaction")) {
							poi.setTransNum(Integer.parseInt(text));
						} else if (name.equalsIgnoreCase("latitude")) {
							latitude = Double.parseDouble(text);
						} else if (name.equalsIgnoreCase("longitude")) {
							longitude = Double.parseDouble(text);
						} else if (name.equalsIgnoreCase("Dataset")) {
							// Distance in "K" units from the device position to this record's own
							// latitude/longitude, computed when the Dataset closes. The comparator
							// sorts marketList by this value.
							poi.setMarketDistance(DistanceManager.getWholeDistance(SwipeFragmentTabs.lat, SwipeFragmentTabs.lng, latitude,
									longitude, "K"));
							poiList.add(poi);
						}
					}
					break;
				default:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/** Method to parse xml for nearby amenities. */
	public void parseAmenities() {
		try {
			// Amenities are queried with inCoordType=LL84 and the rounded degree coordinates, for
			// the listed POI types within radius 200.
			final String amenitiesXML = getResources().getString(R.string.resale_amenities_list)
					+ SwipeFragmentTabs.lng + "&coordY=" + SwipeFragmentTabs.lat
					+ "&inCoordType=LL84&outPOIType=CHILDC;CC;KINDER;PMKT;MRT&radius=200";
			poiList = new ArrayList<POI>();
			final XmlPullParser xmlParser = NewFunctionXML.parse(NewFunctionXML.loadXmlFromNetwork(amenitiesXML));
			String text = "";
			String name = "";
			POI poi = null;
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("POI"))
						poi = new POI();
					break;

				case XmlPullParser.TEXT:
					text = xmlParser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (poi != null) {
						if (name.equalsIgnoreCase("Latitude")) {
							// Latitude goes into X and Longitude into Y, matching the getX-as-lat
							// and getY-as-lng layout the graphics attributes rely on.
							poi.setX(Double.parseDouble(text));
						} else if (name.equalsIgnoreCase("Longitude")) {
							poi.setY(Double.parseDouble(text));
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
						} else if (name.equalsIgnoreCase("POI")) {
							// Drops POIs of type SCH and any POI with an empty name or empty
							// address.
							if (!poi.getPoiType().equalsIgnoreCase("SCH")
									&& !poi.getPoiName().equalsIgnoreCase("")
									&& !poi.getPoiAddress().equalsIgnoreCase("")) {
								poiList.add(poi);
							}
						}
					}
					break;
				default:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/** Method to retrieve the list of POIs. */
	public void retrievePOIs() {
		try {
			// Dispatches on displayLayer; any value other than the two list names loads amenities.
			if (displayLayer.equalsIgnoreCase("resaleList")) {
				parseResalePOIs();
			} else if (displayLayer.equalsIgnoreCase("marketList")) {
				parseMarketPOIs();
			} else {
				parseAmenities();
			}
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/** Method to parse XML response. */
	public void parseXML(XmlPullParser xmlParser) {
		// Parses documents made of Resale elements: START_DOCUMENT starts a new list, and nextText
		// reads each child element's text directly. Each POI gets a distance from the device
		// position once its Resale tag closes.
		try {
			int eventType = xmlParser.getEventType();
			String name = "";

			POI poi = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					poiList = new ArrayList<POI>();
					break;

				case XmlPullParser.START_TAG:
					name = xmlParser.getName();
					if (name.equalsIgnoreCase("Resale")) {
						poi = new POI();
					} else if (poi != null) {
						if (name.equalsIgnoreCase("lon")) {
							poi.setY(Double.parseDouble(xmlParser.nextText()));
						} else if (name.equalsIgnoreCase("lat")) {
							poi.setX(Double.parseDouble(xmlParser.nextText()));
						} else if (name.equalsIgnoreCase("postal")) {
							poi.setPoiName(xmlParser.nextText());
						} else if (name.equalsIgnoreCase("blk")) {
							poi.setPoiNumber(xmlParser.nextText());
						} else if (name.equalsIgnoreCase("street")) {
							poi.setPoiAddress(xmlParser.nextText());
						}
					}
					break;

				case XmlPullParser.END_TAG:
					name = xmlParser.getName();
					if (name.equalsIgnoreCase("Resale") && poi != null) {
						// Both coordinates are rounded to four decimals before the distance call,
						// e.g. 103.819836 becomes 103.8198.
						final DecimalFormat df = new DecimalFormat("#.0000");
						poi.setDistance(DistanceManager.getDistanceInt(SwipeFragmentTabs.lat, SwipeFragmentTabs.lng, Double.valueOf(df.format(poi.getX())),
								Double.valueOf(df.format(poi.getY())), "K"));
						poiList.add(poi);
					}
					break;
				default:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/** Async task to load POIs from an XML source. */
	private class AsyncClass extends AsyncTask<String, ArrayList<POI>, ArrayList<POI>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<POI> doInBackground(String... postcode) {
			try {
				poiList = new ArrayList<POI>();
				final Document doc = FunctionXML.XMLfromString(FunctionXML.getXML(postcode[0]));
				if (doc != null) {
					final NodeList nl = doc.getElementsByTagName("POI");
					if (nl.getLength() > 0) {
						for (int i = 0; i < nl.getLength(); i++) {
							final Element e = (Element) nl.item(i);
							final POI poi = new POI();
							final DecimalFormat df = new DecimalFormat("#.0000");
							if (e != null) {
								poi.setX(Double.parseDouble(FunctionXML.getValue(e, "Latitude")));
								poi.setY(Double.parseDouble(FunctionXML.getValue(e, "Longitude")));
								poi.setPoiName(FunctionXML.getValue(e, "POIName"));
								poi.setPoiAddress(FunctionXML.getValue(e, "POIAddress"));
								poi.setPoiType(FunctionXML.getValue(e, "POIType"));
								poi.setDistance(DistanceManager.getDistanceInt(Double.valueOf(df.format(SwipeFragmentTabs.lat)),
										Double.valueOf(df.format(SwipeFragmentTabs.lng)), Double.valueOf(df.format(poi.getX())),
										Double.valueOf(df.format(poi.getY())), "K"));
								poi.setPoiNumber(FunctionXML.getValue(e, "POINumber"));
							}
							if (!poi.getPoiName().equalsIgnoreCase("") && !poi.getPoiAddress().equalsIgnoreCase("")) {
								poiList.add(poi);
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			}
			return poiList;
		}
	}

	/** Async task that loads the POIs and draws them on the map. */
	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {
		/**
		 * Written on the background thread, then read in onPostExecute as the nearest POI's
		 * position.
		 */
		Point center = null;
		@Override
		protected void onPostExecute(Void result) {
			if (callout != null) {
				callout.hide();
			}
			// An empty result leaves the callout hidden and the extent unchanged.
			if (poiList.size() != 0) {
				if (displayLayer.equalsIgnoreCase("resaleList")) {
					// Index 0 is the nearest POI after the sort. Resale and market popups use
					// "block street" as the title, while amenities use the POI name.
					updateContent(poiList.get(0).getPoiNumber().trim() + " " + poiList.get(0).getPoiAddress().trim(), poiList.get(0).getDistance(), poiList.get(0).getX(),
							poiList.get(0).getY(), poiList.get(0).getPoiName(), poiList.get(0).getTransNum());
				} else if (displayLayer.equalsIgnoreCase("marketList")) {
					updateContent(poiList.get(0).getPoiNumber().trim() + " " + poiList.get(0).getPoiAddress().trim(),
							poiList.get(0).getMarketDistance(), poiList.get(0).getX(), poiList.get(0).getY(),
							poiList.get(0).getPoiName(), poiList.get(0).getTransNum());
				} else {
					updateContent(poiList.get(0).getPoiName().trim(), poiList.get(0).getDistance(), poiList.get(0).getX(),
							poiList.get(0).getY(), poiList.get(0).getPoiName(), poiList.get(0).getTransNum());
				}
				if (center != null) {
					zoomToCenterLocation(center, true);
				}
				// Current Location of the Device.

				final Point dlocation = (Point) GeometryEngine.project(
						new Point(SwipeFragmentTabs.lng, SwipeFragmentTabs.lat),
						SpatialReference.create(4326), SpatialReference.create(3414));
				final SpatialReference sr = SpatialReference.create(3414);
				final Unit mapUnit = sr.getUnit();
				// A 0.25-unit span in unit 9035, converted into the 3414 grid's unit, sets both
				// the width and height of the extent around the nearest POI.
				double zoomFactor = 0.25;
				// Size of the visible extent around the nearest POI
				final double zoomWidth = Unit.convertUnits(zoomFactor, Unit.create(9035),
						mapUnit);
				// The extent is centred on center and replaces the zoom applied just above.
				final Envelope extent = new Envelope(center, zoomWidth,
						zoomWidth);
				mapView.setExtent(extent);
			}
		}

		@Override
		protected Void doInBackground(String... param) {
			if (graphicsLayer != null) {
				graphicsLayer.removeAll();
			}
			// Reset to an empty point, so a run that finds no POIs does not carry over the
			// previous run's centre.
			center = new Point();
			if (param == null || param.length == 0) {
				return null;
			} else {
				if (isCancelled()) {
					return null;
				}
				
				PictureMarkerSymbol symboltemp;
				if (displayLayer.equalsIgnoreCase("resaleList") || displayLayer.equalsIgnoreCase("marketList")) {
					symboltemp = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.new_hdb_flat_nodpi));
				}else{
					symboltemp = new PictureMarkerSymbol(getResources().getDrawable(R.drawable.pointer_marker_nodpi));	
				}
				// Runs the network fetch and parsing here, off the UI thread.
				retrievePOIs();
				// Sorting ascending by distance (getMarketDistance() for marketList, getDistance()
				// otherwise) puts the nearest POI at index 0.
				// onPostExecute shows that POI in the callout, and the loop below uses it as the
				// map center.
				Collections.sort(poiList, new Comparator<POI>() {
					@Override
					public int compare(POI first, POI second) {
						if (displayLayer.equalsIgnoreCase("marketList")) {
							return Double.compare(first.getMarketDistance().doubleValue(),
									second.getMarketDistance().doubleValue());
						}
						// Ascending order: distances 150, 40 and 90 sort as 40, 90, 150.
						return Integer.valueOf(first.getDistance()).compareTo(
								second.getDistance());
					}
				});
				if (!poiList.isEmpty()) {
					for (int i = 0; i < poiList.size(); i++) {
						// A cancelled task stops adding markers but keeps those already added.
						if (isCancelled()) {
							break;
						}
						final double x = poiList.get(i).getX();
						final double y = poiList.get(i).getY();
						final HashMap<String, Object> attributes = new HashMap<String, Object>();
						// "lat" holds getX and "lng" holds getY, and onSingleTap passes them on to
						// updateContent under those meanings.
						attributes.put("lat", poiList.get(i).getX());
						attributes.put("lng", poiList.get(i).getY());
						Point point1, pcenter;
						if (displayLayer.equalsIgnoreCase("resaleList")) {
							// Point(y, x) puts getY on the x axis and getX on the y axis, the
							// reverse of how the POI stores them.
							point1 = new Point(y, x);
							attributes.put("distance", poiList.get(i).getDistance());
							attributes.put("postal", poiList.get(i).getPoiName());
							// Shortens street names, e.g. "12 LORONG ABC" becomes "12 LOR ABC".
							// Only resale and market graphics get postal and trans.
							attributes.put("name", (poiList.get(i).getPoiNumber() + " " + poiList.get(i).getPoiAddress()).replace("LORONG", "LOR"));
							attributes.put("trans", poiList.get(i).getTransNum());
							pcenter = (Point) GeometryEngine.project(point1, SpatialReference.create(3414),
									SpatialReference.create(3414));
						} else if (displayLayer.equalsIgnoreCase("marketList")) {
							point1 = new Point(y, x);
							attributes.put("postal", poiList.get(i).getPoiName());
							attributes.put("name", (poiList.get(i).getPoiNumber() + " " + poiList.get(i).getPoiAddress()).replace("LORONG", "LOR"));
							attributes.put("trans", poiList.get(i).getTransNum());
							// Market distances are stored as int so onSingleTap's int cast works
							// for every layer.
							attributes.put("distance", poiList.get(i).getMarketDistance().intValue());
							pcenter = (Point) GeometryEngine.project(point1, SpatialReference.create(3414),
									SpatialReference.create(3414));
						} else {
							point1 = new Point(y, x);
							attributes.put("distance", poiList.get(i).getDistance());
							attributes.put("name", poiList.get(i).getPoiName());
							pcenter = (Point) GeometryEngine.project(point1, SpatialReference.create(3414),
									SpatialReference.create(3414));
						}
						Graphic graphic = new Graphic(pcenter, symboltemp, attributes);
						graphicsLayer.addGraphic(graphic);
						// Because the list is sorted, the first marker is the nearest POI and
						// becomes the centre used by onPostExecute.
						if (i == 0) {
							center = pcenter;
						}
					}
				}
				return null;
			}
		}
	}

	/** overridden onPause method. */
	@Override
	public void onPause() {
		super.onPause();
		// Pauses and resumes the shared map view in step with the fragment lifecycle.
		mapView.pause();
	}

	/** overridden onResume method. */
	@Override
	public void onResume() {
		super.onResume();
		mapView.unpause();
	}

	public boolean isMapLoaded() {
		return isMapLoaded;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The market layer gets no menu. Other layers inflate swapmenu and show only the map-swap
		// item.
		if(!displayLayer.equalsIgnoreCase("marketList")){
			inflater.inflate(R.menu.swapmenu, menu);
			MenuItem shareItemList = menu.findItem(R.id.swapButtonList);
			shareItemList.setVisible(false);
			MenuItem shareItemMap = menu.findItem(R.id.swapButtonMap);
			shareItemMap.setVisible(true);
			MenuItem shareItemCam = menu.findItem(R.id.swapButtonCam);
			shareItemCam.setVisible(false);
		}
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.swapButtonMap:
			// Toggles between the resale and amenities layers; any value other than "resaleList"
			// switches to resale. The markers are then reloaded for the new layer.
			if(displayLayer.equalsIgnoreCase("resaleList")){
				displayLayer = "amenitiesList";
			}else {
				displayLayer = "resaleList";
			}
			loadPointsThread();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
