/*
 * Shows nearby amenities of a chosen theme on a Mapbox map, with a paged list of the same results
 * and a slide-up drawer of car park rates and lot counts. Picking a theme in the layer popup sets
 * the static themeLayer and starts AsyncServiceSearch. Its background step calls retrievePOIs to
 * fetch and parse an XML feed into poiList. Its post step turns poiList into GeoJSON features,
 * rebuilds the marker and callout layers through setUpData and renders callout bubbles with
 * GenerateViewIconTask. Map taps run through handleClickIcon, which flips the "selected" property
 * the callout layer filters on, or for car parks fetches rates with AsyncCarparkRate and opens the
 * drawer. Search state is mostly static, and an empty mapName centres every request on
 * userSelectedLocation while a non-empty one centres it on searchedLocation.
 */
package com.example.mapservices;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.mapservices.adapter.RecentlyUsedAdapter;
import com.example.mapservices.model.CarparkRate;
import com.example.mapservices.model.POI;
import com.example.mobilehdb.dialogs.ShowDialogFragment;
import com.example.util.DistanceManager;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;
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
import com.mapbox.mapboxsdk.annotations.Marker;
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
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import hdb.android.CommonData;
import hdb.android.LocationOnOff_Similar_To_Google_Maps;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A fragment used to show HDB Amenities
 */
public class ShowMapMain extends ListFragment implements OnMapReadyCallback, PermissionsListener, MapboxMap.OnMapClickListener {

    protected static final String TAG = "MainActivity";
    /**
     * Written by AsyncCarparkRate whenever a response carries an errCode element: true only when
     * its text equals "01", false for any other text, and left unchanged when the element is
     * absent.
     */
    public static boolean carparkError;
    /**
     * Results of the latest retrievePOIs, rebuilt by whichever parse method runs.
     * AsyncServiceSearch turns it into map features and the list's first page, AsyncUpdateDataTask
     * pages further into it, and AsyncCarparkRate looks up the tapped car park in it by number.
     */
    public static ArrayList<POI> poiList;
    /**
     * Reset together with poiList and restored from the same "poilist" key in onViewCreated.
     */
    public static ArrayList<POI> poiList2;
    /**
     * The latest device location delivered to the location callback; it centres every request
     * while mapName is empty and is the Street View fallback.
     */
    public static Location userSelectedLocation;
    public static Location currentLocation;
    /**
     * Centre of every request while mapName is non-empty. onMapReady fills it from the fragment
     * arguments, reusing an existing object; the clear-search button sets it to null, and while it
     * is null each location update recentres the camera on the device.
     */
    public static Location searchedLocation;
    /**
     * First page of poiList, at most limit entries, handed to RecentlyUsedAdapter by
     * AsyncServiceSearch and rebuilt on each load.
     */
    public static ArrayList<POI> shownPois = new ArrayList<POI>();
    /**
     * Shows the searched name or the search hint; tapping it opens the address search screen.
     */
    public static Button btnAddrSearch;
    public static ImageButton streetview;
    public static ImageButton clearSearch;
    public static ImageButton themeList;
    public static ImageButton buttonLocate;
    /**
     * Switches from the list back to the map; its handler is attached in onViewCreated.
     */
    public static ImageButton carparkmap;
    public static ImageButton buttonRefresh;
    /**
     * Code of the selected theme, sent as the service's POI type and compared case-insensitively
     * throughout to choose the parser, the icon key, the marker style and what a tap does; empty
     * means no theme has been picked.
     */
    public static String themeLayer = "";
    /**
     * Name of the searched place. Besides choosing the request centre, a non-empty value makes
     * updateMap and AsyncServiceSearch draw the red search marker.
     */
    public static String mapName = "";
    /**
     * Fills the "There are no ... near you" message when a theme returns nothing.
     */
    public static String themeName = "";
    /**
     * The "special" text of the last rates response, reset to empty at the start of each request;
     * when it trims to "Y", the rate display takes the first day-type match's special rate instead
     * of matching time windows.
     */
    public static String specialRate = "";
    /**
     * Shop category code from the sort popup. Empty loads all shops through parseShops and shows
     * the plain filter icon; any other code goes to parseShopsFilter as the category and shows the
     * cleared-filter icon.
     */
    public static String filter = "";
    /**
     * Rate rows for vehicle code "C", filled by AsyncCarparkRate; the motorcycle and heavy vehicle
     * lists below hold codes "M" and "H".
     */
    public static ArrayList<CarparkRate> carRateList = new ArrayList<CarparkRate>();
    public static ArrayList<CarparkRate> motorcycleRateList = new ArrayList<CarparkRate>();
    public static ArrayList<CarparkRate> heavyVehicleRateList = new ArrayList<CarparkRate>();
    /**
     * Set from userSelectedLocation when the search text is cleared.
     */
    public static double map_latitude = 0;
    public static double map_longitude = 0;
    /**
     * Set to true by newInstance.
     */
    static boolean flag = false;
    /**
     * The most recent rates task, replaced on each car park tap from the map or the list.
     */
    static AsyncCarparkRate asyncCarparkRate;
    /**
     * The bubble view inflated last by GenerateViewIconTask; it is static because that task class
     * is static and writes it directly.
     */
    static BubbleLayout bubbleLayout;
    /**
     * Cleared at the start of retrievePOIs and set when fetching or parsing throws.
     */
    boolean errorLoading = false;
    // our map settings
    String vibrant_city="https://maps-json.onemap.sg/Default.json";
    /**
     * Popup shown by onOptionsItemSelected; the theme buttons and filterShops dismiss it.
     */
    PopupWindow popupWindow;
    /**
     * Menu captured in onPrepareOptionsMenu so click handlers can add and remove the layer and
     * sort items later.
     */
    Menu menu;
    MenuItem menuItem;
    private View view;
    private MapView mapView;
    private ProgressDialog progress;
    /**
     * True after a list tap on a theme without its own detail screen, so Street View opens at
     * itemLat and itemLng; clearing the search and any menu action reset it.
     */
    private boolean isItemClicked = false;
    String layer = null;
    /**
     * Features behind the GeoJSON source; setUpData replaces it, and handleClickIcon, setSelected
     * and featureSelectStatus index into it.
     */
    FeatureCollection featureCollection;
    RelativeLayout searchContainer;
    /**
     * A cancelled Timer cannot schedule again, so every start below makes a new Timer and a new
     * MyTimerTask.
     */
    Timer timer;
    MyTimerTask timertask = new MyTimerTask();
    /**
     * Bound to the looper of the thread that constructs the fragment; MyTimerTask posts through it
     * so the reload does not run on the Timer's own thread.
     */
    private Handler handler2 = new Handler();
    /**
     * Drawer with a car park's rates, lots and distance; AsyncCarparkRate opens it, and the next
     * map tap or theme load closes it and shows the map buttons again.
     */
    SlidingDrawer markerDetailLayout;
    /**
     * btnDrivingMins gets its label and directions click handler from AsyncDuration; btnMoreInfo
     * opens the rate screen.
     */
    TextView btnDrivingMins, btnMoreInfo;
    /**
     * Filled by AsyncCarparkRate's post step; the address feeds the More info screen and the
     * distance text is shown by AsyncDuration.
     */
    String carparkAddressText, carparkDistanceText;
    /**
     * Car park number of the last rates request, passed on by the More info button.
     */
    String cpkNo;

    /**
     * Page size; AsyncServiceSearch resets it to 11 on each load and lowers it to the result count
     * when fewer come back.
     */
    int limit = 11;
    /**
     * The list container and the map container are toggled so only one of them is visible at a
     * time.
     */
    RelativeLayout mapListContainer, mapContainer;
    /**
     * Indicates whether more list items are currently being loaded.
     */
    private boolean loadingMore = false;
    /**
     * Page built by AsyncUpdateDataTask, replaced on each run.
     */
    ArrayList<POI> newList = new ArrayList<POI>();
    ImageView oneMapLogo;
    private static final int PERMISSIONS_LOCATION = 0;
    /**
     * Last answer of canChildScrollUp.
     */
    boolean canScroll = false;

