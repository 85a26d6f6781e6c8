/*
 * Fetches places near a location and shows them as a list inside a swipe-refresh wrapper, in one
 * of three modes held in the static displayLayer. In "resaleList" mode the coordinates are first
 * converted by one request, then a building list is fetched and each building's transaction count
 * comes from a further request per postal code. "marketList" mode fetches datasets from the past
 * year, and "amenitiesList" mode fetches amenities that an AsyncClass groups by type into a
 * sectioned adapter. AsyncLocalSearch runs retrievePOIs off the main thread to fill the shared
 * poiList, then shows the first 11 entries, and AsyncUpdateDataTask appends later pages as the
 * list is scrolled to its end. The resale and market requests use SwipeFragmentTabs.lat/lng as the
 * origin, or MainActivityResale.userSelectedLocation when both are 0.0.
 */
package com.example.resale.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.resale.MainActivityResale;
import com.example.resale.adapter.CustomAdapter;
import com.example.resale.adapter.RecentlyUsedAdapter;
import com.example.resale.model.POI;
import com.example.util.DistanceManager;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;
import com.example.util.UtilityFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecentTabActivity extends ListFragment {
	/**
	 * Dialog created by showLoading; dismissLoading and the task callbacks close it through this
	 * reference.
	 */
	private ProgressDialog progress;
	/**
	 * Converted coordinates written by parseResalePOIs from the conversion reply and appended to
	 * the resale list request.
	 */
	double svy21X = 0.0, svy21Y = 0.0;
	/**
	 * Static, so the mode is shared by every instance; onViewCreated resets it, the intent's
	 * "layer" extra overrides it, and the options menu toggles it.
	 */
	public static String displayLayer = "resaleList";

	/**
	 * Full result of the latest load, rebuilt by each parse; it is written on a background thread
	 * and read later in onPostExecute and in the scroll listener.
	 */
	private ArrayList<POI> poiList;
	static AsyncLocalSearch asyncLocalSearch;
	private CustomAdapter mAdapter;

	/**
	 * Set when a page fetch starts and cleared by displayList once rows are added, so scroll
	 * events that arrive during a fetch do not start another one.
	 */
	private boolean loadingMore = false;
	/**
	 * Page size: 11 by default, lowered to poiList.size() when fewer entries arrive;
	 * AsyncUpdateDataTask reuses this value as the size of later pages.
	 */
	int limit = 11;
	/**
	 * Rows handed to RecentlyUsedAdapter; it is replaced before each load so that a reload does
	 * not append to the previous rows.
	 */
	private ArrayList<POI> shownPois = new ArrayList<POI>();
	ArrayList<POI> newList = new ArrayList<POI>();
	/**
	 * Last answer given by canChildScrollUp.
	 */
	boolean canScroll;

	/**
	 * Copied from SwipeFragmentTabs in onCreateView.
	 */
	public static double lat, lng;
	public static Location currentLocation, userSelectedLocation;
	/**
	 * Interrupted and cleared by the loading dialog's cancel listener when it is set.
	 */
	Thread loadLocationThread;

	UtilityFunctions util = new UtilityFunctions();
	String noInternet = "";
	String noInternetText = "";

	ImageButton switchButton;
	ImageButton refreshButton;

	FirebaseAnalytics mFirebaseAnalytics;
	Bundle params;
	Bundle extras;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Regular.ttf");

		lat = SwipeFragmentTabs.lat;
		lng = SwipeFragmentTabs.lng;

		View listLayout = inflater.inflate(R.layout.list_resale, container, false);
		// The swipe layout takes its context from container, so container must be non-null when
		// this view is built.
		mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
		canScroll = false;
		shownPois = new ArrayList<POI>();
        mSwipeRefreshLayout.addView(listLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new LayoutParams(
        		LayoutParams.MATCH_PARENT, 
        		LayoutParams.MATCH_PARENT));
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        return mSwipeRefreshLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		switchButton = (ImageButton) view.findViewById(R.id.buttonLayers);
		refreshButton = (ImageButton) view.findViewById(R.id.buttonRefresh);
		displayLayer = "resaleList";
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		params = new Bundle();


		// When the hosting activity's intent has extras, its "layer" value replaces the default
		// mode set just above.
		extras = getActivity().getIntent().getExtras();
		if(extras!=null){
			displayLayer = extras.getString("layer");
		}


		// A screen-view event is logged only for the resale and market modes; the amenities mode
		// logs nothing here.
		if(displayLayer.equalsIgnoreCase("resaleList")){
			params = new Bundle();
			params.putString("screenName", "Resale Flat Prices - Nearby Transactions - List");
			params.putString("environment", CommonData.site_environment);
			params.putString("gtm_container_id_version", CommonData.GTM_ID);
			mFirebaseAnalytics.logEvent("screenView", params);
		}else if(displayLayer.equalsIgnoreCase("marketList")){
			params = new Bundle();
			params.putString("screenName", "Market Rental Rates - Nearby Transactions - List");
			params.putString("environment", CommonData.site_environment);
			params.putString("gtm_container_id_version", CommonData.GTM_ID);
			mFirebaseAnalytics.logEvent("screenView", params);
		}

		ImageButton carparkmap = (ImageButton) view.findViewById(R.id.carparkmap);
		// The map shortcut in the shared layout is hidden in this list view.
		carparkmap.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new CustomAdapter(getActivity());
		util = new UtilityFunctions();

		noInternet = getResources().getString(R.string.no_internet);
		noInternetText = getResources().getString(R.string.no_internet_text);
		// A pull gesture only stops the spinner; reloading is done through the refresh button.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
                setRefreshing(false);
			}		
		});



		// The first load starts here, after the adapter and the strings have been set up.
		loadPointsThread();


		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shownPois = new ArrayList<POI>();
				loadPointsThread();
			}

		});

	}

	/**
	 * A fresh AsyncLocalSearch is created on each call because an AsyncTask instance can be
	 * executed only once; both lists are cleared first so the new results replace the old ones.
	 */
	public void loadPointsThread() {
		
		try {
			poiList = new ArrayList<POI>();
			shownPois = new ArrayList<POI>();

			asyncLocalSearch = new AsyncLocalSearch();
			asyncLocalSearch.execute("");
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Amenity rows open nothing. For a resale or market row, the detail screen receives the
		// coordinates, the postal code (stored as poiName), a name with "LORONG" shortened to
		// "LOR" (block "5" on "LORONG 2" gives "5 LOR 2"), the distance and the mode.
		if (!displayLayer.equalsIgnoreCase("amenitiesList")) {
			POI entry = (POI) l.getItemAtPosition(position);
			Intent i = new Intent(getActivity(), SampleCirclesDefault2.class);
			Bundle b = new Bundle();
			b.putDouble("lat", entry.getLatitudeValue());
			b.putDouble("lng", entry.getLongitudeValue());
			b.putString("postal", entry.getPoiName());
			b.putString(
					"name",
					(entry.getPoiNumber() + " " + entry.getPoiAddress())
							.replace("LORONG", "LOR"));
			// Resale distances are already ints; market distances come from getMarketDistance and
			// are cut down with intValue, so 0.87 becomes 0.
			if (displayLayer.equalsIgnoreCase("resaleList"))
				b.putInt("distance", entry.getDistance());
			else
				b.putInt("distance", entry.getMarketDistance().intValue());
			b.putString("layer", displayLayer);
			i.putExtras(b);
			startActivity(i);
		}
	}
	
	public void parseResalePOIs(){

		DefaultHttpClient client;
		HttpGet get;
		InputStream stream = null ;
		InputStream xmlin = null ;
		InputStreamReader inputStreamReader = null;

		try {
			
			String url = "";
			// Both tab coordinates being exactly 0.0 is treated as "unset", and the user-selected
			// location is used instead.
			if(SwipeFragmentTabs.lng==0.0 && SwipeFragmentTabs.lat==0.0) {
				url = "https://developers.onemap.sg/commonapi/convert/4326to3414?latitude="
						+ MainActivityResale.userSelectedLocation.getLatitude()
						+ "&longitude="
						+ MainActivityResale.userSelectedLocation.getLongitude();
			}else{
				url = "https://developers.onemap.sg/commonapi/convert/4326to3414?latitude="
						+ SwipeFragmentTabs.lat
						+ "&longitude="
						+ SwipeFragmentTabs.lng;
			}
			client = new DefaultHttpClient();
			get = new HttpGet(url);

			// A failed coordinate conversion is logged and the POI lookup is skipped
			try {
				InputStream content = client.execute(get).getEntity().getContent();
				inputStreamReader = new InputStreamReader(content);

				BufferedReader br = new BufferedReader(inputStreamReader);
				StringBuilder sb = new StringBuilder();
				int cp;
				while ((cp = br.read()) != -1) {
					sb.append((char) cp);
				}
				br.close();
				inputStreamReader.close();

				String str = sb.toString();
				// The conversion reply is stripped of its "polr(" wrapper and trailing ")". The
				// first comma-separated field's text after ':' becomes svy21X, and the second's,
				// with '}' removed, becomes svy21Y.
				str = str.replace("polr(","");
				str = str.replace("])","]");

				// Worked case: the reply {"X":100.5,"Y":200.25} splits into {"X":100.5 and
				// "Y":200.25}; the parts after ':' give 100.5 and, once '}' is removed, 200.25.
				String arr[] = str.split(",");
				String x = arr[0];
				String y = arr[1];

				svy21X = Double.parseDouble(x.split(":")[1]);
				svy21Y = Double.parseDouble(y.split(":")[1].replace("}",""));

			} catch (Exception e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ",	e);
				return;
			}

			// Building list request: the resource URL plus the converted X and Y, a radius of 200
			// and fixed filter parameters.
			xmlin = NewFunctionXML
					.loadXmlFromNetwork(getString(R.string.resale_poi_list)
							+ svy21X
							+ "&coordY="
							+ (svy21Y)
							+ "&inCoordType=SVY21&outPOIType=BLDGGL&bldgStat=A&actUsgClass=1&radius=200&tenure=S&outGetLatLong=1");
			XmlPullParser parser = NewFunctionXML.parse(xmlin);
			POI poi = null;
			String name = "";
			String textValue = "";
			// Rebuilt so that only entries from this response remain.
			poiList = new ArrayList<POI>();

			int eventType = parser.getEventType();
			// Pull-parse loop: each TEXT event stores its text in textValue, each end tag copies
			// that text into the matching field of the current POI, a POI start tag creates a new
			// POI, and a POI end tag appends it. Tags read before the first POI are skipped
			// because poi is still null.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = parser.getName();

				if (eventType != XmlPullParser.START_TAG){
					if(eventType == XmlPullParser.END_TAG){
						//do something when there is an end tag

						if(poi != null){

							if (name.equalsIgnoreCase("Latitude")) {
								poi.setLatitudeValue(Double.parseDouble(textValue));
							}else if (name.equalsIgnoreCase("Longitude")) {
								poi.setLongitudeValue(Double
										.parseDouble(textValue));
							} else if (name.equalsIgnoreCase("XCoordinate")) {
								poi.setY(Double.parseDouble(textValue));
							} else if (name.equalsIgnoreCase("YCoordinate")) {
								poi.setX(Double.parseDouble(textValue));
							} else if (name.equalsIgnoreCase("POIPostCde")) {
								poi.setPoiName(textValue);

								// The previous summary stream is closed before it is replaced, so
								// only the latest one is left open for the finally block to close.
								if (stream != null) {
									stream.close();
								}
								// One synchronous request per building, made in the middle of the
								// outer parse; its numTranTotal value becomes the POI's
								// transaction count.
								stream = NewFunctionXML
										.loadXmlFromNetwork(getString(R.string.resale_transaction_summary)
												+ "postal="
												+ poi.getPoiName());
								XmlPullParser parser2 = NewFunctionXML
										.parse(stream);
								String name2 = "";
								String textValue2 = "";
								int eventType2 = parser2.getEventType();
								// Same text-then-end-tag pattern as the outer loop, limited to the
								// single numTranTotal field.
								while (eventType2 != XmlPullParser.END_DOCUMENT) {
									name2 = parser2.getName();

									if (eventType2 == XmlPullParser.END_TAG) {
										if (name2.equalsIgnoreCase("numTranTotal")) {
											poi.setTransNum(
													Integer.parseInt(textValue2));
										}
									} else if (eventType2 == XmlPullParser.TEXT) {
										textValue2 = parser2.getText();
									}
									eventType2 = parser2.next();
								}
							}else if (name.equalsIgnoreCase("POIBlk")) {
								poi.setPoiNumber(textValue);
							} else if (name.equalsIgnoreCase("POIStreet")) {
								poi.setPoiAddress(textValue);
							} else if (name.equalsIgnoreCase("Distance")) {
								// Text that is not an integer throws here; the outer catch then
								// stops parsing, and the POIs already added stay in poiList.
								poi.setDistance(Integer.parseInt(textValue));
							} else if (name.equalsIgnoreCase("POI")) {
								poiList.add(poi);
							}
						}


					}
					else{
						//for all other types of events....
						if(eventType == XmlPullParser.TEXT){
							textValue = parser.getText();
						}
					}
				}
				else {
					//do something when there is a start tag...like create a new object etc.
					if (name.equalsIgnoreCase("POI")) {
						poi = new POI();
					}
				}
				eventType = parser.next();

			}

		}catch(Exception e){
			LogUtils.error(getClass().getSimpleName(),	"Exception : ",e);
		} finally{
			/* Close the input and reader */
			try {
				if (xmlin != null) {
					xmlin.close();
				}
				if (stream != null) {
					stream.close();
				}
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}

			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public void parseMarketPOIs() {
		InputStream xmlin = null;
		try {

			String name = "";
			String textValue = "";

			double latitude = 0, longitude = 0;
			// The origin for distances follows the same fallback as the request below, so
			// distances are measured from the point that was queried.
			double originLat = SwipeFragmentTabs.lat, originLng = SwipeFragmentTabs.lng;
			XmlPullParser parser = null;

			// Date window: if today's month is 03 of year Y, fromDate is (Y-1)03 and toDate is
			// Y03, so the window covers one year up to the current month.
			DateFormat dateFormat1 = new SimpleDateFormat("yyyyMM");
			DateFormat dateFormat2 = new SimpleDateFormat("MM");

			Date date = Calendar.getInstance().getTime();
			Calendar cal = Calendar.getInstance();
			String month = dateFormat2.format(date);
			cal.add(Calendar.YEAR, -1); // subtract 1 year from today

			String fromDate = String.valueOf(cal.get(Calendar.YEAR)) + month;
			String toDate = dateFormat1.format(date);

			if(SwipeFragmentTabs.lng==0.0 && SwipeFragmentTabs.lat==0.0) {
				originLat = MainActivityResale.userSelectedLocation.getLatitude();
				originLng = MainActivityResale.userSelectedLocation.getLongitude();
				xmlin = NewFunctionXML
						.loadXmlFromNetwork(getString(R.string.market_poi_list)
								+ "latitude=" + MainActivityResale.userSelectedLocation.getLatitude()
								+ "&longitude=" + MainActivityResale.userSelectedLocation.getLongitude()
								+ "&radius=200&fromDate=" + fromDate + "&toDate="
								+ toDate);
				parser = NewFunctionXML.parse(xmlin);
			}else{
				xmlin = NewFunctionXML
						.loadXmlFromNetwork(getString(R.string.market_poi_list)
								+ "latitude=" + SwipeFragmentTabs.lat
								+ "&longitude=" + SwipeFragmentTabs.lng
								+ "&radius=200&fromDate=" + fromDate + "&toDate="
								+ toDate);
				parser = NewFunctionXML.parse(xmlin);
			}

			POI poi = null;
			poiList = new ArrayList<POI>();

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = parser.getName();

				// Each Dataset element becomes one POI; latitude and longitude are reset so that
				// values from the previous dataset cannot enter this one's distance.
				if (eventType == XmlPullParser.START_TAG) {
					if (name.equalsIgnoreCase("Dataset")) {
						poi = new POI();
						latitude = 0;
						longitude = 0;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (poi != null) {
						if (name.equalsIgnoreCase("xcoordinate")) {
							poi.setY(Double.parseDouble(textValue));
						} else if (name.equalsIgnoreCase("ycoordinate")) {
							poi.setX(Double.parseDouble(textValue));
						} else if (name.equalsIgnoreCase("postalCode")) {
							poi.setPoiName(textValue);
						} else if (name.equalsIgnoreCase("streetName")) {
							poi.setPoiAddress(textValue);
						} else if (name.equalsIgnoreCase("blockNo")) {
							poi.setPoiNumber(textValue);
						} else if (name.equalsIgnoreCase("noOfTransaction")) {
							poi.setTransNum(Integer.parseInt(textValue));
						} else if (name.equalsIgnoreCase("latitude")) {
							latitude = Double.parseDouble(textValue);
							poi.setLatitudeValue(Double.parseDouble(textValue));
						} else if (name.equalsIgnoreCase("longitude")) {
							longitude = Double.parseDouble(textValue);
							poi.setLongitudeValue(Double.parseDouble(textValue));
						} else if (name.equalsIgnoreCase("Dataset")) {
							// When a Dataset closes, its distance from the origin to its own
							// lat/lng is computed by DistanceManager with the flag "K", and the
							// POI is added.
							poi.setMarketDistance(DistanceManager
									.getWholeDistance(originLat,
											originLng, latitude,
											longitude, "K"));
							poiList.add(poi);
						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					textValue = parser.getText();
				}
				eventType = parser.next();
			}

		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} finally {
			try {
				if (xmlin != null) {
					xmlin.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	public void retrievePOIs() {
		try {
			// The resale and market parsers run on the calling thread, which is the
			// AsyncLocalSearch background thread. The amenities branch starts an AsyncClass (lng
			// as coordX, lat as coordY) and returns at once, so it does not fill poiList within
			// this call.
			if (displayLayer.equalsIgnoreCase("resaleList")) {
				parseResalePOIs();
			} else if (displayLayer.equalsIgnoreCase("marketList")) {
				parseMarketPOIs();
			} else {
				new AsyncClass()
						.execute(getString(R.string.resale_amenities_list)
								+ SwipeFragmentTabs.lng
								+ "&coordY="
								+ SwipeFragmentTabs.lat
								+ "&inCoordType=LL84&outPOIType=CHILDC;CC;KINDER;PMKT;MRT&radius=200");
			}

		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		}

	}

	/**
	 * These helpers pass through to the wrapper built in onCreateView, so they need that view to
	 * exist before they are called.
	 */
	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		mSwipeRefreshLayout.setOnRefreshListener(listener);
	}

	public boolean isRefreshing() {
		return mSwipeRefreshLayout.isRefreshing();
	}

	public void setRefreshing(boolean refreshing) {
		mSwipeRefreshLayout.setRefreshing(refreshing);
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return mSwipeRefreshLayout;
	}
	

	/**
	 *  Async class for all amenities
	 */
	private class AsyncClass extends AsyncTask<String, ArrayList<POI>, ArrayList<POI>> {
		/**
		 * Per-type buckets, each filled when a POIType tag closes; onPostExecute builds one
		 * section from each of CC, CHILDC, KINDER, PMKT and MRT.
		 */
		ArrayList<POI> ccItems = new ArrayList<POI>();
		ArrayList<POI> childcItems = new ArrayList<POI>();
		ArrayList<POI> pmktItems = new ArrayList<POI>();
		ArrayList<POI> kinderItems = new ArrayList<POI>();
		ArrayList<POI> mrtItems = new ArrayList<POI>();
		ArrayList<POI> schItems = new ArrayList<POI>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<POI> doInBackground(String... params) {
			InputStream xmlin = null;
			try {

				String name = "", textValue = "";

				xmlin = NewFunctionXML.loadXmlFromNetwork(params[0]);
				XmlPullParser parser = NewFunctionXML.parse(xmlin);
				POI poi = null;
				poiList = new ArrayList<POI>();

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					name = parser.getName();

					if (eventType == XmlPullParser.START_TAG) {
						if (name.equalsIgnoreCase("POI")) {
							poi = new POI();
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						if (poi != null) {
							// An amenity's Latitude is stored both as X and as latitude, and its
							// Longitude both as Y and as longitude.
							if (name.equalsIgnoreCase("Latitude")) {
								poi.setX(Double.parseDouble(textValue));
								poi.setLatitudeValue(Double.parseDouble(textValue));
							} else if (name.equalsIgnoreCase("Longitude")) {
								poi.setY(Double.parseDouble(textValue));
								poi.setLongitudeValue(Double.parseDouble(textValue));
							} else if (name.equalsIgnoreCase("POIName")) {
								poi.setPoiName(textValue);
							} else if (name.equalsIgnoreCase("POIAddress")) {
								poi.setPoiAddress(textValue);
							} else if (name.equalsIgnoreCase("POIType")) {
								poi.setPoiType(textValue);
								// The POI joins its bucket when its type is read, which can be
								// before its Distance or POINumber; the bucket holds the same
								// object, so fields read later still show.
								if (textValue.equalsIgnoreCase("CC")) {
									ccItems.add(poi);
								} else if (textValue.equalsIgnoreCase("PMKT")) {
									pmktItems.add(poi);
								}else if (textValue.equalsIgnoreCase("CHILDC")) {
									childcItems.add(poi);
								} else if (textValue.equalsIgnoreCase("KINDER")) {
									kinderItems.add(poi);
								} else if (textValue.equalsIgnoreCase("MRT")) {
									mrtItems.add(poi);
								} else if (textValue.equalsIgnoreCase("SCH")) {
									schItems.add(poi);
								}
							} else if (name.equalsIgnoreCase("Distance")) {
								poi.setDistance(Integer.parseInt(textValue));
							} else if (name.equalsIgnoreCase("POINumber")) {
								poi.setPoiNumber(textValue);
							} else if (name.equalsIgnoreCase("POI")) {
								// Only POIs with a non-empty name and address go into poiList,
								// while bucket membership does not check this, so the sections can
								// list entries that poiList leaves out.
								if (!poi.getPoiName().equalsIgnoreCase("") &&!poi.getPoiAddress().equalsIgnoreCase("")){
									poiList.add(poi);
								}
							}
						}
					} else if (eventType == XmlPullParser.TEXT) {
						textValue = parser.getText();
					}
					eventType = parser.next();
				}
			} catch (IOException e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			} catch (XmlPullParserException e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			} catch (Exception e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			} finally {
				try {
					if (xmlin != null) {
						xmlin.close();
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
			// Returns poiList even after a failure, holding the POIs parsed up to that point.
			return poiList;
		}

		@Override
		protected void onPostExecute( ArrayList<POI> result) {
			super.onPostExecute(result);
			if (progress != null)
				dismissLoading();





			// A new sectioned adapter is built each time. Each of the five sections gets a header
			// followed by one placeholder row when empty, or otherwise one row per item made of
			// the name, then the address and "85m away" on a second line for a distance of 85.
			mAdapter = new CustomAdapter(getActivity());

			String[] childCareHeader = new String[] {"Child Care Centre",""};
			mAdapter.addSectionHeaderItem(childCareHeader);
			if(childcItems.size()==0){
				String[] row2 = new String[] {"No child care centre within 200m","",""};
				mAdapter.addItem(row2);
			}else {
				for (int i = 0; i < childcItems.size(); i++) {
					String[] rows = new String[]{childcItems.get(i).getPoiName(),
							childcItems.get(i).getPoiAddress() + "\n" + childcItems.get(i).getDistance() + "m away", ""};
					mAdapter.addItem(rows);
				}
			}

			String[] communityCentreHeader = new String[] {"Community Centre",""};
			mAdapter.addSectionHeaderItem(communityCentreHeader);
			if(ccItems.size()==0){
				String[] row2 = new String[] {"No community centre within 200m","",""};
				mAdapter.addItem(row2);
			}else {
				for (int i = 0; i < ccItems.size(); i++) {
					String[] rows = new String[]{ccItems.get(i).getPoiName(),
							ccItems.get(i).getPoiAddress() + "\n" + ccItems.get(i).getDistance() + "m away", ""};
					mAdapter.addItem(rows);
				}
			}

			String[] kindergartenHeader = new String[] {"Kindergarten",""};
			mAdapter.addSectionHeaderItem(kindergartenHeader);
			if(kinderItems.size()==0){
				String[] row2 = new String[] {"No kindergarten within 200m","",""};
				mAdapter.addItem(row2);
			}else {
				for (int i = 0; i < kinderItems.size(); i++) {
					String[] rows = new String[]{kinderItems.get(i).getPoiName(),
							kinderItems.get(i).getPoiAddress() + "\n" + kinderItems.get(i).getDistance() + "m away", ""};
					mAdapter.addItem(rows);
				}
			}



			String[] marketHeader = new String[] {"Market / Hawker Centre",""};
			mAdapter.addSectionHeaderItem(marketHeader);
			if(pmktItems.size()==0){
				String[] row2 = new String[] {"No market / hawker centre within 200m","",""};
				mAdapter.addItem(row2);
			}else {
				for (int i = 0; i < pmktItems.size(); i++) {
					String[] rows = new String[]{pmktItems.get(i).getPoiName(),
							pmktItems.get(i).getPoiAddress() + "\n" + pmktItems.get(i).getDistance() + "m away", ""};
					mAdapter.addItem(rows);
				}
			}

			String[] mrtHeader = new String[] {"MRT / LRT Station",""};
			mAdapter.addSectionHeaderItem(mrtHeader);
			if(mrtItems.size()==0){
				String[] row2 = new String[] {"No MRT / LRT station within 200m","",""};
				mAdapter.addItem(row2);
			}else {
				for (int i = 0; i < mrtItems.size(); i++) {
					String[] rows = new String[]{mrtItems.get(i).getPoiName(),
							mrtItems.get(i).getPoiAddress() + "\n" + mrtItems.get(i).getDistance() + "m away", ""};
					mAdapter.addItem(rows);
				}
			}

			// Replaces whatever adapter the list had before.
			setListAdapter(mAdapter);


			// The toast appears only when all five sections are empty.
			if(mrtItems.size()<=0 && pmktItems.size()<=0 && kinderItems.size()<=0 && ccItems.size()<=0 && childcItems.size()<=0){
				Toast.makeText(getActivity(), "There are no amenities near you. Please try again later.", Toast.LENGTH_LONG).show();
			}



		}


	}

	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {

			retrievePOIs();
			// The amenities list is not sorted; the other modes are ordered by block number before
			// display.
			if (poiList != null && !displayLayer.equalsIgnoreCase("amenitiesList")) {
				poiList = sort(poiList);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before the background work starts.
			showLoading();
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissLoading();
			if (poiList != null) {
				// Reset on every load: with 7 results all 7 are shown, and with 30 results the
				// first 11 are shown.
				limit = 11;
				if(poiList.size()<limit){
					limit = poiList.size();
				}


				for(int i=0; i<limit; i++){
					shownPois.add(poiList.get(i));
				}



				try {
					setListAdapter(new RecentlyUsedAdapter(getActivity(), shownPois));

					getListView()
							.setOnScrollListener(
									new AbsListView.OnScrollListener() {
										@Override
										public void onScrollStateChanged(
												AbsListView view, int scrollState) {
										}

										@Override
										public void onScroll(AbsListView view,
												final int firstVisibleItem,
												int visibleItemCount,
												final int totalItemCount) {
											
											// The last row is on screen when firstVisibleItem +
											// visibleItemCount equals totalItemCount, for example
											// 3 + 8 = 11 rows.
											final int lastItem = firstVisibleItem
													+ visibleItemCount;

											// Re-enabled on each scroll callback; canChildScrollUp
											// still decides whether a pull starts a refresh.
											mSwipeRefreshLayout.setEnabled(true);
											
											if (lastItem == totalItemCount) {
												if (!loadingMore) {
													if (displayLayer
															.equalsIgnoreCase("resaleList")
															|| displayLayer
																	.equalsIgnoreCase("marketList")) {
														// A page is fetched only while poiList has entries
														// beyond the rows already shown.
														if (lastItem < poiList
																.size()) {
															loadingMore = true;
															new AsyncUpdateDataTask()
																	.execute();
														}
														
													}else{
														mAdapter.getCount();
													}
												}
													
											}
										}
									});

					// The empty-result message depends on the mode; the amenities mode reports its
					// own empty case from AsyncClass.
					if (poiList.size() <= 0) {
						if (displayLayer
								.equalsIgnoreCase("resaleList")) {
							Toast.makeText(getActivity(),"There are no HDB flats near you that are transacted within the past two years. Please try again later.", Toast.LENGTH_LONG).show();
						} else if (displayLayer
								.equalsIgnoreCase("marketList")) {
							Toast.makeText(getActivity(),"There are no HDB flats near you that are rented out by flat owners in the past one year. Please try again later.", Toast.LENGTH_LONG).show();
						}
					}


				} catch (Exception e) {
					LogUtils.error(getClass().getSimpleName(), "Exception : ",
							e);
				}  

			} else {

				// Reached only when poiList is null, and shows the empty message for the current
				// mode.
				if (displayLayer
						.equalsIgnoreCase("resaleList")) {
					Toast.makeText(getActivity(),"There are no HDB flats near you that are transacted within the past two years. Please try again later.", Toast.LENGTH_LONG).show();
				} else if (displayLayer
						.equalsIgnoreCase("marketList")) {
					Toast.makeText(getActivity(),"There are no HDB flats near you that are rented out by flat owners in the past one year. Please try again later.", Toast.LENGTH_LONG).show();
				} else if (displayLayer
						.equalsIgnoreCase("amenitiesList")) {
					Toast.makeText(getActivity(),"There are no amenities near you. Please try again later.", Toast.LENGTH_LONG).show();
				}
			}

		}
	}
	
	
	/**
	 * Builds the next page: the rows after those already in the adapter, up to limit more, then
	 * appends them on the UI thread.
	 */
	class AsyncUpdateDataTask extends AsyncTask<Integer, Void, ArrayList<POI>> {

		@Override
		protected ArrayList<POI> doInBackground(Integer... params) {
			progress.dismiss();
			loadingMore = true;
			// Next page is indices count to count+limit-1, cut at poiList's size: with 11 rows
			// shown, limit 11 and 15 POIs, indices 11 to 14 give 4 POIs.
			int count = getListView().getAdapter().getCount();
			int limit2 = count + limit;
			newList = new ArrayList<POI>();

			for (int i = count; i < limit2; i++) {
				if (i < poiList.size()) {
					newList.add(poiList.get(i));
				}
			}
			return newList;
		}

		@Override
		protected void onPostExecute(final ArrayList<POI> result) {
			displayList(result);
		}
	}

	/**
	 * Built in onCreateView; every swipe helper and canChildScrollUp depends on it.
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout 
	{

		public ListFragmentSwipeRefreshLayout(Context context) {
			super(context);
		}

		/**
		 * The swipe layout asks this before starting a pull-to-refresh; the gesture is allowed
		 * only when the list is visible, has rows and is already at its top.
		 */
		@Override
		public boolean canChildScrollUp() 
		{

			final ListView listView = getListView();  
			if(listView.getVisibility() == View.VISIBLE)
			{
				if (listView.getChildCount() > 0) 
				{
					canScroll = canListViewScrollUp(listView);
				}
				else
				{
					canScroll = false;
				}
			}
			else
			{
				canScroll = false;
			}

			return canScroll;
		}

	}

	/**
	 * True when rows above are scrolled off, or when the first row's top sits above the padding:
	 * position 0 with a top of -12 and padding 0 returns true.
	 */
	private static boolean canListViewScrollUp(ListView listView) {
		return listView.getChildCount() > 0
				&& (listView.getFirstVisiblePosition() > 0
						|| listView.getChildAt(0).getTop() < listView.getPaddingTop());
	}

	/**
	 * Sort the given ArrayList<POI> according to the Point Number
	 * in an ascending order
	 * 
	 * @param entries
	 */
	public static ArrayList<POI> sort(
			ArrayList<POI> entries) {
		// Sorts in place and returns the same list; a null or empty list is returned unchanged.
		if ((entries != null && entries.size() != 0)) {
			Collections.sort(entries, new Comparator<POI>() {
				@Override
				public int compare(POI entry1, POI entry2) {
					// Order used: pure numbers compare by value, mixed values such as "10A"
					// compare by their leading digits and then as whole strings, and values with
					// no leading digits come last. For example "9", "10", "10A", "12", "B1" is
					// already sorted.
					boolean isDigit1 = entry1.getPoiNumber().matches(
							"\\d+");
					boolean isDigit2 = entry2.getPoiNumber().matches(
							"\\d+");

					if (isDigit1) {
						if (isDigit2) {
							return Integer.valueOf(
									Integer.parseInt(entry1.getPoiNumber()
											.trim())).compareTo(
									Integer.parseInt(entry2.getPoiNumber()
											.trim()));
						} else {
							Integer i1 = Integer.parseInt(entry1
									.getPoiNumber().trim());
							boolean isNumeric = entry2.getPoiNumber()
									.split("[^0-9]")[0].matches("\\d+");
							// A pure number goes before a value that has no leading digits, so
							// "12" goes before "B1".
							if (!isNumeric) {
								return -1;
							}
							int returnValue = i1.compareTo(Integer
									.parseInt(entry2.getPoiNumber()
											.split("[^0-9]")[0].trim()));
							// Equal leading numbers fall back to string order, which puts "10"
							// before "10A".
							if (returnValue == 0) {
								return entry1.getPoiNumber().compareTo(
										entry2.getPoiNumber());
							} else {
								return returnValue;
							}
						}
					} else {
						if (isDigit2) {
							boolean isNumeric11 = entry1
									.getPoiNumber().split("[^0-9]")[0]
									.matches("\\d+");
							boolean isNumeric22 = entry2.getPoiNumber()
									.split("[^0-9]")[0].matches("\\d+");
							// A value that has no leading digits goes after any pure number.
							if (!isNumeric11) {
								return 1;
							}
							int returnValue = Integer.valueOf(
									Integer.parseInt(entry1.getPoiNumber()
											.split("[^0-9]")[0].trim()))
									.compareTo(
											Integer.parseInt(entry2
													.getPoiNumber()
													.split("[^0-9]")[0].trim()));
							if (returnValue == 0) {
								return entry1.getPoiNumber().compareTo(
										entry2.getPoiNumber());
							} else {
								return returnValue;
							}

						} else {
							boolean isNumeric1 = entry1.getPoiNumber()
									.split("[^0-9]")[0].matches("\\d+");
							boolean isNumeric2 = entry2.getPoiNumber()
									.split("[^0-9]")[0].matches("\\d+");

							if (isNumeric1) {
								if (isNumeric2) {

									int returnValue = Integer.valueOf(
											Integer.parseInt(entry1
													.getPoiNumber()
													.split("[^0-9]")[0].trim()))
											.compareTo(
													Integer.parseInt(entry2
															.getPoiNumber()
															.split("[^0-9]")[0]
															.trim()));
									if (returnValue == 0) {
										return entry1.getPoiNumber()
												.compareTo(entry2.getPoiNumber());
									} else {
										return returnValue;
									}
								} else {
									return -1;
								}
							} else if (isNumeric2) {
								return 1;
							} else {
								// When neither value starts with digits, plain case-sensitive
								// string order decides.
								return entry1.getPoiNumber().compareTo(
										entry2.getPoiNumber());
							}

						}
					}
				}
			});
		}
		return entries;
	}

	/**
	 * Appends rows to the current list adapter, which must be an ArrayAdapter such as the
	 * RecentlyUsedAdapter set by AsyncLocalSearch.
	 */
	private void displayList(ArrayList<POI> result) {
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				 ((ArrayAdapter<POI>) getListAdapter()).add(result
						.get(i));
			}
			 ((ArrayAdapter<POI>) getListAdapter())
			 .notifyDataSetChanged();
			// Cleared only when rows were added, so an empty page leaves loadingMore set.
			loadingMore = false;
		}
	}

	public void showLoading() {

		SpannableString s = new SpannableString("Please wait while we load the information.");
		s.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Indeterminate and not cancelable, with the message drawn in the span's font; the cancel
		// listener runs only if the dialog is cancelled in code.
		progress = ProgressDialog.show(
				new ContextThemeWrapper(getActivity(),
						R.style.Theme_AppCompat_Light_Dialog), "", s, true,
				false, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							if (loadLocationThread != null) {
								Thread remoteThread = loadLocationThread;
								loadLocationThread = null;
								remoteThread.interrupt();
							}

						} catch (Exception e) {
							LogUtils.error(getClass().getSimpleName(),
									"Exception : ", e);
						}
					}

				});
	}

	public void dismissLoading() {
		// The null check covers calls made before any loading dialog has been shown.
		if (progress != null)
			progress.dismiss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The market mode shows no swap menu; the other modes show only the list swap item.
		if(!displayLayer.equalsIgnoreCase("marketList")) {
			inflater.inflate(R.menu.swapmenu, menu);
			menu.findItem(R.id.swapButtonList).setVisible(true);
			menu.findItem(R.id.swapButtonMap).setVisible(false);
			menu.findItem(R.id.swapButtonCam).setVisible(false);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.swapButtonList:
				// Toggle between the resale list and the amenities list
				util = new UtilityFunctions();
				shownPois = new ArrayList<POI>();
				// Any mode other than resaleList switches back to resaleList. The amenities mode
				// uses a transparent selector because its rows open nothing in onListItemClick.
				if(displayLayer.equalsIgnoreCase("resaleList")) {
					displayLayer = "amenitiesList";
					getListView().setSelector(android.R.color.transparent);
				}else{
					displayLayer = "resaleList";
					getListView().setSelector(R.drawable.list_selector);
				}

				// Reloads with the new mode; shownPois has already been cleared above.
				loadPointsThread();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onResume(){
		super.onResume();
	}

}