    //Carpark rate
    String[] weekdays = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};
    /**
     * Taken from the rates response and joined as "yyyy-MM-dd HH:mm" to find the time used for
     * rate matching.
     */
    String serverDate, serverTime;
    SharedPreferences settingsPref;
    /**
     * Read once in onViewCreated from the settings key "Update car park lot availability in real
     * time", defaulting to true; it gates the minute refresh.
     */
    boolean mapPref;

    //Firebase
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The loading dialog's cancel listener interrupts this thread when it is set, clearing the
     * field first so a repeated cancel finds nothing.
     */
    Thread loadLocationThread;
    LocationComponent locationComponent;
    /**
     * A ListFragmentSwipeRefreshLayout built in onCreateView; the refresh accessors further down
     * delegate to it.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * argLat and argLng hold the coordinates taken from the arguments. A value of 0 in either one
     * counts as "no coordinate" in onMapReady.
     */
    double argLat=0, argLng=0;
    /**
     * Symbols from the SymbolManager; AsyncServiceSearch deletes them and starts a fresh list on
     * each load.
     */
    private List<Symbol> symbolList = new ArrayList<>();

    /**
     * Packs the title as "nameVal" plus its coordinates into the arguments that onMapReady reads.
     * A non-null "nameVal" makes the fragment open centred on that place with a red marker, and a
     * coordinate of 0 is replaced there by a default point.
     */
    public static ShowMapMain newInstance(String title, double lat, double lng) {
        ShowMapMain frag = new ShowMapMain();
        Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        args.putString("nameVal", title);
        frag.setArguments(args);
        flag = true;
        return frag;
    }

    /**
     * Runs before the map exists: getMapAsync(this) only queues onMapReady. themeLayer and mapName
     * are static, so they are reset here to keep a previous instance's theme or search from
     * carrying over; onMapReady sets mapName again from the arguments.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Mapbox access token is configured here. This needs to be called either in your application
        // object or in the same activity which contains the mapview.
        Mapbox.getInstance(getActivity(), getString(R.string.access_token));
        // This contains the MapView in XML and needs to be called after the access token is configured.
        view = inflater.inflate(R.layout.mapbox_fragment, container, false);
        mapBoxFragment = new ShowMapBoxFragment();
        TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Bold.ttf");
        setHasOptionsMenu(true);
        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        themeLayer = "";
        mapName = "";
        // Back pops every back stack entry, returning to the root screen; the listener only
        // receives keys while this view holds focus.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK){
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            }

            return false;
        });
        return view;
    }
    ShowMapBoxFragment mapBoxFragment;
    private SymbolManager symbolManager;
    /**
     * Binds the static buttons to this instance's views, loads the real-time preference, logs a
     * screen view and wires the search, Street View, More info and car park map buttons. The
     * clear-search handler checks mapboxMap for null because onMapReady may not have run yet.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Drops items left from a previous menu before invalidateOptionsMenu makes
        // onPrepareOptionsMenu build them again.
        if (menu != null) {
            menu.clear();
        }
        // Hides any soft keyboard still open, using this fragment's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);

        getActivity().invalidateOptionsMenu();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK){
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            }
            return false;
        });
        // These fields are static, so after this point they refer to this instance's views.
        btnAddrSearch = (Button) view.findViewById(R.id.btnAddrSearch);
        clearSearch = (ImageButton) view.findViewById(R.id.clearSearch);
        themeList = (ImageButton) view.findViewById(R.id.themeList);
        streetview = (ImageButton) view.findViewById(R.id.streetview);
        buttonLocate = (ImageButton)view.findViewById(R.id.buttonLocate) ;
        carparkmap = (ImageButton) view.findViewById(R.id.carparkmap);
        buttonRefresh = (ImageButton) view.findViewById(R.id.buttonRefresh);
        markerDetailLayout = (SlidingDrawer) view.findViewById(R.id.carpark_sliding_drawer);
        btnDrivingMins = (TextView) view.findViewById(R.id.directionMins);
        btnMoreInfo = (TextView) view.findViewById(R.id.moreInfo);
        oneMapLogo = (ImageView) view.findViewById(R.id.onemap_logo);
        // Alpha 100 of 255 leaves the logo background at about 39% opacity.
        oneMapLogo.getBackground().setAlpha(100);
        mapListContainer = (RelativeLayout) view.findViewById(R.id.mapList_container);
        mapContainer = (RelativeLayout) view.findViewById(R.id.map_container);
        searchContainer = (RelativeLayout) view.findViewById(R.id.search_container);
        // initializing Shared Preference
        settingsPref = getActivity().getSharedPreferences(getResources().getString(
                R.string.settings), Context.MODE_PRIVATE);
        // Read once here, so a change in settings takes effect on the next view creation.
        mapPref = settingsPref.getBoolean("Update car park lot availability in real time", true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Screen view event with the environment and container id from CommonData; the theme
        // buttons send the same three keys.
        Bundle bundle = new Bundle();
        bundle.putString("screenName", "HDB Map Services");
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", bundle);

        // Set up map
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);

        clearSearch = (ImageButton) view.findViewById(R.id.clearSearch);
        // The same button searches or clears, decided by the search text: empty opens the address
        // search screen, anything else clears the searched place, the theme and the annotations.
        // Both paths then remove the marker layers and their source.
        clearSearch.setOnClickListener(v -> {
            searchedLocation = null;
            if (btnAddrSearch.getText().toString().equalsIgnoreCase("")) {
                AddrSearchActivity addrsearchFragment = new AddrSearchActivity();
                getFragmentManager().beginTransaction().addToBackStack(null)
                        .replace(R.id.main_content, addrsearchFragment, "Address Search")
                        .commit();
            } else {
                // Swapping back to the search icon means the next tap opens the search screen.
                clearSearch.setBackgroundResource(R.drawable.ic_menu_search);
                btnAddrSearch.setText("");
                btnAddrSearch.setHint(getResources().getString(R.string.search));
                mapName = "";
                themeList.setVisibility(View.GONE);
                themeLayer = "";
                // Street View goes back to the device location once no list item is remembered.
                isItemClicked = false;
                if(mapboxMap!=null){
                    // clear() removes annotations only; the GeoJSON layers added by setUpData are
                    // style layers and are removed separately below.
                    mapboxMap.clear();
                }
                if (menu != null) {
                    menu.removeItem(R.id.sortButton);
                }

                // Keeps the device position in map_latitude and map_longitude once the search is
                // dropped.
                if (ShowMapMain.userSelectedLocation != null) {
                    map_longitude = userSelectedLocation.getLongitude();
                    map_latitude = userSelectedLocation.getLatitude();
                }
            }
            if(mapboxMap!=null){
                // Layers are removed before the source they read from, since Mapbox does not
                // remove a source a layer still uses. Each existence check lets a repeated clear
                // do nothing.
                mapboxMap.getStyle(style -> {
                    if (style.getLayer(MARKER_LAYER_ID)!=null)
                        style.removeLayer(MARKER_LAYER_ID);
                    if (style.getLayer(CALLOUT_LAYER_ID)!=null)
                        style.removeLayer(CALLOUT_LAYER_ID);
                    if (style.getSource(GEOJSON_SOURCE_ID)!=null)
                        style.removeSource(GEOJSON_SOURCE_ID);
                });
            }

        });

        streetview = (ImageButton) view.findViewById(R.id.streetview);
        buttonLocate = (ImageButton)view.findViewById(R.id.buttonLocate) ;

        // Opens the rate screen for the car park whose details the drawer last loaded.
        btnMoreInfo.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CarparkRateInformation.class);
            Bundle extras = new Bundle();
            extras.putString("cpkNo", cpkNo);
            extras.putString("cpkAddress", carparkAddressText);
            intent.putExtras(extras);
            startActivity(intent);
        });

        // The location sent is chosen as follows. With a search name, it is the searched place, or
        // the tapped list item's place after a list tap. Without one, it is the device location or
        // the tapped list item's place. Any exception while filling the extras falls back to the device
        // location.
        streetview.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), StreetViewActivity.class);
            try {
                if(mapName!=null && !mapName.equalsIgnoreCase("")){
                    if(!isItemClicked){
                        intent.putExtra("lng", searchedLocation.getLongitude());
                        intent.putExtra("lat", searchedLocation.getLatitude());
                    } else {
                        // Within a search, the tapped item's place is only sent once a list tap
                        // has set markerScreenPoint; otherwise the activity starts without
                        // coordinates.
                        if(markerScreenPoint!=null){
                            intent.putExtra("lng", itemLng);
                            intent.putExtra("lat", itemLat);
                        }
                    }

                } else {
                    if(!isItemClicked){
                        intent.putExtra("lng", userSelectedLocation.getLongitude());
                        intent.putExtra("lat", userSelectedLocation.getLatitude());
                    } else {
                        intent.putExtra("lng", itemLng);
                        intent.putExtra("lat", itemLat);
                    }
                }
                startActivity(intent);
            } catch (Exception e) {
                // A null location inside the try, such as searchedLocation after the search was
                // cleared, lands here and sends the device location instead.
                intent.putExtra("lng", userSelectedLocation.getLongitude());
                intent.putExtra("lat", userSelectedLocation.getLatitude());
                startActivity(intent);
            }

        });

        // replace with addToBackStack lets Back return to the map.
        btnAddrSearch.setOnClickListener(v -> {
            AddrSearchActivity addrsearchFragment = new AddrSearchActivity();
            getFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.main_content, addrsearchFragment, "Address Search")
                    .commit();

        });

        // Restore saved state.
        if (savedInstanceState != null) {
            // Both lists come back from the same "poilist" key; a fresh start gives two empty
            // lists.
            poiList = savedInstanceState.getParcelableArrayList("poilist");
            poiList2 = savedInstanceState.getParcelableArrayList("poilist");
        } else {
            poiList = new ArrayList<POI>();
            poiList2 = new ArrayList<POI>();
        }

        // The list button stays hidden until a theme returns results.
        themeList.setVisibility(View.GONE);

        // Switches from the list back to the map and puts back the layer item, which the list
        // button removes.
        carparkmap.setOnClickListener(v-> {
            getActivity().invalidateOptionsMenu();
            if (menu != null) {
                menu.clear();
            }
            menuItem = menu.add(1, R.id.map_layer, 1, getResources().getString(R.string.wcag_layer_filter));
            menuItem.setIcon(R.drawable.layer);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            mapListContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
        });
    }

    private MapboxMap mapboxMap;
    /**
     * Screen point of the last list-tapped item; non-null means a list tap has happened since the
     * fragment was made.
     */
    PointF markerScreenPoint;
    // The place of the last tapped list item, sent to Street View.
    double itemLat, itemLng;
    /**
     * Runs once the map object exists. The style loads with one image per icon key; each feature's
     * "poi" property names one of these keys and the marker layer's "{poi}" token picks it. After
     * loading, zoom is held to 10 through 18 and the SymbolManager is made. Arguments are then
     * read to centre on a passed place, and the map tap and Locate handlers are attached.
     */
    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap=mapboxMap;
        // Map is set up and the style has loaded. Now you can add additional data or make other map adjustments.
        mapboxMap.getUiSettings().setAttributionEnabled(false);
        mapboxMap.getUiSettings().setLogoEnabled(false);
        // Set the style after mapView was retrieved from MapActivity
        mapboxMap.setStyle(new Style.Builder().fromUri(vibrant_city)
                        .withImage("ICON_ID",
                                BitmapFactory.decodeResource(getResources(), R.drawable.red_marker))
                        .withImage("carpark_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_carpark_))
                        .withImage("carpark_blue_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.blue_v3))
                        .withImage("carpark_gray_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.gray_v3))


                        .withImage("kinder_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_kinder_))
                        .withImage("libraries_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_libraries_))
                        .withImage("bo_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_hdb_flat_2))
                        .withImage("hdb_shops_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_shop))
                        .withImage("heartland_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_heartland_))
                        .withImage("pmkt_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_hawker_))
                        .withImage("parks_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_parks_))
                        .withImage("heritage_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_heritage_))
                        .withImage("sports_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_sports_))
                        .withImage("childcare_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_childcare_))
                        .withImage("cc_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_community_centre_))
                        .withImage("tourism_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_place_))

                        .withImage("spf_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_police_))
                        .withImage("rc_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_rc_))
                        .withImage("mrt_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_mrt_))
                        .withImage("town_council_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.new_towncouncil_))

                        .withImage("cpf_centre_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_cpf_))
                        .withImage("elder_care_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_elderly_care_))
                        .withImage("family_service_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_family_service_))
                        .withImage("hospital_icon",
                                BitmapFactory.decodeResource(getResources(), R.drawable.ic_hospital_))

                , new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        mapboxMap.setMaxZoomPreference(18);
                        mapboxMap.setMinZoomPreference(10);
                        // With a passed place the location component is not started here; the
                        // Locate button can still start it.
                        if(mapName.isEmpty()){
                        enableLocationComponent(style);
                        }
                        // SymbolManager takes the loaded style, so it cannot be built before this
                        // callback.
                        symbolManager = new SymbolManager(mapView, mapboxMap, mapboxMap.getStyle());
                    }
                });

        // getStyle with a callback waits for the style, so the marker drawn by updateMap has a
        // style to go into. A non-null "nameVal" switches to search mode; a latitude or longitude
        // of exactly 0 makes the code use a default point.
        mapboxMap.getStyle(style -> {
                if (getArguments() != null) {
                    if (getArguments().getString("nameVal") != null) {
                        argLat  = getArguments().getDouble("lat");
                        argLng  = getArguments().getDouble("lng");
                        mapName  = getArguments().getString("nameVal");
                        try {
                            if(argLat!=0.0 && argLng!=0.0) {
                                // An existing searchedLocation is reused and only its coordinates
                                // are replaced.
                                if(searchedLocation==null){
                                    searchedLocation = new Location("search");
                                }
                            } else {
                                // fall back to a default location
                                argLat = 1.3326023508428800;
                                argLng = 103.8496830032707700;
                                if(searchedLocation==null){
                                    searchedLocation = new Location("search");
                                }
                            }
                            searchedLocation.setLatitude(argLat);
                            searchedLocation.setLongitude(argLng);
                        } catch (Exception e) {
                            // Any exception while setting the coordinates is logged and the camera
                            // still moves to searchedLocation below.
                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                        }

                        // The sort item belongs to the shop theme, which this search does not
                        // load.
                        if (menu != null) {
                            menu.removeItem(R.id.sortButton);
                        }
                        // Showing the name and the clear icon makes the next tap on clearSearch
                        // clear the search.
                        if (!mapName.equalsIgnoreCase("")) {
                            btnAddrSearch.setText(mapName);
                            clearSearch.setBackgroundResource(R.drawable.ic_clear_search_api_holo_light_old);
                        }
                        // Draws the place's red marker with its callout and centres the camera on
                        // it at zoom 15.
                        updateMap(searchedLocation.getLatitude(), searchedLocation.getLongitude(), mapName);
                    } else {
                        // Without a name, requests centre on the device location.
                        mapName = "";
                    }
                }});
        mapboxMap.addOnMapClickListener(this);
        // Turns the location component on again, asking for permission if needed, and jumps to the
        // last device location at zoom 15 when one is known.
        buttonLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableLocationComponent(mapboxMap.getStyle());
                if(userSelectedLocation!=null){
                    mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userSelectedLocation.getLatitude(),userSelectedLocation.getLongitude()),15));
                }
            }
        });
    }

    /**
     * Draws one selected red marker with a callout when mapName is non-empty, then centres the
     * camera on the given point at zoom 15 in every case. The marker test reads the mapName field,
     * not name, so a call with an empty or placeholder name still draws a marker while a search is
     * active.
     */
    private void updateMap(double latitude, double longitude, String name) {
        // Build marker
        ArrayList<Feature> symbolLayerIconFeatureList = new ArrayList<>();
        if(!mapName.equalsIgnoreCase("")) {
            Feature feature = Feature.fromGeometry(
                    Point.fromLngLat(longitude, latitude));
            feature.addBooleanProperty(PROPERTY_SELECTED, true);
            feature.addStringProperty(PROPERTY_FULL_NAME, name);
            String shortName = name;
            // Names over 30 characters keep their first 29 and gain "...": a 45-character name
            // becomes 32 characters. The callout image is stored under this short name.
            if (name.length() > 30) {
                shortName = name.substring(0, 29) + "...";
            }
            feature.addStringProperty(POI_PROPERTY, "ICON_ID");
            feature.addStringProperty(PROPERTY_NAME, shortName);
            symbolLayerIconFeatureList.add(feature);

            // setUpData replaces the source and layers with this one feature; GenerateViewIconTask
            // then renders the bubble image that the callout layer finds by name.
            setUpData(FeatureCollection.fromFeatures(symbolLayerIconFeatureList), R.drawable.red_marker);
            new GenerateViewIconTask(ShowMapMain.this).execute(featureCollection);
        }
        // Any exception from moving the camera is swallowed, leaving the view where it was.
        try {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latitude, longitude), 15));

        } catch(Exception e){  }
    }

    /**
     * With permission granted, activates the component with its own engine turned off, because
     * initLocationEngine supplies locations and pushes each one in through forceLocationUpdate.
     * Without permission, a request is made and the answer comes back through onPermissionResult,
     * which calls this method again. Camera mode TRACKING follows the puck and render mode COMPASS
     * draws its bearing.
     */
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
// Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(getActivity())) {

// Get an instance of the component
            locationComponent = mapboxMap.getLocationComponent();

// Activate with options
            locationComponent.activateLocationComponent(
                    LocationComponentActivationOptions.builder(getActivity(), loadedMapStyle)
                            .useDefaultLocationEngine(false)
                            .build());

// Enable to make component visible
            locationComponent.setLocationComponentEnabled(true);

// Set the component's camera mode
            locationComponent.setCameraMode(CameraMode.TRACKING);

// Set the component's render mode
            locationComponent.setRenderMode(RenderMode.COMPASS);

            // The component has no engine of its own, so updates only reach it through the
            // callback registered here.
            initLocationEngine();
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(getActivity());
        }
    }

    private LocationEngine locationEngine;
    /**
     * Updates are asked for every 1000 ms and may be batched for up to 5 × 1000 = 5000 ms.
     */
    private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
    private static final long DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5;

    /**
     * Only enableLocationComponent calls this, and only after checking permission. Removing the
     * callback from any earlier engine first keeps repeated calls, one per Locate tap, from
     * stacking listeners. Updates arrive on the main looper, and getLastLocation sends an
     * immediate reading through the same callback.
     */
    @SuppressLint("MissingPermission")
    private void initLocationEngine() {
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
        // Picks the best engine available on the device.
        locationEngine = LocationEngineProvider.getBestLocationEngine(getActivity());

        LocationEngineRequest request = new LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();

        locationEngine.requestLocationUpdates(request, callback, getActivity().getMainLooper());
        locationEngine.getLastLocation(callback);
    }

    /**
     * handleClickIcon reads the feature properties through these keys. The "{poi}" and
     * "{lotsAvailable}" tokens in the layer definitions must match the values of POI_PROPERTY and
     * PROPERTY_LOT_AVAILABLE.
     */
    private static final String CALLOUT_LAYER_ID = "CALLOUT_LAYER_ID";
    private static final String MARKER_LAYER_ID = "MARKER_LAYER_ID";
    private static final String POI_PROPERTY = "poi";
    private static final String PROPERTY_NAME = "name";
    private static final String PROPERTY_ADDRESS = "address";
    private static final String PROPERTY_FULL_NAME = "full_name";
    private static final String PROPERTY_DISTANCE = "distance";
    /**
     * The callout layer shows a feature only while this property is true.
     */
    private static final String PROPERTY_SELECTED = "selected";
    private static final String PROPERTY_POI_NAME = "poi_name";
    private static final String PROPERTY_FILTER = "filter";
    private static final String PROPERTY_BLOCK = "block";
    private static final String PROPERTY_LOT_AVAILABLE = "lotsAvailable";

    /**
     * One source feeds both the marker and the callout layer.
     */
    private static final String GEOJSON_SOURCE_ID = "GEOJSON_SOURCE_ID";
    private static final String MARKER_IMAGE_ID = "MARKER_IMAGE_ID";
    private static final String PROPERTY_CAPITAL = "capital";
    private PermissionsManager permissionsManager;

    /**
     * A single callback object, so removeLocationUpdates in initLocationEngine and in the teardown
     * methods matches the one registered.
     */
    private LocationChangeListeningActivityLocationCallback callback =
            new LocationChangeListeningActivityLocationCallback(this);

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {

    }

    /**
     * Hands the system's permission answer to PermissionsManager, which reports it through
     * onPermissionResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On a grant, waits for the style and activates the location component; a denial leaves the
     * map without the user's position.
     */
    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            mapboxMap.getStyle(new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(@NonNull Style style) {
                    enableLocationComponent(style);
                }
            });
        }
    }

    /**
     * handleClickIcon queries rendered features by screen point, so the tapped LatLng is projected
     * back to the screen. Its result, true, consumes the tap.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {
        PointF pt = mapboxMap.getProjection().toScreenLocation(point);
        return handleClickIcon(pt);
    }
    /**
     * Receives location results from the engine started in initLocationEngine, reaching the
     * fragment through a weak reference.
     */
    private class LocationChangeListeningActivityLocationCallback implements LocationEngineCallback<LocationEngineResult> {

        private final WeakReference<ShowMapMain> fragmentRef;

        LocationChangeListeningActivityLocationCallback(ShowMapMain fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location has changed.
         *
         * @param result the LocationEngineResult object which has the last known location within it.
         */
        @Override
        public void onSuccess(LocationEngineResult result) {
            // fragment is null once the fragment has been collected, and the fix is then ignored.
            // A fix with no location changes nothing.
            ShowMapMain fragment = fragmentRef.get();

            if (fragment != null) {
                    if (result.getLastLocation() == null) {
                        return;
                    }
                    // Updates are ignored until onMapReady has set mapboxMap.
                    if(fragment.mapboxMap!=null){
                        if(result.getLastLocation()!=null){

                            // The component's own engine is off, so the puck only moves when a
                            // location is forced in here.
                            fragment.mapboxMap.getLocationComponent().forceLocationUpdate(result.getLastLocation());
                            // Stored in the static field that every request and Street View read.
                            userSelectedLocation = result.getLastLocation();

                            // Until a place is searched, each update recentres the camera at zoom
                            // 15 on the device.
                            if(searchedLocation==null){
                                updateMap(userSelectedLocation.getLatitude(), userSelectedLocation.getLongitude(),
                                        "user location");
                            }
                        }
                    }

            }
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location can't be captured
         *
         * @param exception the exception message
         */
        @Override
        public void onFailure(@NonNull Exception exception) {
            ShowMapMain fragment = fragmentRef.get();
            // no fix, as when location is off: the prompt asks to turn it on, and its OK locates again
            if (fragment != null && fragment.getActivity() != null) {
                fragment.startActivity(new Intent(fragment.getActivity(), LocationOnOff_Similar_To_Google_Maps.class));
            }
        }
    }
    /**
     * Rebuilt before each display: the layer item always, the filter item only while the shop
     * theme is shown, with an icon telling whether a category is chosen. The menu is kept in a
     * field for the click handlers.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ShowMapMain.this.menu = menu;
        menu.clear();
        menuItem = menu.add(1, R.id.map_layer, 1, getResources().getString(R.string.wcag_layer_filter));
        menuItem.setIcon(R.drawable.layer);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (themeLayer.equalsIgnoreCase("hdb_shops")) {
            menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, getResources().getString(R.string.wcag_filter));
            if (filter.equalsIgnoreCase("")) {
                menuItem.setIcon(R.drawable.filter);
            } else {
                menuItem.setIcon(R.drawable.filter_x);
            }
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /**
     * Items are created in onPrepareOptionsMenu instead.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Removes any earlier dialog tagged "show_dialog" in one transaction; show() commits its own
     * transaction to add the new one.
     */
    private void showDialog(String title, String message) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Create and show the dialog.
        ShowDialogFragment.newInstance(title,
                message).show(getFragmentManager(), "show_dialog");
        ft.commit();
    }

    /**
     * Opens a popup anchored under the layer item: the layer item shows theme buttons and the sort
     * item shows shop categories. Each theme button sets themeLayer and themeName, clears
     * annotations, drops the sort item, stops the refresh timer, logs a screen view, dismisses the
     * popup and starts a new AsyncServiceSearch. Only the car park button restarts the timer, and
     * only the shop button adds the sort item back.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Any menu action forgets the list-tapped item, so Street View falls back to the search or
        // device location.
        isItemClicked = false;
        popupWindow = new PopupWindow(getActivity());
        // Used as is for an item that is neither the layer nor the sort item.
        View layoutOfPopup = getActivity().getLayoutInflater().inflate(R.layout.test, null);

        if (item.getItemId() == R.id.map_layer) {
            layoutOfPopup = getActivity().getLayoutInflater().inflate(R.layout.test, null);
        } else if (item.getItemId() == R.id.sortButton) {
            layoutOfPopup = getActivity().getLayoutInflater().inflate(R.layout.shop_category, null);
        }

        try {
            popupWindow.setContentView(layoutOfPopup);
            popupWindow.setHeight((int) getResources().getDimension(R.dimen.popup_height));
            popupWindow.setWidth((int) getResources().getDimension(R.dimen.popup_width));
            // Focusable so the popup takes touches itself; outside touches are passed to it as
            // well.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // The overload taking a gravity exists from API 19, so older devices anchor without
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupWindow.showAsDropDown(getActivity().findViewById(R.id.map_layer), 0, 0, Gravity.RIGHT);
            } else {
                popupWindow.showAsDropDown(getActivity().findViewById(R.id.map_layer), 0, 0);
            }
        } catch (Exception e) {
            // If showing under the layer item throws, the popup is anchored under the sort item
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupWindow.showAsDropDown(getActivity().findViewById(R.id.sortButton), 0, 0, Gravity.RIGHT);
            } else {
                popupWindow.showAsDropDown(getActivity().findViewById(R.id.sortButton), 0, 0);
            }
        }
        // One bundle is shared by every theme button; each click overwrites the same three keys
        // before logging.
        Bundle bundle = new Bundle();
        if (item.getItemId() == R.id.map_layer) {

            mapboxMap.getMarkers().clear();

            // Car parks are the only theme refreshed on a timer.
            layoutOfPopup.findViewById(R.id.carparks).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "carparks";
                    themeName = "car parks";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);
                    popupWindow.dismiss();
                    try {
                        // The running timer is stopped before a new one is made, so only the new
                        // task reloads.
                        if (timer != null) {
                            timer.cancel();
                            timertask.cancel();
                            timer.purge();
                        }
                        // With mapPref on, the first reload comes one minute after selection and
                        // then every minute (60,000 ms); with it off the new timer is cancelled at
                        // once.
                        timer = new Timer();
                        timertask = new MyTimerTask();
                        if (mapPref) {
                            if (themeLayer.equalsIgnoreCase("carparks")) {
                                timer.schedule(timertask, DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
                            } else {
                                if (timer != null) {
                                    timer.cancel();
                                    timertask.cancel();
                                    timer.purge();
                                }
                            }
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                timertask.cancel();
                                timer.purge();
                            }
                        }
                    } catch (Exception e) {
                    }

                    bundle.putString("screenName", "HDB Map Services - Car Parks");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    // An AsyncTask runs only once, so each selection builds a new one.
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });

            // Same steps as every theme below apart from car parks and shops: the refresh timer is
            // stopped and the chosen code is loaded.
            layoutOfPopup.findViewById(R.id.kindergartens).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "KINDER";
                    themeName = "kindergartens";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);
                    bundle.putString("screenName", "HDB Map Services - Kindergartens");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });

            layoutOfPopup.findViewById(R.id.library).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "LIB";
                    themeName = "libraries";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);
                    bundle.putString("screenName", "HDB Map Services - Libraries");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });

            layoutOfPopup.findViewById(R.id.hdbBranches).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "BO";
                    themeName = "HDB branches";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - HDB Branches");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });

            layoutOfPopup.findViewById(R.id.crgHeartLandTrail).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "CRGHEARTLANDTRAIL";
                    themeName = "heartland spots";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Heartland Spots");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });

            // Choosing shops resets the category so all shops load, and adds the sort item with
            // the plain filter icon.
            layoutOfPopup.findViewById(R.id.hdbShops).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    filter = "";
                    themeLayer = "hdb_shops";
                    themeName = "HDB shops";
                    if (mapboxMap != null) {
                        mapboxMap.clear();

                    }
                    menu.removeItem(R.id.sortButton);
                    // The sort item is added directly; onPrepareOptionsMenu adds it as well
                    // whenever it next rebuilds the menu, because themeLayer is now "hdb_shops".
                    menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, R.string.wcag_filter);
                    menuItem.setIcon(R.drawable.filter);
                    menuItem.setContentDescription(getResources().getString(R.string.wcag_filter));
                    MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

                    bundle.putString("screenName", "HDB Map Services - HDB Shops");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });

            layoutOfPopup.findViewById(R.id.hawker).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "PMKT";
                    themeName = "hawker centres";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Hawker Centres");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.parks).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "PARKS";
                    themeName = "parks";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Parks");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.heritage).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "HERITAGE";
                    themeName = "places of heritage";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Places of Heritage");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.sports).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "SPORTS";
                    themeName = "sports facilities";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Sports Facilities");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.childCare).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "CHILDC";
                    themeName = "child care centres";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Child Care Centres");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });

            layoutOfPopup.findViewById(R.id.community).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "CC";
                    themeName = "community centres";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Community Centres");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.cpfCentres).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "CPFCENTRES";
                    themeName = "CPF centres";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - CPF Centres");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.elderCareFacilities).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "ELDERCARE";
                    themeName = "eldercare facilities";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Eldercare Facilities");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.familyServiceCentres).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "FAMILYSERVICES";
                    themeName = "family services centres";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Family Services Centres");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.hospitals).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "HOSPITALS";
                    themeName = "hospitals";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Hospitals");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.interests).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "TOURISM";
                    themeName = "places of interest";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Places of Interest");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });


            layoutOfPopup.findViewById(R.id.police).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "SPF";
                    themeName = "police centres/posts";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Police Centres/ Posts");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.rc).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "RC";
                    themeName = "RC centres";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - RC Centres");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            
            layoutOfPopup.findViewById(R.id.mrt).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    themeLayer = "MRT";
                    themeName = "MRT/LRT stations";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - MRT/ LRT Stations");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
                }
            });
            layoutOfPopup.findViewById(R.id.towncouncil).setOnClickListener(v-> {
                    themeLayer = "town_council";
                    themeName = "town councils";
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    menu.removeItem(R.id.sortButton);

                    bundle.putString("screenName", "HDB Map Services - Town Councils");
                    bundle.putString("environment", CommonData.site_environment);
                    bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                    mFirebaseAnalytics.logEvent("screenView", bundle);
                    if (timer != null) {
                        timer.cancel();
                        timertask.cancel();
                        timer.purge();
                    }
                    popupWindow.dismiss();
                    new AsyncServiceSearch().execute(themeLayer);
            });
        }

        else if (item.getItemId() == R.id.sortButton) {

            // Category buttons: "all" empties filter and each other button sets filter to its own
            // code, then filterShops reloads the shop theme.
            layoutOfPopup.findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = "";
                    filterShops();
                }
            });

            layoutOfPopup.findViewById(R.id.CT6501).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = "CT6501";
                    filterShops();
                }
            });
            layoutOfPopup.findViewById(R.id.CT6502).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = "CT6502";
                    filterShops();
                }
            });
            layoutOfPopup.findViewById(R.id.CT6503).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = "CT6503";
                    filterShops();
                }
            });
            layoutOfPopup.findViewById(R.id.CT6504).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = "CT6504";
                    filterShops();
                }
            });
            layoutOfPopup.findViewById(R.id.CT6505).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = "CT6505";
                    filterShops();
                }
            });
            layoutOfPopup.findViewById(R.id.CT6506).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = "CT6506";
                    filterShops();
                }
            });
            layoutOfPopup.findViewById(R.id.CT6507).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = "CT6507";
                    filterShops();
                }
            });
            layoutOfPopup.findViewById(R.id.CT6508).setOnClickListener(v-> {
                    filter = "CT6508";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6509).setOnClickListener(v-> {
                    filter = "CT6509";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6510).setOnClickListener(v-> {
                    filter = "CT6510";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6511).setOnClickListener(v-> {
                    filter = "CT6511";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6512).setOnClickListener(v-> {
                    filter = "CT6512";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6513).setOnClickListener(v-> {
                    filter = "CT6513";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6514).setOnClickListener(v-> {
                    filter = "CT6514";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6515).setOnClickListener(v-> {
                    filter = "CT6515";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6516).setOnClickListener(v-> {
                    filter = "CT6516";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6517).setOnClickListener(v-> {
                    filter = "CT6517";
                    filterShops();
            });
            layoutOfPopup.findViewById(R.id.CT6518).setOnClickListener(v-> {
                    filter = "CT6518";
                    filterShops();
            });
        }
        return true;
    }

    /**
     * Modal spinner; cancelable is false, so Back and outside taps leave it open and the listener
     * only runs if cancel() is called on the dialog.
     */
    public void showLoading() {
        progress = ProgressDialog.show(new ContextThemeWrapper(getActivity(),
                R.style.Theme_AppCompat_Light_Dialog), "", new SpannableString(
                "Please wait while we load the information."), true, false,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (loadLocationThread != null) {
                                // The field is cleared before interrupting, so a second cancel
                                // finds no thread.
                                Thread tempThread = loadLocationThread;
                                loadLocationThread = null;
                                tempThread.interrupt();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Does nothing when no dialog has been shown.
     */
    public void dismissLoading() {
        if (progress != null) {
            this.progress.dismiss();
        }
    }
    /**
     * Stores the collection that refreshSource and handleClickIcon read, then sets the buttons:
     * with no theme and no "layer" argument only Street View shows, otherwise the list button
     * shows when poiList has entries. Once the style is ready, old layers and source are removed
     * and rebuilt in order: source first because both layers name it, then the image, the marker
     * layer, and the callout layer last so bubbles draw above markers.
     */
    public void setUpData(final FeatureCollection collection, final int icon) {
        this.featureCollection = collection;

        if (themeLayer.equals("") && (getArguments()==null || getArguments().getString("layer")==null)) {
            streetview.setVisibility(View.VISIBLE);
            themeList.setVisibility(View.GONE);

        } else {
            if (poiList.size() != 0) {
                themeList.setVisibility(View.VISIBLE);
            } else {
                themeList.setVisibility(View.GONE);
            }
            // Tapping the list button swaps the map for the list and drops the layer item; the car
            // park map button restores both.
            themeList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu.removeItem(R.id.map_layer);
                    mapListContainer.setVisibility(View.VISIBLE);
                    mapContainer.setVisibility(View.GONE);

                }
            });
        }
        // Without a map yet, only the collection and the buttons change.
        if(mapboxMap!=null) {
            mapboxMap.getStyle(style -> {
                if (style.getLayer(MARKER_LAYER_ID)!=null)
                    style.removeLayer(MARKER_LAYER_ID);
                if (style.getLayer(CALLOUT_LAYER_ID)!=null)
                    style.removeLayer(CALLOUT_LAYER_ID);
                if (style.getSource(GEOJSON_SOURCE_ID)!=null)
                    style.removeSource(GEOJSON_SOURCE_ID);
                setupSource(style);
                setUpImage(style, icon);
                setUpMarkerLayer(style);
                setUpInfoWindowLayer(style);
                refreshSource();
            });
        }
    }
    /**
     * A new source is made on every setUpData and kept in source for refreshSource.
     */
    private void setupSource(@NonNull Style loadedStyle) {
        source = new GeoJsonSource(GEOJSON_SOURCE_ID, featureCollection);
        loadedStyle.addSource(source);
    }

    private void setUpImage(@NonNull Style loadedStyle, int icon) {
        loadedStyle.addImage(MARKER_IMAGE_ID, BitmapFactory.decodeResource(
                ShowMapMain.this.getResources(), icon));
    }
    private GeoJsonSource source;
    /**
     * Properties are changed in place on the features, so the source has to be given the
     * collection again for a change to render. Nothing happens before setupSource has run.
     */
    private void refreshSource() {
        if (source != null && featureCollection != null) {
            source.setGeoJson(featureCollection);
        }
    }
    /**
     * Sets up the marker layer; car parks also show the number of available lots.
     *
     * @param loadedStyle the loaded style to apply the layer to
     */
    private void setUpMarkerLayer(@NonNull Style loadedStyle) {
        // Check marker layer is available
            if(loadedStyle.getLayer(MARKER_LAYER_ID)!=null){
                // Removing the old marker layer first lets the same id be added again.
                loadedStyle.removeLayer(MARKER_LAYER_ID);
            }
            // Car parks show icons at half size with the lots count from the lotsAvailable
            // property drawn in white over them; other themes show full-size icons without text.
            // Both offset the icon by -8 on the vertical axis.
            if(themeLayer.equalsIgnoreCase("carparks")) {
                Expression lotsAvailableText = Expression.format(Expression.formatEntry(Expression.get(PROPERTY_LOT_AVAILABLE), Expression.FormatOption.formatTextColor(Color.WHITE)));
                loadedStyle.addLayer(new SymbolLayer(MARKER_LAYER_ID, GEOJSON_SOURCE_ID)
                        .withProperties(PropertyFactory.iconImage("{poi}"),
                                PropertyFactory.iconAllowOverlap(true),
                                PropertyFactory.iconOffset(new Float[]{0f, -8f}),
                                PropertyFactory.iconSize(0.5f),
                                PropertyFactory.textField("{lotsAvailable}"),
                                PropertyFactory.textField(lotsAvailableText),
                                PropertyFactory.textOffset(new Float[]{0f, -.5f})));
            } else {
                loadedStyle.addLayer(new SymbolLayer(MARKER_LAYER_ID, GEOJSON_SOURCE_ID)
                        .withProperties(PropertyFactory.iconImage("{poi}"),
                                PropertyFactory.iconAllowOverlap(true),
                                PropertyFactory.iconOffset(new Float[]{0f, -8f}),
                                PropertyFactory.iconSize(1f)));
            }
    }

    /**
     * Draws the bubble whose image id equals the feature's "name" property, registered by
     * GenerateViewIconTask through setImageGenResults. The filter keeps only features with
     * selected true, so flipping that property shows or hides a bubble; the bottom anchor and
     * offset place it above the marker.
     */
    private void setUpInfoWindowLayer(@NonNull Style loadedStyle) {
        if(loadedStyle.getLayer(CALLOUT_LAYER_ID)!=null){
            loadedStyle.removeLayer(CALLOUT_LAYER_ID);
        }
        loadedStyle.addLayer(new SymbolLayer(CALLOUT_LAYER_ID, GEOJSON_SOURCE_ID)
                .withProperties(
                        PropertyFactory.iconImage("{name}"),
                        PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                        PropertyFactory.iconAllowOverlap(true), //bubble show
                        PropertyFactory.iconOffset(new Float[]{-2f, -28f})
                ).withFilter(Expression.eq((Expression.get(PROPERTY_SELECTED)), Expression.literal(true)))

        );
    }
    /**
     * Any open drawer is closed first. A marker hit matches features in the collection by full
     * name: for car parks the match is deselected and rates are fetched through
     * AsyncRequestServerTime; elsewhere a selected match is deselected and an unselected one
     * becomes selected and remembered. Every other feature is deselected. A callout hit opens
     * heartland or shop details, or a name dialog for non-car-park themes. A miss hides the
     * remembered bubble. Each branch returns true.
     */
    private boolean handleClickIcon(PointF screenPoint) {
        if (markerDetailLayout.isOpened()) {
            themeList.setVisibility(View.VISIBLE);
            streetview.setVisibility(View.VISIBLE);
            buttonLocate.setVisibility(View.VISIBLE);
            markerDetailLayout.close();
        }
        // Only the marker layer is queried, and the first feature under the point is used.
        List<Feature> features = mapboxMap.queryRenderedFeatures(screenPoint,MARKER_LAYER_ID);
        if(!features.isEmpty()){
            // The full name is used for matching because the display name may be cut to 30
            // characters.
            String name = features.get(0).getStringProperty(PROPERTY_FULL_NAME);
            List<Feature> featureList = featureCollection.features();
            if(featureList!=null){
                // With features A, B and C and none selected, tapping B deselects A, selects B and
                // stores index 1, then deselects C; tapping B again finds it selected and
                // deselects it.
                for (int i = 0; i < featureList.size(); i++) {
                    if (featureList.get(i).getStringProperty(PROPERTY_FULL_NAME).equals(name)) {
                        if (themeLayer.equalsIgnoreCase("carparks")) {
                            setFeatureSelectState(featureList.get(i), false);
                            try {
                                // For car parks full_name holds the car park number, which becomes
                                // the rates request key.
                                AsyncRequestServerTime serverTimeTask = new AsyncRequestServerTime();
                                serverTimeTask.execute(name);
                            } catch (Exception e) {}
                        } else if (featureSelectStatus(i)) {
                            setFeatureSelectState(featureList.get(i), false);
                        } else {
                            selectedMarker = i;
                            selectedFeature = featureList.get(selectedMarker);
                            setSelected(i);
                        }
                    } else {
                        setFeatureSelectState(featureList.get(i), false);
                        refreshSource();
                    }
                }
                return true;
            } else {
                setFeatureSelectState(featureList.get(selectedMarker), false);
                refreshSource();
                return true;
            }

        } else {
            // No marker under the point, so the callouts are tried.
            features = mapboxMap.queryRenderedFeatures(screenPoint,CALLOUT_LAYER_ID);
            if(!features.isEmpty()){
                String name = features.get(0).getStringProperty(PROPERTY_NAME);
                String fullName = features.get(0).getStringProperty(PROPERTY_FULL_NAME);
                String postalCode = features.get(0).getStringProperty(PROPERTY_POI_NAME);
                String street = features.get(0).getStringProperty(PROPERTY_ADDRESS);
                String shopFilter = features.get(0).getStringProperty(PROPERTY_FILTER);
                // Shop callouts carry the block, postal code, street and filter that the shop list
                // screen needs.
                if(themeLayer.equalsIgnoreCase("carparks") || themeLayer.equalsIgnoreCase("hdb_shops") || themeLayer.equalsIgnoreCase("CRGHEARTLANDTRAIL")) {
                    Intent intent = new Intent();
                    if (themeLayer.equalsIgnoreCase("CRGHEARTLANDTRAIL")) {
                        intent = new Intent(getActivity(), HeartlandDetailActivity.class);
                        Bundle b = new Bundle();
                        b.putString("name", fullName);
                        intent.putExtras(b);
                        startActivity(intent);
                    } else if (themeLayer.equalsIgnoreCase("hdb_shops")) {
                        intent = new Intent(getActivity(), ListShopsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("block", features.get(0).getStringProperty(PROPERTY_BLOCK));
                        b.putString("postal", postalCode);
                        b.putString("street", street);
                        b.putString("filter", shopFilter);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                } else {
                    showDialog(getResources().getString(R.string.app_name), fullName);
                }
                return true;
            } else {
                // Hides the bubble chosen last; before any selection the feature is null and
                // nothing changes.
                setFeatureSelectState(selectedFeature, false);
                refreshSource();
                return true;
            }
        }
    }
    /**
     * Index into featureCollection of the feature selected last, 0 until one is.
     */
    private int selectedMarker = 0;
    private Feature selectedFeature;
    /**
     * Marks the feature at index as selected so its bubble appears.
     */
    private void setSelected(int index) {
        if (featureCollection.features() != null) {
            Feature feature = featureCollection.features().get(index);
            setFeatureSelectState(feature, true);
            refreshSource();
        }
    }
    /**
     * Writes the flag into the feature's own property object and refreshes the source; a null
     * feature or one without properties is left alone.
     */
    private void setFeatureSelectState(Feature feature, boolean selectedState) {
        if(feature!=null){
            if (feature.properties() != null) {
                feature.properties().addProperty(PROPERTY_SELECTED, selectedState);
                refreshSource();
            }
        }
    }
    /**
     * Returns false when no collection exists yet.
     */
    private boolean featureSelectStatus(int index) {
        if (featureCollection == null) {
            return false;
        }
        return featureCollection.features().get(index).getBooleanProperty(PROPERTY_SELECTED);
    }
    /**
     * Adds the bubble bitmaps keyed by display name, the ids the callout layer's "{name}"
     * resolves; features sharing a display name share one image.
     */
    public void setImageGenResults(HashMap<String, Bitmap> imageMap) {
        if (mapboxMap != null) {
            mapboxMap.getStyle(style -> {
                style.addImages(imageMap);
            });
        }
    }
    /**
     * Runs on AsyncServiceSearch's background thread. It resets the lists and picks a parser by
     * theme: car parks, shops with or without a category, and every other code through parseThemes
     * as the POI type.
     */
    public void retrievePOIs() {
        try {
            errorLoading = false;
            poiList = new ArrayList<POI>();
            poiList2 = new ArrayList<POI>();

            if (themeLayer.equalsIgnoreCase("carparks")) {
                parseCarparks();

            } else if (themeLayer.equalsIgnoreCase("hdb_shops")) {
                if (filter.equalsIgnoreCase("")) {
                    parseShops();
                } else {
                    parseShopsFilter();
                }
            } else {
                parseThemes(themeLayer);
            }
        } catch (Exception e) {
            errorLoading = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }
    /**
     * Builds the request from the themes URL resource with the centre's longitude, "&coordY="
     * latitude, the type and a radius, then reads the XML as a stream. A "POI" start tag begins an
     * entry, each text event is kept in text, and each known end tag copies the last text into the
     * entry; the closing "POI" tag adds the distance and stores it. On any exception errorLoading
     * is set and entries parsed so far stay in poiList.
     */
    public void parseThemes(String type) {
        POI poi = null;
        InputStream in = null;
        try {
            poiList = new ArrayList<POI>();
            // 500 for every theme except the heartland trail, which gets 100000.
            int radius = 500;
            if(themeLayer.equalsIgnoreCase("CRGHEARTLANDTRAIL")) {
                radius = 100000;
            }
            // The centre is the device location while no place is searched, otherwise
            // searchedLocation.
            if (mapName.equalsIgnoreCase("")) {
                in = NewFunctionXML
                        .loadXmlFromNetwork(getString(R.string.map_service_themes)
                                + userSelectedLocation.getLongitude() + "&coordY="
                                + userSelectedLocation.getLatitude() + "&inCoordType=LL84&outPOIType="
                                + type + "&radius="+radius+"&outCoordType=BOTH");
            } else {
                in = NewFunctionXML
                        .loadXmlFromNetwork(getString(R.string.map_service_themes)
                                +searchedLocation.getLongitude()
                                + "&coordY=" + searchedLocation.getLatitude()
                                + "&inCoordType=LL84&outPOIType=" + type
                                + "&radius="+radius+"&outCoordType=BOTH");
            }
            // Wraps the stream in a pull parser; events are read one at a time with next().
            XmlPullParser parser = NewFunctionXML.parse(in);
            int eventType = parser.getEventType();
            String tagname = "";
            String text = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is only read in the tag cases, where it names the tag.
                tagname = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("POI")) {
                            poi = new POI();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags before the first "POI" are skipped because poi is still null.
                        if (poi != null) {
                            if (tagname.equalsIgnoreCase("Longitude")) {
                                // X holds latitude and Y longitude across the class; features are
                                // built with Point.fromLngLat(getY(), getX()).
                                poi.setY(Double.parseDouble(text));
                            } else if (tagname.equalsIgnoreCase("Latitude")) {
                                poi.setX(Double.parseDouble(text));
                            } else if (tagname.equalsIgnoreCase("POIName")) {
                                poi.setPoiNumber(text);
                            } else if (tagname.equalsIgnoreCase("POIAddress")) {
                                poi.setPoiAddress(text);
                            } else if (tagname.equalsIgnoreCase("POI")) {
                                // Heartland trail entries get no distance.
                                if(!themeLayer.equalsIgnoreCase("CRGHEARTLANDTRAIL") ) {
                                    if (mapName.equalsIgnoreCase("")) {
                                        Double userDistance = DistanceManager.getWholeDistance(userSelectedLocation.getLatitude(), userSelectedLocation.getLongitude(), poi.getX(), poi.getY(), "K");
                                        poi.setDistance(userDistance);
                                    } else {
                                        Double userDistance = DistanceManager.getWholeDistance(searchedLocation.getLatitude(), searchedLocation.getLongitude(), poi.getX(), poi.getY(), "K");
                                        poi.setDistance(userDistance);
                                    }
                                }
                                poiList.add(poi);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            errorLoading = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } finally {
            // The stream is closed whether parsing finished or threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
        }
    }
    /**
     * Same streaming approach as parseThemes over "Carparking" elements, within bounds 500 of the
     * centre. CoordX and CoordY fill X and Y, CarParkingNo becomes the number that later keys the
     * rates request, and CpkAvail keeps the lot count as text.
     */
    public void parseCarparks() {
        POI poi = null;
        InputStream in = null;
        try {
            poiList = new ArrayList<POI>();
            poiList2 = new ArrayList<POI>();

            XmlPullParser parser = null;
            if (mapName.equalsIgnoreCase("")) {
                in = NewFunctionXML
                        .loadXmlFromNetwork(getString(R.string.map_services_carpark)
                                + userSelectedLocation.getLongitude()
                                + "&latd="
                                + userSelectedLocation.getLatitude()
                                + "&identifier=CPK&bounds=500");
            } else {
                in = NewFunctionXML
                        .loadXmlFromNetwork(getString(R.string.map_services_carpark)
                                + searchedLocation.getLongitude() + "&latd="
                                + searchedLocation.getLatitude()
                                + "&identifier=CPK&bounds=500");
            }

            parser = NewFunctionXML.parse(in);
            int eventType = parser.getEventType();
            String tagname = "";
            String text = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagname = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("Carparking")) {
                            poi = new POI();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (poi != null) {
                            if (tagname.equalsIgnoreCase("CoordY")) {
                                poi.setY(Double.parseDouble(text));
                            } else if (tagname.equalsIgnoreCase("CoordX")) {
                                poi.setX(Double.parseDouble(text));
                            } else if (tagname
                                    .equalsIgnoreCase("CarParkingNo")) {
                                poi.setPoiNumber(text);
                            } else if (tagname.equalsIgnoreCase("Address")) {
                                poi.setPoiAddress(text);
                            } else if (tagname.equalsIgnoreCase("CpkAvail")) {
                                poi.setCpkAvail(text);
                            } else if (tagname
                                    .equalsIgnoreCase("Carparking")) {
                                if (mapName.equalsIgnoreCase("")) {
                                    Double userDistance = DistanceManager
                                            .getWholeDistance(userSelectedLocation
                                                            .getLatitude(),
                                                    userSelectedLocation
                                                            .getLongitude(),
                                                    poi.getX(), poi.getY(), "K");
                                    poi.setDistance(userDistance);
                                } else {
                                    Double userDistance = DistanceManager
                                            .getWholeDistance(
                                                    searchedLocation
                                                            .getLatitude(),
                                                    searchedLocation
                                                            .getLongitude(),
                                                    poi.getX(), poi.getY(), "K");
                                    poi.setDistance(userDistance);
                                }
                                poiList.add(poi);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (IOException e) {
            errorLoading = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } catch (XmlPullParserException e) {
            errorLoading = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } catch (Exception e) {
            errorLoading = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
        }
    }

    /**
     * Same streaming approach over "SHOP" elements, with the trimmed filter sent as the category.
     * "Longtitude" is matched as spelled in the feed. Failures set errorLoading without logging.
     */
    public void parseShopsFilter() {

        POI poi = null;
        String blockNumber = "";
        String street = "";

        InputStream in = null;
        try {
            poiList = new ArrayList<POI>();

            XmlPullParser parser = null;

            if (mapName.equalsIgnoreCase("")) {
                in = NewFunctionXML.loadXmlFromNetwork(getString(R.string.map_service_shop_filter) + userSelectedLocation.getLongitude() + "&coordY=" + userSelectedLocation.getLatitude() + "&radius=500&category=" + filter.trim());
            } else {
                in = NewFunctionXML.loadXmlFromNetwork(getString(R.string.map_service_shop_filter) + searchedLocation.getLongitude() + "&coordY=" + searchedLocation.getLatitude() + "&radius=500&category=" + filter.trim());
            }
            parser = NewFunctionXML.parse(in);
            int eventType = parser.getEventType();
            String tagname = "";
            String text = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagname = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("SHOP")) {
                            poi = new POI();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (poi != null) {
                            if (tagname.equalsIgnoreCase("Longtitude")) {
                                poi.setY(Double.parseDouble(text));
                            } else if (tagname.equalsIgnoreCase("Latitude")) {
                                poi.setX(Double.parseDouble(text));
                            } else if (tagname.equalsIgnoreCase("BlkNum")) {
                                poi.setPoiNumber(text);
                                // Block and street are kept in locals because the title is only
                                // built when "SHOP" closes.
                                blockNumber = text;
                            } else if (tagname.equalsIgnoreCase("Street")) {
                                poi.setPoiAddress(text);
                                street = text;
                            } else if (tagname.equalsIgnoreCase("PostalCode")) {
                                poi.setPoiName(text);
                            } else if (tagname.equalsIgnoreCase("CpkAvail")) {
                                poi.setCpkAvail(text);
                            } else if (tagname.equalsIgnoreCase("SHOP")) {
                                // The list title joins block and street, so BlkNum "12" and Street
                                // "X" give "BLOCK 12 X".
                                poi.setShopTitle("BLOCK " + blockNumber + " " + street);
                                if (mapName.equalsIgnoreCase("")) {
                                    Double userDistance = DistanceManager.getWholeDistance(userSelectedLocation.getLatitude(), userSelectedLocation
                                            .getLongitude(), poi.getX(), poi.getY(), "K");
                                    poi.setDistance(userDistance);
                                } else {
                                    Double userDistance = DistanceManager.getWholeDistance(searchedLocation.getLatitude(), searchedLocation
                                            .getLongitude(), poi.getX(), poi.getY(), "K");
                                    poi.setDistance(userDistance);
                                }
                                poiList.add(poi);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (IOException e) {
            errorLoading = true;
        } catch (XmlPullParserException e) {
            errorLoading = true;
        } catch (Exception e) {
            errorLoading = true;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
        }
    }

    /**
     * Like parseShopsFilter without a category. poi starts as a throwaway POI, so end tags before
     * the first "SHOP" write into an object that is never stored.
     */
    public void parseShops() {

        Exception ex = null;
        InputStream in = null;
        try {
            POI poi = new POI();

            poiList = new ArrayList<POI>();

            XmlPullParser parser = null;
            if (mapName.equalsIgnoreCase("")) {
                in = NewFunctionXML
                        .loadXmlFromNetwork(getString(R.string.map_service_shop)
                                + userSelectedLocation.getLongitude()
                                + "&coordY="
                                + userSelectedLocation.getLatitude()
                                + "&radius=500");
            } else {
                in = NewFunctionXML
                        .loadXmlFromNetwork(getString(R.string.map_service_shop)
                                + searchedLocation.getLongitude()
                                + "&coordY="
                                + searchedLocation.getLatitude()
                                + "&radius=500");
            }
            parser = NewFunctionXML.parse(in);
            int eventType = parser.getEventType();
            String tagname = "";
            String text = "";
            String streetPref = "";
            String blockNum = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagname = parser.getName();
                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("SHOP")) {
                            poi = new POI();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tagname.equalsIgnoreCase("Longtitude")) {
                            poi.setY(Double.parseDouble(text));
                        } else if (tagname.equalsIgnoreCase("Latitude")) {
                            poi.setX(Double.parseDouble(text));
                        } else if (tagname.equalsIgnoreCase("BlkNum")) {
                            poi.setPoiNumber(text);
                            blockNum = text;
                        } else if (tagname.equalsIgnoreCase("Street")) {
                            poi.setPoiAddress(text);
                            streetPref = text;
                        } else if (tagname.equalsIgnoreCase("PostalCode")) {
                            poi.setPoiName(text);
                        } else if (tagname.equalsIgnoreCase("CpkAvail")) {
                            poi.setCpkAvail(text);
                        } else if (tagname.equalsIgnoreCase("SHOP")) {
                            poi.setShopTitle("BLOCK " + blockNum + " " + streetPref);
                            if (mapName.equalsIgnoreCase("")) {
                                Double userDistance = DistanceManager.getWholeDistance(userSelectedLocation.getLatitude(), userSelectedLocation.getLongitude(), poi.getX(), poi.getY(), "K");
                                poi.setDistance(userDistance);
                            } else {
                                Double userDistance = DistanceManager.getWholeDistance(searchedLocation.getLatitude(), searchedLocation.getLongitude(), poi.getX(), poi.getY(), "K");
                                poi.setDistance(userDistance);
                            }
                            poiList.add(poi);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            ex = e;
            errorLoading = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
        } catch (XmlPullParserException e) {
            ex = e;
            errorLoading = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
        } catch (Exception e) {
            errorLoading = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
        }
    }


    //------------------------------------------------Pull list method starts here----------------------------------------------------//

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // These four delegate to the swipe layout built in onCreateView.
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
     * Returns whether the given {@link ListView} is capable of scrolling up.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For ICS and above we can call canScrollVertically() to determine this
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            // Pre-ICS we need to manually check the first visible item and the child view's top
            // value
            return listView.getChildCount() > 0
                    && (listView.getFirstVisiblePosition() > 0
                    || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }

    /**
     * {@link SwipeRefreshLayout} is designed to have one direct child which
     * is the view which can scroll vertically. This class defers to
     * {@link #canListViewScrollUp(ListView listView)} to determine whether
     * scrolling up is possible.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * A hidden or empty list counts as unable to scroll up, so the pull gesture can start; the
         * answer is also stored in canScroll.
         */
        @Override
        public boolean canChildScrollUp() {
            final ListView listView = getListView();
            if (listView.getVisibility() == View.VISIBLE) {

                if (listView.getChildCount() > 0) {
                    canScroll = canListViewScrollUp(listView);
                } else {
                    canScroll = false;
                }
            } else {
                canScroll = false;
            }
            return canScroll;
        }
    }

    /**
     * Loads the next page from poiList into the list. The offset is the adapter's current count
     * and the end is offset plus limit, clipped to poiList: with 11 shown, limit 11 and 15
     * results, indices 11 to 14 are added.
     */
    class AsyncUpdateDataTask extends AsyncTask<Integer, Void, ArrayList<POI>> {

        @Override
        protected ArrayList<POI> doInBackground(Integer... params) {
            progress.dismiss();
            loadingMore = true;

            final int offset = getListView().getAdapter().getCount();

            int end = offset + ShowMapMain.this.limit;

            newList = new ArrayList<POI>();

            for (int i = offset; i < end; i++) {
                if (i < poiList.size()) {
                    newList.add(poiList.get(i));
                }
            }

            return newList;
        }

        /**
         * Shows a "Loading..." dialog whose text carries the font from fonts/Cabin-Regular.ttf as
         * a span.
         */
        @Override
        protected void onPreExecute() {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
            SpannableString s = new SpannableString("Loading...");
            TypeFace font = new TypeFace(ctw, "fonts/Cabin-Regular.ttf");
            s.setSpan(font, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            progress = ProgressDialog.show(
                    ctw, "", s, true, false);
        }

        /**
         * Runs on the main thread, where the adapter may be changed.
         */
        @Override
        protected void onPostExecute(ArrayList<POI> results) {
            displayList(results);
        }
    }

    /**
     * Appends the page through the adapter, which must be an ArrayAdapter, notifies it once and
     * clears loadingMore.
     */
    private void displayList(ArrayList<POI> page) {

        for (int i = 0; i < page.size(); i++) {
            ((ArrayAdapter) getListAdapter()).add(page.get(i));
        }
        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
        loadingMore = false;
    }

    /**
     * Car parks start a rates request for the drawer and open the rate screen; shops open the shop
     * list with block, postal code, street and filter; heartland spots open their detail screen.
     * Any other theme returns to the map, records the item's place for Street View, selects its
     * bubble through handleClickIcon at its current screen point and then centres on it at zoom
     * 15.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        POI item = (POI) l.getItemAtPosition(position);
        if (themeLayer.equalsIgnoreCase("carparks")) {
            try {
                asyncCarparkRate = new AsyncCarparkRate();
                String params[] = {item.getPoiNumber().trim()};
                asyncCarparkRate.execute(params);
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
            Intent intent = new Intent(getActivity(), CarparkRateInformation.class);
            Bundle extras = new Bundle();
            extras.putString("cpkNo", item.getPoiNumber().trim());
            extras.putString("cpkAddress", item.getPoiAddress());
            intent.putExtras(extras);
            startActivity(intent);
        } else if (themeLayer.equalsIgnoreCase("hdb_shops")) {
            Intent intent = new Intent(getActivity(), ListShopsActivity.class);
            Bundle b = new Bundle();
            b.putString("block", item.getPoiNumber());
            b.putString("postal", item.getPoiName());
            b.putString("street", item.getPoiAddress());
            b.putString("filter", filter);
            intent.putExtras(b);
            startActivity(intent);
        } else if (themeLayer.equalsIgnoreCase("CRGHEARTLANDTRAIL")) {
            Intent intent = new Intent(getActivity(), HeartlandDetailActivity.class);
            Bundle b = new Bundle();
            b.putString("name", item.getPoiNumber());
            intent.putExtras(b);
            startActivity(intent);
        } else {
            isItemClicked = true;
            mapListContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
            // Puts back the layer item removed when the list was shown.
            menuItem = menu.add(1, R.id.map_layer, 1, getResources().getString(R.string.wcag_layer_filter));
            menuItem.setIcon(R.drawable.layer);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            itemLat = item.getX();
            itemLng = item.getY();
            markerScreenPoint = mapboxMap.getProjection().toScreenLocation(new LatLng(item.getX(), item.getY()));
            handleClickIcon(markerScreenPoint);
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getX(), item.getY()), 15));

        }
    }

    /**
     * Reloads the shop theme with the current filter, rebuilding the sort item so its icon shows
     * whether a category is applied, and stops the refresh timer.
     */
    private void filterShops() {
        themeLayer = "hdb_shops";
        if (mapboxMap != null) {
            mapboxMap.clear();
        }
        menu.removeItem(R.id.sortButton);
        menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, getResources().getString(R.string.wcag_filter));
        if (filter.equalsIgnoreCase("")) {
            menuItem.setIcon(R.drawable.filter);
        } else {
            menuItem.setIcon(R.drawable.filter_x);
        }
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (timer != null) {
            timer.cancel();
            timertask.cancel();
            timer.purge();
        }
        popupWindow.dismiss();
        new AsyncServiceSearch().execute(themeLayer);
    }

    /**
     * Fetches a car park's rates and fills the three static lists in the background, then fills
     * and opens the detail drawer. A "vehtypeid" end tag starts a fresh list for its code and sets
     * which list later rows join; each closing "DayType" adds the row built since its start tag to
     * that list. Any exception leaves all three lists empty, which the post step shows as no
     * charges.
     */
    private class AsyncCarparkRate extends AsyncTask<String, Void, Void> {

        InputStream inRate = null;
        XmlPullParser parserRate = null;
        /**
         * The requested number, kept so the post step can find the car park in poiList.
         */
        String markerClicked = "";

        @Override
        protected Void doInBackground(String... params) {
            String text = "";
            carRateList = new ArrayList<CarparkRate>();
            motorcycleRateList = new ArrayList<CarparkRate>();
            heavyVehicleRateList = new ArrayList<CarparkRate>();


            try {
                markerClicked = params[0];
                String url = getString(R.string.map_carpark_rate)
                        + markerClicked;
                cpkNo = markerClicked;
                inRate = NewFunctionXML.loadXmlFromNetwork(url);
                parserRate = NewFunctionXML.parse(inRate);
                int event = parserRate.getEventType();
                // Placeholder for values that arrive before the first DayType.
                CarparkRate carparkRate = new CarparkRate();
                specialRate = ""; //By default

                String vehtypeid = "";
                while (event != XmlPullParser.END_DOCUMENT) {
                    String name = parserRate.getName();
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (name.equalsIgnoreCase("DayType")) {
                                carparkRate = new CarparkRate();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // A second block for the same vehicle code replaces the rows of the
                            // first.
                            if (name.equalsIgnoreCase("vehtypeid")) {
                                if (text.equalsIgnoreCase("C")) {
                                    carRateList = new ArrayList<CarparkRate>();
                                } else if (text.equalsIgnoreCase("M")) {
                                    motorcycleRateList = new ArrayList<CarparkRate>();
                                } else if (text.equalsIgnoreCase("H")) {
                                    heavyVehicleRateList = new ArrayList<CarparkRate>();
                                }
                                vehtypeid = text;
                            }
                            if (name.equalsIgnoreCase("errCode")) {
                                if (text.equalsIgnoreCase("01")) {
                                    carparkError = true;
                                } else {
                                    carparkError = false;
                                }
                            }
                            if (name.equalsIgnoreCase("special")) {
                                specialRate = text;
                            }
                            if (name.equalsIgnoreCase("serverdate")) {
                                serverDate = text;
                            } else if (name.equalsIgnoreCase("servertime")) {
                                serverTime = text;
                            } else if (name.equalsIgnoreCase("daytypeid")) {
                                carparkRate.setDayType(text);
                            } else if (name.equalsIgnoreCase("starttime")) {
                                carparkRate.setStartTime(text);
                            } else if (name.equalsIgnoreCase("endtime")) {
                                carparkRate.setEndTime(text);
                            } else if (name.equalsIgnoreCase("time")) {
                                // A range covering the whole day is shown as "All day".
                                if (text.equalsIgnoreCase("12:00am to 11:59pm")) {
                                    text = "All day";
                                }
                                carparkRate.setTimeRange(text);
                            } else if (name.equalsIgnoreCase("normalrate")) {
                                carparkRate.setRate(text);
                            } else if (name.equalsIgnoreCase("normalunit")) {
                                // "per" becomes "/", so "per 30 mins" turns into "/ 30 mins".
                                carparkRate.setUnitDuration(text.replace("per", "/"));
                            } else if (name.equalsIgnoreCase("specialrate1")) {
                                carparkRate.setSpecialRate1(text);
                            } else if (name.equalsIgnoreCase("specialunit1")) {
                                carparkRate.setSpecialDuration1(text);
                            } else if (name.equalsIgnoreCase("specialrate2")) {
                                carparkRate.setSpecialRate2(text);
                            } else if (name.equalsIgnoreCase("specialunit2")) {
                                carparkRate.setSpecialDuration2(text);
                            } else if (name.equalsIgnoreCase("specialrate3")) {
                                carparkRate.setSpecialRate3(text);
                            } else if (name.equalsIgnoreCase("specialunit3")) {
                                carparkRate.setSpecialDuration3(text);
                            } else if (name.equalsIgnoreCase("servertime")) {
                                carparkRate.setServerTime(text);
                            } else if (name.equalsIgnoreCase("serverdate")) {
                                carparkRate.setServerDate(text);
                            } else if (name.equalsIgnoreCase("DayType")) {
                                if (vehtypeid.equalsIgnoreCase("C")) {
                                    carRateList.add(carparkRate);
                                } else if (vehtypeid.equalsIgnoreCase("M")) {
                                    motorcycleRateList.add(carparkRate);
                                } else if (vehtypeid.equalsIgnoreCase("H")) {
                                    heavyVehicleRateList.add(carparkRate);
                                }
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // Text is HTML-encoded and then decoded twice. The first fromHtml
                            // undoes htmlEncode and gives back the raw text. The second decodes
                            // any markup or entities the text itself carries. For example,
                            // "&amp;amp;" in the XML reaches this point as "&amp;" and is stored
                            // as "&".
                            text = Html.fromHtml(Html.fromHtml(
                                    TextUtils.htmlEncode(parserRate.getText())).toString()).toString();
                            break;
                        default:
                            break;
                    }
                    event = parserRate.next();
                }
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                // Emptying all three lists makes the post step show the no-information message.
                carRateList = new ArrayList<CarparkRate>();
                motorcycleRateList = new ArrayList<CarparkRate>();
                heavyVehicleRateList = new ArrayList<CarparkRate>();
            } finally {
                if (inRate != null) {
                    try {
                        inRate.close();
                    } catch (IOException e) {

                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread with the lists filled. It shows the rate matching the server's
         * day type and time for each vehicle list that has rows, splits the row width between
         * visible vehicle types, then fills lot count, number, address and distance from the
         * matching poiList entry before opening the drawer. An exception in the rate part is
         * logged and the rest still runs.
         */
        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            SharedPreferences phPref = getActivity().getSharedPreferences(getResources().getString(R.string.settings), Context.MODE_PRIVATE);
            TextView rate_car = (TextView) view.findViewById(R.id.rate_car);
            TextView duration_car = (TextView) view.findViewById(R.id.duration_car);
            TextView rate_motor = (TextView) view.findViewById(R.id.rate_motor);
            TextView duration_motor = (TextView) view.findViewById(R.id.duration_motor);
            TextView rate_heavy = (TextView) view.findViewById(R.id.rate_heavy);
            TextView duration_heavy = (TextView) view.findViewById(R.id.duration_heavy);
            
            LinearLayout rate_details = (LinearLayout) view.findViewById(R.id.rate_details);
            LinearLayout carLayout = (LinearLayout) view.findViewById(R.id.carLayout);
            LinearLayout motorLayout = (LinearLayout) view.findViewById(R.id.motorLayout);
            LinearLayout heavyLayout = (LinearLayout) view.findViewById(R.id.heavyLayout);
            TextView parking_charges_label = (TextView) view.findViewById(R.id.parking_charges_label);

            // No rows at all hides the rate panel and shows the no-information message.
            if (carRateList.size() == 0 && motorcycleRateList.size() == 0 && heavyVehicleRateList.size() == 0) {
                rate_details.setVisibility(View.INVISIBLE);
                parking_charges_label.setText("There are no parking charges information available.");
            } else {
                rate_details.setVisibility(View.VISIBLE);
                try {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // serverdate and servertime are joined and parsed as one instant in the
                    // device's time zone.
                    Date date = dateFormat.parse(serverDate + " " + serverTime);
                    long dateLong = date.getTime();

                    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd h:mma");
                    DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mma");
                    // displayFormatter writes the header's "as of" stamp with the full month name
                    // and a 12-hour time.
                    DateTimeFormatter displayFormatter = DateTimeFormat.forPattern("dd MMMM yyyy, h:mma");
                    DateTimeFormatter dayNameFormatter = DateTimeFormat.forPattern("EEEE");

                    String datenew = dateTimeFormatter.print(dateLong);
                    // timenew turns 14:30 into "2:30PM"; parsing it back with "hh:mma" keeps only
                    // the time of day, comparable with the rate rows' start and end times parsed
                    // the same way.
                    String timenew = timeFormatter.print(dateLong);
                    String dayType = dayNameFormatter.print(dateLong);

                    // The day type is "PH" when the settings preferences hold a key equal to
                    // datenew. Otherwise Monday to Friday map to "Weekday", Saturday to "Saturday"
                    // and Sunday to "Sunday". Rate rows are then matched when their DayType
                    // contains that string.
                    if (phPref.contains(datenew)) {
                        dayType = "PH";
                    } else {
                        List<String> list = Arrays.asList(weekdays);
                        if (list.contains(dayType)) {
                            dayType = "Weekday";
                        } else if (!dayType.equals("Saturday")) {
                            dayType = "Sunday";
                        }
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mma");
                    Date currTime = sdf.parse(timenew);

                    int carCount = 0;
                    int motorCount = 0;
                    int heavyCount = 0;
                    boolean shortTerm = false;
                    // Clears the previous car park's values so a vehicle type with no matching row
                    // shows blank.
                    rate_car.setText("");
                    duration_car.setText("");
                    rate_motor.setText("");
                    duration_motor.setText("");
                    rate_heavy.setText("");
                    duration_heavy.setText("");
                    if (carRateList.size() != 0) {
                        carLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < carRateList.size(); i++) {
                            // Matching uses contains, so a row whose DayType names several day
                            // types matches each of them.
                            if (carRateList.get(i).getDayType().contains(dayType)) {
                                // With special rates on, the first matching row's first special
                                // rate is shown and the loop stops.
                                if (specialRate.trim().equalsIgnoreCase("Y")) {
                                    String rate = carRateList.get(i).getSpecialRate1();
                                    String unitDuration = carRateList.get(i).getSpecialDuration1();
                                    rate_car.setText(rate);
                                    duration_car.setText(unitDuration);
                                    break;
                                } else {
                                    Date startTime = new SimpleDateFormat("hh:mma").parse(carRateList.get(i).getStartTime());
                                    Date endTime = new SimpleDateFormat("hh:mma").parse(carRateList.get(i).getEndTime());

                                    // A row applies when start <= now < end: 7:00AM to 5:00PM
                                    // covers 2:30PM but not 5:00PM. A row outside its window is
                                    // still shown and marks shortTerm, and later matching rows may
                                    // replace it, so the last such row stays when none covers the
                                    // current time.
                                    if ((currTime.compareTo(startTime) == 0 || currTime.compareTo(startTime) > 0)
                                            && currTime.compareTo(endTime) < 0) {
                                        String rate = carRateList.get(i).getRate();
                                        String unitDuration = carRateList.get(i).getUnitDuration();
                                        rate_car.setText(rate);
                                        duration_car.setText(unitDuration);
                                        break;
                                    } else {
                                        String rate = carRateList.get(i).getRate();
                                        String unitDuration = carRateList.get(i).getUnitDuration();
                                        rate_car.setText(rate);
                                        duration_car.setText(unitDuration);
                                        shortTerm = true;
                                    }
                                }
                            }
                        }
                    } else {
                       carLayout.setVisibility(View.GONE);
                    }
                    if (motorcycleRateList.size() == 0) {
                        motorLayout.setVisibility(View.GONE);
                    } else {
                        motorLayout.setVisibility(View.VISIBLE);
                        for (int j = 0; j < motorcycleRateList.size(); j++) {
                            if (motorcycleRateList.get(j).getDayType().contains(dayType)) {
                                if (specialRate.trim().equalsIgnoreCase("Y")) {
                                    String mrate = motorcycleRateList.get(j).getSpecialRate1();
                                    String munitDuration = motorcycleRateList.get(j).getSpecialDuration1();
                                    rate_motor.setText(mrate);
                                    duration_motor.setText(munitDuration);
                                    break;
                                } else {
                                    Date startTimeM = new SimpleDateFormat("hh:mma").parse(motorcycleRateList.get(j).getStartTime());
                                    Date endTimeM = new SimpleDateFormat("hh:mma").parse(motorcycleRateList.get(j).getEndTime());

                                    if ((currTime.compareTo(startTimeM) == 0 || currTime.compareTo(startTimeM) > 0)
                                            && currTime.compareTo(endTimeM) < 0) {
                                        String mrate = motorcycleRateList.get(j).getRate();
                                        String munitDuration = motorcycleRateList.get(j).getUnitDuration();
                                        rate_motor.setText(mrate);
                                        duration_motor.setText(munitDuration);
                                        break;
                                    } else {
                                        String mrate = motorcycleRateList.get(j).getRate();
                                        String munitDuration = motorcycleRateList.get(j).getUnitDuration();
                                        rate_motor.setText(mrate);
                                        duration_motor.setText(munitDuration);
                                        shortTerm = true;
                                    }
                                }
                            }
                        }
                    }
                    if (heavyVehicleRateList.size() == 0) {
                        heavyLayout.setVisibility(View.GONE);
                    } else {
                        heavyLayout.setVisibility(View.VISIBLE);
                        for (int h = 0; h < heavyVehicleRateList.size(); h++) {
                            if (heavyVehicleRateList.get(h).getDayType().contains(dayType)) {
                                if (specialRate.trim().equalsIgnoreCase("Y")) {
                                    String hrate = heavyVehicleRateList.get(h).getSpecialRate1();
                                    String hunitDuration = heavyVehicleRateList.get(h).getSpecialDuration1();
                                    rate_heavy.setText(hrate);
                                    duration_heavy.setText(hunitDuration);
                                    break;
                                } else {
                                    Date startTimeH = new SimpleDateFormat("hh:mma").parse(heavyVehicleRateList.get(h).getStartTime());
                                    Date endTimeH = new SimpleDateFormat("hh:mma").parse(heavyVehicleRateList.get(h).getEndTime());

                                    if ((currTime.compareTo(startTimeH) == 0 || currTime.compareTo(startTimeH) > 0)
                                            && currTime.compareTo(endTimeH) < 0) {
                                        String hrate = heavyVehicleRateList.get(h).getRate();
                                        String hunitDuration = heavyVehicleRateList.get(h).getUnitDuration();
                                        rate_heavy.setText(hrate);
                                        duration_heavy.setText(hunitDuration);
                                        break;
                                    } else {
                                        String hrate = heavyVehicleRateList.get(h).getRate();
                                        String hunitDuration = heavyVehicleRateList.get(h).getUnitDuration();
                                        rate_heavy.setText(hrate);
                                        duration_heavy.setText(hunitDuration);
                                        shortTerm = true;
                                    }
                                }
                            }
                        }
                    }

                    // The timestamped header gives way to the plain one when any shown rate came
                    // from outside its window.
                    parking_charges_label.setText("Parking charges as of " + displayFormatter.print(date.getTime()));
                    if (shortTerm) {
                        parking_charges_label.setText("Parking charges");
                    }

                    if (carRateList.size() != 0) carCount = 1;
                    if (motorcycleRateList.size() != 0) motorCount = 1;
                    if (heavyVehicleRateList.size() != 0) heavyCount = 1;

                    // totalCount is at least 1 here because at least one list has rows; weight is
                    // 3 / count, so car and motorcycle alone get 1.5 each and all three get 1.0.
                    float totalCount = (carCount + motorCount + heavyCount);
                    float weight = (float) (3.0 / totalCount);


                    LinearLayout.LayoutParams lpCar = (LinearLayout.LayoutParams) carLayout.getLayoutParams();
                    lpCar.weight = weight;
                    carLayout.setLayoutParams(lpCar);

                    LinearLayout.LayoutParams lpMotor = (LinearLayout.LayoutParams) motorLayout.getLayoutParams();
                    lpMotor.weight = weight;
                    motorLayout.setLayoutParams(lpMotor);

                    // The heavy vehicle weight is only set when its layout is visible; GONE
                    // layouts take no space.
                    if (heavyVehicleRateList.size() != 0) {
                        LinearLayout.LayoutParams lpHeavy = (LinearLayout.LayoutParams) heavyLayout.getLayoutParams();
                        lpHeavy.weight = weight;
                        heavyLayout.setLayoutParams(lpHeavy);
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
            LinearLayout lotsLabel = (LinearLayout) view.findViewById(R.id.lotsLabel);
            TextView numAvail, numLabel;
            // Finds the tapped car park in poiList by number, ignoring case, and stops at the
            // first match.
            for (int j = 0; j < poiList.size(); j++) {
                if (markerClicked.equalsIgnoreCase(poiList.get(j).getPoiNumber())) {
                    numAvail = (TextView) view.findViewById(R.id.numAvail);
                    numLabel = (TextView) view.findViewById(R.id.numLabel);
                    // No count, "NA" or an empty count shows "N/A" on the no-availability colour.
                    // Any other count is shown as given.
                    if (poiList.get(j).getCpkAvail() == null || poiList.get(j).getCpkAvail().trim().equalsIgnoreCase("NA") || poiList.get(j).getCpkAvail().trim().equalsIgnoreCase("")) {
                        numAvail.setTextColor(getResources().getColor(R.color.white_color));
                        numAvail.setText("N/A");

                        numLabel.setTextColor(getResources().getColor(R.color.white_color));
                        numLabel.setText("No Lot Information");
                        lotsLabel.setBackgroundColor(getResources().getColor(R.color.carpark_numNoAvail));
                    } else {
                        numAvail.setTextColor(getResources().getColor(R.color.white_color));
                        numAvail.setText(poiList.get(j).getCpkAvail());

                        numLabel.setTextColor(getResources().getColor(R.color.white_color));
                        numLabel.setText("Available Lots");
                        lotsLabel.setBackgroundColor(getResources().getColor(R.color.carpark_numAvail));
                    }

                    TextView cpkNoView = (TextView) view.findViewById(R.id.label);
                    cpkNoView.setText(poiList.get(j).getPoiNumber());
                    TextView address = (TextView) view.findViewById(R.id.address);
                    address.setText(poiList.get(j).getPoiAddress());
                    // Kept for the More info button.
                    carparkAddressText = address.getText().toString();
                    
                    String distanceNo = poiList.get(j).getDistance().toString();
                    // The distance is cut at its decimal point and given "m away": 245.7 becomes
                    // "245m away".
                    carparkDistanceText = distanceNo.substring(0, distanceNo.indexOf("."))+"m away";
                    AsyncDuration asyncDuration = new AsyncDuration();
                    String params[] = {poiList.get(j).getPoiAddress()};
                    // The address becomes the driving-time destination.
                    asyncDuration.execute(params);
                    break;
                }
            }
            // The map buttons are hidden while the drawer is open; handleClickIcon and
            // AsyncServiceSearch show them again when they close it.
            themeList.setVisibility(View.GONE);
            streetview.setVisibility(View.GONE);
            buttonLocate.setVisibility(View.GONE);
            markerDetailLayout.setVisibility(View.VISIBLE);
            markerDetailLayout.open();
        }
    }

    /**
     * The background step only stores the name; the rates task is started from onPostExecute on
     * the main thread. For car parks the name is the car park number.
     */
    private class AsyncRequestServerTime extends AsyncTask<String, Void, Void> {

        String markerTitle = "";
        @Override
        protected Void doInBackground(String... params) {
            try {
                markerTitle = params[0];
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            asyncCarparkRate = new AsyncCarparkRate();
            String params[] = {markerTitle};
            asyncCarparkRate.execute(params);
        }
    }

    /**
     * Asks the Google Directions service for the driving time from the request centre to the
     * encoded address and shows it next to the distance. Any failure, including a non-200 reply
     * whose empty body fails JSON parsing, returns an empty string so only the distance shows.
     */
    private class AsyncDuration extends AsyncTask<String, Void, String> {
        String dest = "";
        @Override
        protected String doInBackground(String... params) {
            String duration = "";
            HttpClient httpClient = null;
            try {

                // The address is URL-encoded as UTF-8 so spaces and symbols survive in the query,
                // and the same encoded text is reused for the directions link.
                dest = URLEncoder.encode(params[0], "UTF-8");
                String url = "";
                if (mapName.equalsIgnoreCase("")) {
                    url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + userSelectedLocation.getLatitude() + "," + userSelectedLocation.getLongitude() + "&destination=" + dest + "&mode=driving&key=YOUR_GOOGLE_MAPS_API_KEY";
                } else {
                    url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + searchedLocation.getLatitude() + "," + searchedLocation.getLongitude() + "&destination=" + dest + "&mode=driving&key=YOUR_GOOGLE_MAPS_API_KEY";
                }

                httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                String response = "";
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = httpResponse.getEntity();
                    response = EntityUtils.toString(entity);
                }

                JSONObject responseJson = new JSONObject(response);
                String routesJson = responseJson.getString("routes");
                JSONArray routeArray = new JSONArray(routesJson);
                // Each leg overwrites duration, so the last leg of the last route supplies the
                // text.
                for (int i = 0; i < routeArray.length(); i++) {
                    JSONObject route = routeArray.getJSONObject(i);
                    String legsJson = route.getString("legs");
                    JSONArray legArray = new JSONArray(legsJson);

                    for (int j = 0; j < legArray.length(); j++) {
                        JSONObject leg = legArray.getJSONObject(j);
                        String durationJson = leg.getString("duration");

                        JSONObject object_duration = new JSONObject(durationJson);
                        duration = object_duration.getString("text");
                    }
                }
            } catch (Exception e) {
            } finally {
                // Shutting down the connection manager releases the client's connections.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            return duration;
        }

        /**
         * Shows "distance | time drive" when a time came back, otherwise the distance alone. The
         * button opens a maps URL from the same centre to dest through ACTION_VIEW, leaving the
         * choice of app to the system.
         */
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            btnDrivingMins.setText("Get Direction");
            TextView distance = (TextView) view.findViewById(R.id.distance);
            
            if (!results.equalsIgnoreCase("") && results!=null) {
                distance.setText(carparkDistanceText + " | " + results + " drive");
            } else {
                distance.setText(carparkDistanceText);
            }
            btnDrivingMins.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String uri;
                    if (mapName.equalsIgnoreCase("")) {
                        uri = "http://maps.google.com/maps?saddr=" + userSelectedLocation.getLatitude() + "," + userSelectedLocation.getLongitude() + "&daddr=" + dest;
                    } else {
                        uri = "http://maps.google.com/maps?saddr=" + searchedLocation.getLatitude() + "," + searchedLocation.getLongitude() + "&daddr=" + dest;
                    }
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * Renders a callout bitmap for each feature and adds the set to the style. It holds the
     * fragment weakly, so the work ends with nothing added once the fragment is gone, and
     * refreshSource optionally resets the source afterwards.
     */
    private static class GenerateViewIconTask extends AsyncTask<FeatureCollection, Void, HashMap<String, Bitmap>> {

        /**
         * Views keyed by display name, kept alongside the bitmaps.
         */
        private final HashMap<String, View> viewMap = new HashMap<>();
        @SuppressLint("StaticFieldLeak")
        private final WeakReference<ShowMapMain> activityRef;
        private final boolean refreshSource;

        GenerateViewIconTask(ShowMapMain fragment, boolean refreshSource) {
            this.activityRef = new WeakReference<>(fragment);
            this.refreshSource = refreshSource;
        }

        /**
         * The one-argument form does not refresh the source afterwards.
         */
        GenerateViewIconTask(ShowMapMain fragment) {
            this(fragment, false);
        }

        /**
         * Each feature's display name becomes the bubble title, the bubble is measured at its
         * natural size with the arrow near the centre, and SymbolGenerator draws it; the bitmap is
         * stored under that name. Returns null when the fragment is gone.
         */
        @SuppressLint("WrongThread")
        @Override
        protected HashMap<String, Bitmap> doInBackground(FeatureCollection... params) {
            ShowMapMain fragment = activityRef.get();
            if (fragment != null) {
                HashMap<String, Bitmap> imagesMap = new HashMap<>();
                LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());

                FeatureCollection featureCollection = params[0];

                for (Feature feature : featureCollection.features()) {

                    bubbleLayout = (BubbleLayout)
                            inflater.inflate(R.layout.info_window_layout, null);

                    String name = feature.getStringProperty(PROPERTY_NAME);
                    TextView titleTextView = bubbleLayout.findViewById(R.id.info_window_title);
                    titleTextView.setText(name);
                    int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    bubbleLayout.measure(measureSpec, measureSpec);
                    float measuredWidth = bubbleLayout.getMeasuredWidth();

                    // The arrow sits 5 pixels left of centre: a 200-pixel bubble puts it at 95.
                    bubbleLayout.setArrowPosition(measuredWidth / 2 - 5);
                    Bitmap bitmap = SymbolGenerator.generate(bubbleLayout);
                    imagesMap.put(name, bitmap);
                    viewMap.put(name, bubbleLayout);
                }

                return imagesMap;
            } else {
                return null;
            }
        }

        /**
         * Nothing is added when the fragment is gone or no images were made.
         */
        @Override
        protected void onPostExecute(HashMap<String, Bitmap> bitmapHashMap) {
            super.onPostExecute(bitmapHashMap);
            ShowMapMain fragment = activityRef.get();
            if (fragment != null && bitmapHashMap != null) {
                fragment.setImageGenResults(bitmapHashMap);
                if (refreshSource) {
                    fragment.refreshSource();
                }
            }
        }
    }
    private static class SymbolGenerator {

        /**
         * Utility class to generate Bitmaps for Symbol.
         *
         * @param view the View to be drawn to a Bitmap
         * @return the generated bitmap
         */
        static Bitmap generate(@NonNull View view) {
            // Measures with no size limits, lays the view out at that size and draws it onto a
            // transparent ARGB_8888 bitmap of the same size.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(measureSpec, measureSpec);

            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();

            view.layout(0, 0, measuredWidth, measuredHeight);
            Bitmap bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Loads the selected theme: shows the loading dialog, fetches POIs in the background, then
     * closes the drawer, builds one feature per POI with the theme's icon key, adds the
     * searched-place marker while a search is active, installs the features through setUpData,
     * renders bubbles and fills the first list page. With no results it removes the layers and
     * says none are nearby.
     */
    private class AsyncServiceSearch extends AsyncTask<String, Void, Void> {

        Double centerLat = 0.0, centerLng = 0.0;
        Marker selectedMarker = null;
        com.mapbox.mapboxsdk.annotations.Marker marker;

        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {
            // Without a theme argument nothing is fetched, and the post step works on poiList as
            // it stands.
            if (params == null || params.length == 0) {
                return null;
            }
            if (isCancelled()) {
                return null;
            }
            // Retrieve POIs
            retrievePOIs();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissLoading();

            if (markerDetailLayout.isOpened()) {
                themeList.setVisibility(View.VISIBLE);
                streetview.setVisibility(View.VISIBLE);
                buttonLocate.setVisibility(View.VISIBLE);
                markerDetailLayout.close();
                markerDetailLayout.setVisibility(View.GONE);
                // Resets the map's vertical shift and moves the logo up by 100 pixels when the
                // drawer closes.
                mapView.animate().translationY(0);
                oneMapLogo.animate().translationY(-100);
            }

            // image is the style image key registered in onMapReady and icon the drawable passed
            // to setUpData; a code not listed leaves them "" and 0.
            int icon = 0;
            String image = "";
            if (themeLayer.equalsIgnoreCase("carparks")) {
                image = "carpark_icon";
                icon = R.drawable.blue_v3;
            } else if (themeLayer.equalsIgnoreCase("KINDER")) {
                image = "kinder_icon";
                icon = R.drawable.new_kinder_;
            } else if (themeLayer.equalsIgnoreCase("LIB")) {
                image = "libraries_icon";
                icon = R.drawable.new_libraries_;
            } else if (themeLayer.equalsIgnoreCase("BO")) {
                image = "bo_icon";
                icon = R.drawable.new_hdb_flat_2;
            } else if (themeLayer.equalsIgnoreCase("hdb_shops")) {
                image = "hdb_shops_icon";
                icon = R.drawable.ic_shops;
            } else if (themeLayer.equalsIgnoreCase("CRGHEARTLANDTRAIL")) {
                image = "heartland_icon";
                icon = R.drawable.new_heartland_;
            } else if (themeLayer.equalsIgnoreCase("PMKT")) {
                image = "pmkt_icon";
                icon = R.drawable.new_hawker_;
            } else if (themeLayer.equalsIgnoreCase("PARKS")) {
                image = "parks_icon";
                icon = R.drawable.new_parks_;
            } else if (themeLayer.equalsIgnoreCase("HERITAGE")) {
                image = "heritage_icon";
                icon = R.drawable.new_heritage_;
            } else if (themeLayer.equalsIgnoreCase("SPORTS")) {
                image = "sports_icon";
                icon = R.drawable.new_sports_;
            } else if (themeLayer.equalsIgnoreCase("CHILDC")) {
                image = "childcare_icon";
                icon = R.drawable.new_childcare_;
            } else if (themeLayer.equalsIgnoreCase("CC")) {
                image = "cc_icon";
                icon = R.drawable.new_community_centre_;
            } else if (themeLayer.equalsIgnoreCase("TOURISM")) {
                image = "tourism_icon";
                icon = R.drawable.new_place_;
            } else if (themeLayer.equalsIgnoreCase("SPF")) {
                image = "spf_icon";
                icon = R.drawable.new_police_;
            } else if (themeLayer.equalsIgnoreCase("RC")) {
                image = "rc_icon";
                icon = R.drawable.new_rc_;
            } else if (themeLayer.equalsIgnoreCase("MRT")) {
                image = "mrt_icon";
                icon = R.drawable.new_mrt_;
            } else if (themeLayer.equalsIgnoreCase("town_council")) {
                image = "town_council_icon";
                icon = R.drawable.new_towncouncil_;
            } else if (themeLayer.equalsIgnoreCase("CPFCENTRES")) {
                image = "cpf_centre_icon";
                icon = R.drawable.ic_cpf_;
            } else if (themeLayer.equalsIgnoreCase("ELDERCARE")) {
                image = "elder_care_icon";
                icon = R.drawable.ic_elderly_care_;
            } else if (themeLayer.equalsIgnoreCase("FAMILYSERVICES")) {
                image = "family_service_icon";
                icon = R.drawable.ic_family_service_;
            } else if (themeLayer.equalsIgnoreCase("HOSPITALS")) {
                image = "hospital_icon";
                icon = R.drawable.ic_hospital_;
            }
            // deleteAll removes every symbol from the SymbolManager before the tracked list is
            // reset.
            symbolManager.deleteAll();
            if (symbolList.size() > 0) {
                symbolManager.delete(symbolList);
            }
            symbolList = new ArrayList<>();
            ArrayList<Feature> symbolLayerIconFeatureList = new ArrayList<>();
            // A new list is made rather than cleared, so the adapter from the previous load keeps
            // its own data.
            shownPois = new ArrayList<POI>();
            if (!poiList.isEmpty()) {

                for (int i = 0; i < poiList.size(); i++) {
                    if (isCancelled()) {
                        break;
                    }
                    // A car park with a count gets the gray key when the count is empty or "NA"
                    // and the blue key otherwise.
                    if (themeLayer.equalsIgnoreCase("carparks") && poiList.get(i).getCpkAvail() != null) {
                        if (poiList.get(i).getCpkAvail().equals("") || poiList.get(i).getCpkAvail().trim().equalsIgnoreCase("NA")) {
                            image = "carpark_gray_icon";
                        } else {
                            image = "carpark_blue_icon";
                        }
                    }
                    Feature feature = Feature.fromGeometry(
                            Point.fromLngLat(poiList.get(i).getY(), poiList.get(i).getX()));
                    String fullName = "";
                    // For car parks full_name is the number, which handleClickIcon turns into the
                    // rates key; lots "NA" shows as "N/A", and the distance is cut to whole units,
                    // so 245.7 gives "245m away". Car parks start without a bubble.
                    if (themeLayer.equalsIgnoreCase("carparks")) {
                        fullName = poiList.get(i).getPoiNumber();
                        if (poiList.get(i).getCpkAvail() != null && poiList.get(i).getCpkAvail().trim().equalsIgnoreCase("NA")) {
                            feature.addStringProperty(PROPERTY_LOT_AVAILABLE, "N/A");
                        } else {
                            feature.addStringProperty(PROPERTY_LOT_AVAILABLE, poiList.get(i).getCpkAvail());
                        }
                        feature.addStringProperty(PROPERTY_ADDRESS, poiList.get(i).getPoiAddress());
                        feature.addStringProperty(PROPERTY_DISTANCE, poiList.get(i).getDistance().intValue() + "m away");
                        feature.addBooleanProperty(PROPERTY_SELECTED, false);
                    } else {
                        // In other themes the first POI starts with its bubble shown and the
                        // camera moves to it through updateMap.
                        if (i == 0) {
                            feature.addBooleanProperty(PROPERTY_SELECTED, true);
                            updateMap(poiList.get(i).getX(), poiList.get(i).getY(), "");
                        } else {
                            feature.addBooleanProperty(PROPERTY_SELECTED, false);
                        }

                        // Shops carry the extra properties handleClickIcon passes to the shop list
                        // screen.
                        if (themeLayer.equalsIgnoreCase("hdb_shops")) {
                            fullName = poiList.get(i).getShopTitle();
                            feature.addStringProperty(PROPERTY_ADDRESS, poiList.get(i).getPoiAddress());
                            feature.addStringProperty(PROPERTY_POI_NAME, poiList.get(i).getPoiName());
                            feature.addStringProperty(PROPERTY_FILTER, filter);
                            feature.addStringProperty(PROPERTY_BLOCK, poiList.get(i).getPoiNumber());
                        } else {
                            fullName = poiList.get(i).getPoiNumber();
                        }
                    }
                    feature.addStringProperty(PROPERTY_FULL_NAME, fullName);
                    String name = fullName;
                    // Same 30-character rule as updateMap.
                    if (fullName.length() > 30) {
                        name = name.substring(0, 29) + "...";
                    }
                    feature.addStringProperty(POI_PROPERTY, image);
                    feature.addStringProperty(PROPERTY_NAME, name);
                    symbolLayerIconFeatureList.add(feature);

                }
                // While a search is active the searched place is added as a red marker without a
                // bubble, and the red marker drawable replaces the theme icon for setUpImage.
                if(!mapName.equalsIgnoreCase("")) {
                    image = "ICON_ID";
                    icon = R.drawable.red_marker;
                    if(searchedLocation!=null){
                        Feature feature = Feature.fromGeometry(
                                Point.fromLngLat(searchedLocation.getLongitude(), searchedLocation.getLatitude()));
                        feature.addBooleanProperty(PROPERTY_SELECTED, false);
                        feature.addStringProperty(PROPERTY_FULL_NAME, mapName);

                        String name = mapName;
                        if (mapName.length() > 30) {
                            name = name.substring(0, 29) + "...";
                        }
                        feature.addStringProperty(POI_PROPERTY, image);
                        feature.addStringProperty(PROPERTY_NAME, name);
                        symbolLayerIconFeatureList.add(feature);
                    }

                }
                // The bubbles are rendered from the collection setUpData just stored.
                setUpData(FeatureCollection.fromFeatures(symbolLayerIconFeatureList), icon);
                new GenerateViewIconTask(ShowMapMain.this).execute(featureCollection);

                // The first page holds up to 11 POIs: 7 results give 7, 30 give 11.
                limit = 11;
                if (poiList.size() < limit) {
                    limit = poiList.size();
                }
                for (int i = 0; i < limit; i++) {
                    shownPois.add(poiList.get(i));
                }
                themeList.setVisibility(View.VISIBLE);
                setListAdapter(new RecentlyUsedAdapter(getActivity(), shownPois));
            } else {
                // Removing the layers and source makes markers from an earlier theme disappear.
                if (mapboxMap != null) {
                    themeList.setVisibility(View.GONE);
                    mapboxMap.getStyle(style -> {
                        if (style.getLayer(MARKER_LAYER_ID)!=null)
                            style.removeLayer(MARKER_LAYER_ID);
                        if (style.getLayer(CALLOUT_LAYER_ID)!=null)
                            style.removeLayer(CALLOUT_LAYER_ID);
                        if (style.getSource(GEOJSON_SOURCE_ID)!=null)
                            style.removeSource(GEOJSON_SOURCE_ID);
                    });
                }
                showDialog(getResources().getString(R.string.app_name), "There are no " + themeName + " near you. Please try again later.");
            }
        }
    }

    /**
     * Reloads the current theme layer on the main thread.
     */
    class MyTimerTask extends TimerTask {

        /**
         * Runs on the Timer's thread, so the map is cleared and the search started through
         * handler2 rather than here.
         */
        public void run() {
            handler2.post(new Runnable() {

                public void run() {
                    if (mapboxMap != null) {
                        mapboxMap.clear();
                    }
                    new AsyncServiceSearch().execute(themeLayer);
                }

            });

        }
    }
    /**
     * The MapView needs each lifecycle call forwarded to it; this and the lifecycle methods below
     * do so.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    /**
     * Restarts the minute refresh when mapPref is on and car parks are shown, with the first
     * reload one minute after resuming; otherwise any timer is stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();
        if (mapPref) {
            if (themeLayer.equalsIgnoreCase("carparks")) {
                timer = new Timer();
                timertask = new MyTimerTask();
                timer.schedule(timertask, DateUtils.MINUTE_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS);
            } else {
                if (timer != null) {
                    timer.cancel();
                    timertask.cancel();
                    timer.purge();
                }
            }
        } else {
            if (timer != null) {
                timer.cancel();
                timertask.cancel();
                timer.purge();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // the car park refresh runs only while the map shows: onResume starts it again
        if (timer != null) {
            timer.cancel();
            timertask.cancel();
            timer.purge();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();

    }

    /**
     * Only the map's own state goes into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    /**
     * Stops location updates so the callback receives no more results, then releases the
     * SymbolManager and the map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(locationEngine!=null) {
            locationEngine.removeLocationUpdates(callback);
        }
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        mapView.onDestroy();
    }

    /**
     * Releases the same objects as onDestroy once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(locationEngine!=null) {
            locationEngine.removeLocationUpdates(callback);
        }
        if (symbolManager != null) {
            symbolManager.onDestroy();
        }
        mapView.onDestroy();
    }

    /**
     * Lets the map free memory it can rebuild.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

}
