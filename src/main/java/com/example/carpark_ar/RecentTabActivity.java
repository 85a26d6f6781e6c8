/*
 * Shows a paged list of nearby car parks and opens a rate screen for the one the user taps. Once
 * the fragment's activity is created, AsyncLocalSearch shows a progress dialog and calls parsePOIs
 * on a background thread. parsePOIs fills the static poiList from an XML feed around the current
 * coordinates. The search task then shows the first page of up to 11 entries from shownPois.
 * Reaching the end of the list runs AsyncUpdateDataTask, which appends the next slice of poiList;
 * the loadingMore flag lets only one page load run at a time. The list sits inside a custom
 * SwipeRefreshLayout whose pull gesture only clears its own indicator.
 */
package com.example.carpark_ar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.carpark_ar.adapter.RecentlyUsedAdapter;
import com.example.mapservices.CarparkRateInformation;
import com.example.mapservices.model.AmenitiesItem;
import com.example.mapservices.model.CarparkRate;
import com.example.mapservices.model.POI;
import com.example.util.DistanceManager;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;
import com.example.util.UtilityFunctions;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * State in the static fields (poiList, shownPois, the rate lists, specialRate, localSearchTask) is
 * shared by every instance of this fragment, so a load started by one instance replaces what
 * another one sees.
 */
public class RecentTabActivity extends ListFragment {

    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, ArrayList<AmenitiesItem>> listDataChild;
    /**
     * Full result of the latest search. parsePOIs replaces it at the start of each run, and the
     * paging code reads slices of it by index.
     */
    public static ArrayList<POI> poiList;
    Thread loadLocationThread;
    /**
     * Backing list for the adapter. loadPointsThread swaps in a new empty list and
     * AsyncLocalSearch adds the first page to it.
     */
    public static ArrayList<POI> shownPois = new ArrayList<POI>();
    /**
     * Filled by AsyncCarparkRate, one list per vehicle type; each list is replaced by an empty one
     * when its vehtypeid tag closes.
     */
    public static ArrayList<CarparkRate> carRateList = new ArrayList<CarparkRate>(), motorcycleRateList = new ArrayList<CarparkRate>(),
            heavyVehicleRateList = new ArrayList<CarparkRate>();
    /**
     * Text of the last special element in the rate feed; it is reset to empty before each rate
     * parse.
     */
    public static String specialRate = "";

    int position;
    ImageButton refreshButton, swapButton, switchButton;
    ImageButton carparkmap;
    public static double lat, lng;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;

    public static ArrayList<POI> newFavArrayList;
    double latitude = 0, longitude = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a page is being appended. The scroll listener sets it before starting
     * AsyncUpdateDataTask and displayList clears it, so repeated scroll callbacks start only one
     * load.
     */
    private boolean loadingMore = false;
    /**
     * Set by parsePOIs when the fetch or parse throws. When nothing could be shown,
     * AsyncLocalSearch uses it to pick between the failure toast and the no-results toast.
     */
    private boolean loadFailed;
    RecentlyUsedAdapter adapter = null;
    String noInternet, noInternetText;

    public static String layer, filter, displayLayer;
    View footer;
    /**
     * limit is the page size. AsyncLocalSearch resets it to 11 and lowers it to the result count
     * when there are fewer results, and AsyncUpdateDataTask uses it as the length of each later
     * page.
     */
    int start = 0, limit = 11;
    boolean retain = false;
    private ProgressDialog progress;
    PopupWindow popupWindow;
    Menu menu;
    MenuItem menuItem;
    List<String> urlTitle = new ArrayList<String>();
    ArrayList<POI> newList = new ArrayList<POI>();

    View footerView;
    /**
     * Holds the last answer given by canChildScrollUp.
     */
    boolean canScroll = false;
    UtilityFunctions util = new UtilityFunctions();
    String cpkNo;

    /**
     * Stores the layer name in the arguments Bundle under the key "layer".
     */
    public static RecentTabActivity newInstance(String layerName) {

        RecentTabActivity f = new RecentTabActivity();

        Bundle bundle = new Bundle();

        bundle.putString("layer", layerName);

        f.setArguments(bundle);

        return f;

    }

    /**
     * Same as the one-argument factory, but also stores the filter under the key "filter".
     */
    public static RecentTabActivity newInstance(String layerName, String filter) {

        RecentTabActivity f = new RecentTabActivity();

        Bundle bundle = new Bundle();

        bundle.putString("layer", layerName);
        bundle.putString("filter", filter);

        f.setArguments(bundle);

        return f;

    }

    /**
     * Returns the swipe wrapper instead of the inflated layout, so the whole list sits under the
     * pull gesture. View lookups in onViewCreated therefore search inside the wrapper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = null;

        rootView = inflater.inflate(R.layout.recently_used_layout, container, false);

        TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Regular.ttf");
        // The container must not be null here, because its context is used to build the wrapper.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        canScroll = false;
        // Without this, the framework would never call onPrepareOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        // The inflated layout is the wrapper's only child and fills it in both directions.
        mSwipeRefreshLayout.addView(rootView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return mSwipeRefreshLayout;

    }

    /**
     * Logs a screenView analytics event, then looks up the buttons. refreshButton must be found
     * here because onActivityCreated, which runs later in the lifecycle, attaches its click
     * listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        params = new Bundle();
        params.putString("screenName", "Car Park Information - Nearby Car Parks - List");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);

        refreshButton = (ImageButton) view.findViewById(R.id.buttonRefresh);

        carparkmap = (ImageButton) view.findViewById(R.id.carparkmap);

        // The map button from the shared layout is hidden in this list view.
        carparkmap.setVisibility(View.GONE);

        // Swipe-to-refresh only hides the refresh indicator again
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                setRefreshing(false);
            }
        });

    }

    /**
     * A plain SwipeRefreshLayout would test its own direct child, which here is the inflated root
     * layout and not the ListView. This subclass asks the ListView itself, so a pull only starts a
     * refresh when the list is already at its top.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * Signals when a 'swipe-to-refresh' is possible.
         *
         * @return true if the {@link ListView} is visible and can scroll up.
         */
        @Override
        public boolean canChildScrollUp() {
            final ListView view = getListView();
            // A hidden or empty list reports that it cannot scroll up, so the pull gesture can
            // start at once.
            if (view.getVisibility() == View.VISIBLE && view.getChildCount() > 0)
                canScroll = canListViewScrollUp(view);
            else
                canScroll = false;
            return canScroll;
        }

    }


    /**
     * The first load runs only when a network is connected; otherwise a dialog is shown. The
     * refresh button reloads without checking the connection again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        util = new UtilityFunctions();

        noInternet = getResources().getString(R.string.no_internet);
        noInternetText = getResources().getString(R.string.no_internet_text);

        if (checkInternetConnection()) {
            loadPointsThread();
        } else {
            util.showDialog(getFragmentManager(), noInternet, noInternetText);
        }

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadPointsThread();

            }
        });
    }

    /**
     * Starts a new search. It closes any open sort popup, gives shownPois a fresh empty list and
     * runs a new AsyncLocalSearch. The list already on screen keeps its old adapter until the new
     * task calls setListAdapter.
     */
    public void loadPointsThread() {

        if (popupWindow != null) {

            popupWindow.dismiss();

        }
        try {

            shownPois = new ArrayList<POI>();

            localSearchTask = new AsyncLocalSearch();
            localSearchTask.execute("");

        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Most recent search task. As a static field, one slot is shared by all instances.
     */
    static AsyncLocalSearch localSearchTask;

    // Clears any menu items for this fragment
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu reference is kept in the menu field before its items are removed.
        this.menu = menu;
        menu.clear();
    }

    /**
     * Any menu item opens a new focusable popup with the shop_category layout below the activity's
     * sortButton, and returning true consumes the selection. Each call creates a new popup, and
     * loadPointsThread dismisses only the most recent one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        popupWindow = new PopupWindow(getActivity());

        LayoutInflater inflater = getActivity()
                .getLayoutInflater();
        View layout = inflater.inflate(R.layout.shop_category, null);
        popupWindow.setContentView(layout);
        popupWindow.setHeight((int) getResources().getDimension(R.dimen.popup_height));
        popupWindow.setWidth((int) getResources().getDimension(R.dimen.popup_width));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The overload that takes a gravity exists only from KitKat on and aligns the popup to the
        // right edge of the anchor. Older versions use the default alignment.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            popupWindow.showAsDropDown(getActivity().findViewById(R.id.sortButton), 0, 0, Gravity.RIGHT);
        }else{
            popupWindow.showAsDropDown(getActivity().findViewById(R.id.sortButton), 0, 0);
        }
        return true;
    }

    /**
     * These helpers pass straight through to the wrapper, so they only work after onCreateView has
     * created it.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        return this.mSwipeRefreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        this.mSwipeRefreshLayout.setRefreshing(refreshing);
    }


    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }


    /**
     * On newer versions, direction -1 asks whether the list can scroll toward its top. The older
     * path reports true when the first visible row is not row 0, or when row 0's top is above the
     * top padding. For example, with a top padding of 0, a top of -10 means row 0 is partly
     * scrolled off, so the result is true.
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
     * Appends a page through the current adapter, which must be an ArrayAdapter for the cast to
     * work. It refreshes the list once after all rows are added, then clears loadingMore so the
     * next scroll to the end can fetch again.
     */
    private void displayList(ArrayList<POI> arrayList) {

        for (int i = 0; i < arrayList.size(); i++)
            ((ArrayAdapter) getListAdapter()).add(arrayList.get(i));

        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();

        loadingMore = false;

    }

    /**
     * True only when there is an active network that is both available and connected. With no
     * active network, such as in airplane mode, the first test fails and the later calls are
     * skipped.
     */
    public boolean checkInternetConnection() {

        ConnectivityManager connect = null;

        connect = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        return ((connect.getActiveNetworkInfo() != null &&
                connect.getActiveNetworkInfo().isAvailable() &&
                connect.getActiveNetworkInfo().isConnected()))
                ? true : false;

    }

    /**
     * Stores the dialog in progress so that dismissLoading can close it later. The dialog is
     * indeterminate and is shown with cancelable set to false.
     */
    public void showLoading() {
        progress = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog), "",
                new SpannableString("Please wait while we load the information."), true, false, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (loadLocationThread != null) {
                                Thread thread = loadLocationThread;
                                loadLocationThread = null;
                                thread.interrupt();
                            }
                        } catch (Exception e) {
                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                        }
                    }
                });
    }

    /**
     * The null check covers a call made before any dialog was created. progress is shared with
     * AsyncUpdateDataTask, so this closes whichever dialog was created most recently.
     */
    public void dismissLoading() {
        if (progress != null)
            progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the next page. onPreExecute shows a dialog, doInBackground cuts the next slice from
     * poiList, and onPostExecute appends that slice through displayList.
     */
    class AsyncUpdateDataTask extends AsyncTask<Integer, Void, ArrayList<POI>> {

        @Override
        protected ArrayList<POI> doInBackground(Integer... params) {

            progress.dismiss();

            loadingMore = true;
            // The slice starts at the number of rows already shown. For example, with 25 results
            // and a limit of 11, the first page shows indices 0 to 10, the next shows 11 to 21,
            // and the last shows only 22 to 24, because the size check skips indices past the end.
            int start = getListView().getAdapter().getCount();
            int end = RecentTabActivity.this.limit + start;
            newList = new ArrayList<POI>();

            for (int i = start; i < end; i++) {
                if (i < poiList.size()) {
                    newList.add(poiList.get(i));
                }
            }

            return newList;
        }

        @Override
        protected void onPreExecute() {

            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);

            progress = ProgressDialog.show(contextThemeWrapper, "",
                    "Please wait while we load the information.", true, false);
        }

        @Override
        protected void onPostExecute(ArrayList<POI> result) {
            displayList(result);
        }
    }

    /**
     * Runs on the AsyncLocalSearch background thread. It builds the request from the carpark_data
     * string, the longitude, "&latd=", the latitude and fixed identifier and bounds parameters,
     * then turns each Carparking element into a POI. Any exception sets loadFailed and stops the
     * parse, but POIs added before the failure stay in poiList.
     */
    public void parsePOIs() {
        loadFailed = false;
        try {
            poiList = new ArrayList<POI>();
            XmlPullParser xmlpullparser;

            String url;

            InputStream in = null;

            double originLat = SwipeFragmentTabsActivity.lat, originLng = SwipeFragmentTabsActivity.lng;
            // Fall back to the user's selected location when no tab coordinates are set
            if ((SwipeFragmentTabsActivity.lng == 0) && (SwipeFragmentTabsActivity.lat == 0)) {
                // Both tab coordinates must be exactly 0 for this branch to run. A position where
                // only one of them is 0 still uses the tab values.
                originLat = MainActivityCarparkAR.userSelectedLocation.getLatitude();
                originLng = MainActivityCarparkAR.userSelectedLocation.getLongitude();
                url = getString(R.string.carpark_data) + MainActivityCarparkAR.userSelectedLocation.getLongitude() + "&latd="
                        + MainActivityCarparkAR.userSelectedLocation.getLatitude() + "&identifier=CPK&bounds=500";
            } else {
                url = getString(R.string.carpark_data) + SwipeFragmentTabsActivity.lng + "&latd=" + SwipeFragmentTabsActivity.lat
                        + "&identifier=CPK&bounds=500";
            }

            in = NewFunctionXML.loadXmlFromNetwork(url);
            xmlpullparser = NewFunctionXML.parse(in);

            int event = xmlpullparser.getEventType();
            // text holds the text of the most recent TEXT event, so at an END_TAG it is the text just
            // before that closing tag. Only leaf elements read it.
            String text = "";
            POI poi = null;

            // getName returns null on TEXT events, but the name is only compared in the START_TAG
            // and END_TAG cases.
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = xmlpullparser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Each <Carparking> starts a new POI. Closing tags seen before the first
                        // one are ignored because poi is still null.
                        if (name.equalsIgnoreCase("Carparking"))
                            poi = new POI();
                        break;

                    case XmlPullParser.TEXT:
                        text = xmlpullparser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (poi != null) {
                            if (name.equalsIgnoreCase("CoordY")) {
                                // Text that is not a number makes parseDouble throw, which ends
                                // the whole parse through the generic catch and sets loadFailed.
                                poi.setY(Double.parseDouble(text));
                            } else if (name.equalsIgnoreCase("CoordX")) {
                                poi.setX(Double.parseDouble(text));
                            } else if (name.equalsIgnoreCase("CarParkingNo")) {
                                poi.setPoiNumber(text);
                            } else if (name.equalsIgnoreCase("Address")) {
                                poi.setPoiAddress(text);
                            } else if (name.equalsIgnoreCase("CpkAvail")) {
                                poi.setCpkAvail(text);
                            } else if (name.equalsIgnoreCase("Carparking")) {
                                // Distance is measured from the same location the request above
                                // used.
                                poi.setDistance(DistanceManager.getWholeDistance(originLat,
                                        originLng, poi.getX(), poi.getY(), "K"));
                                // A POI is added only when its closing Carparking tag is reached,
                                // so an element cut off at the end of the stream never enters the
                                // list.
                                poiList.add(poi);
                            }

                        }
                        break;
                }

                event = xmlpullparser.next();
            }

        } catch (IOException e) {
            // All three handlers have the same effect; the separate IOException and
            // XmlPullParserException blocks only make those two causes explicit.
            loadFailed = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } catch (XmlPullParserException e) {
            loadFailed = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } catch (Exception e) {
            loadFailed = true;
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Fetches the rate feed for the car park number given as the first argument and sorts each
     * day-type entry into the static list for its vehicle type, using the most recent vehtypeid
     * value.
     */
    private class AsyncCarparkRate extends AsyncTask<String, Void, Void> {

        String markerClicked = "";
        XmlPullParser xmlpullparser;
        InputStream stream;

        @Override
        protected Void doInBackground(String... param) {

            String currText = "", type = "";

            // The three lists are cleared before the request, so a fetch that fails leaves no
            // rates from a previous car park.
            carRateList = new ArrayList<CarparkRate>();

            motorcycleRateList = new ArrayList<CarparkRate>();

            heavyVehicleRateList = new ArrayList<CarparkRate>();

            CarparkRate rate = null;
            try {
                markerClicked = param[0];

                String url = getString(R.string.map_carpark_rate) + markerClicked;

                // Records which car park the rates are being loaded for.
                cpkNo = markerClicked;

                stream = NewFunctionXML.loadXmlFromNetwork(url);
                xmlpullparser = NewFunctionXML.parse(stream);

                int event = xmlpullparser.getEventType();
                // An object exists before the first DayType tag, so field tags that appear early
                // do not hit a null rate.
                rate = new CarparkRate();

                specialRate = "";
                while (event != XmlPullParser.END_DOCUMENT) {
                    String name = xmlpullparser.getName();

                    switch (event) {
                        case XmlPullParser.START_TAG:
                            // Each DayType element gets a fresh rate object. The object is filed
                            // under the current vehicle type when the element closes.
                            if (name.equalsIgnoreCase("DayType")) {
                                rate = new CarparkRate();
                            }
                            break;

                        case XmlPullParser.TEXT:
                            // The text is HTML-encoded and then decoded twice, which nets one
                            // level of entity decoding: "A &amp; B" becomes "A &amp;amp; B", then
                            // "A &amp; B", then "A & B".
                            currText = TextUtils.htmlEncode(xmlpullparser.getText());

                            currText = Html.fromHtml(currText).toString();
                            currText = Html.fromHtml(currText).toString();

                            break;

                        case XmlPullParser.END_TAG:

                            // Closing a vehtypeid empties that type's list and makes it the
                            // current type, so a second block for the same type replaces the
                            // earlier entries. Type codes other than C, M and H become current,
                            // but their rates are filed in no list.
                            if (name.equalsIgnoreCase("vehtypeid")) {

                                if (currText.equalsIgnoreCase("C")) {

                                    carRateList = new ArrayList<CarparkRate>();

                                } else if (currText.equalsIgnoreCase("M")) {

                                    motorcycleRateList = new ArrayList<CarparkRate>();

                                } else if (currText.equalsIgnoreCase("H")) {

                                    heavyVehicleRateList = new ArrayList<CarparkRate>();

                                }

                                type = currText;

                            }

                            if (name.equalsIgnoreCase("special")) {
                                specialRate = currText;
                            }

                            // These field tags are checked separately from the vehtypeid and
                            // special checks above, so a closing tag is matched against both
                            // groups.
                            if (name.equalsIgnoreCase("daytypeid")) {
                                rate.setDayType(currText);
                            } else if (name.equalsIgnoreCase("starttime")) {
                                rate.setStartTime(currText);
                            } else if (name.equalsIgnoreCase("endtime")) {
                                rate.setEndTime(currText);
                            } else if (name.equalsIgnoreCase("time")) {

                                // Only this exact full-day range (matched case-insensitively)
                                // becomes "All day"; other ranges are kept as they are.
                                if (currText.equalsIgnoreCase("12:00am to 11:59pm"))
                                    currText = "All day";

                                rate.setTimeRange(currText);
                            } else if (name.equalsIgnoreCase("normalrate")) {

                                rate.setRate(currText);
                            } else if (name.equalsIgnoreCase("normalunit")) {

                                // Every "per" is replaced, so a unit such as "per 30 mins" is
                                // stored as "/ 30 mins".
                                rate.setUnitDuration(currText.replace("per", "/"));
                            } else if (name.equalsIgnoreCase("specialrate1")) {
                                rate.setSpecialRate1(currText);
                            } else if (name.equalsIgnoreCase("specialunit1")) {
                                rate.setSpecialDuration1(currText);
                            } else if (name.equalsIgnoreCase("specialrate2")) {
                                rate.setSpecialRate2(currText);
                            } else if (name.equalsIgnoreCase("specialunit2")) {
                                rate.setSpecialDuration2(currText);
                            } else if (name.equalsIgnoreCase("specialrate3")) {
                                rate.setSpecialRate3(currText);
                            } else if (name.equalsIgnoreCase("specialunit3")) {
                                rate.setSpecialDuration3(currText);
                            } else if (name.equalsIgnoreCase("DayType")) {

                                // The finished rate goes into the list for the most recent
                                // vehtypeid. A DayType that closes before any vehtypeid has type
                                // "", so it is dropped.
                                if (type.equalsIgnoreCase("C")) {
                                    carRateList.add(rate);
                                } else if (type.equalsIgnoreCase("M")) {
                                    motorcycleRateList.add(rate);
                                } else if (type.equalsIgnoreCase("H")) {
                                    heavyVehicleRateList.add(rate);
                                }

                            }
                            break;

                    }

                    event = xmlpullparser.next();
                }

            } catch (Exception exception) {
                // Parsing stops at the first exception; rates already filed stay in their lists.
                LogUtils.error(getClass().getSimpleName(), "Exception : ", exception);
            }

            return null;
        }
    }

    /**
     * Starts the rate fetch with the trimmed car park number and the rate URL base, then opens
     * CarparkRateInformation at once with that number and the address. The new screen does not
     * wait for the fetch, and if starting the fetch throws, the error is logged and the screen
     * still opens.
     */
    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {

        POI data = (POI)l.getItemAtPosition(pos);

        try {
            new CarRateUtilities.AsyncCarparkRate()
                    .execute(data.getPoiNumber().trim(), getString(R.string.map_carpark_rate));
        } catch (Exception ex) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
        }

        Intent intent = new Intent(getActivity(), CarparkRateInformation.class);
        Bundle b = new Bundle();
        b.putString("cpkNo", data.getPoiNumber().trim());
        b.putString("cpkAddress", data.getPoiAddress());
        intent.putExtras(b);
        startActivity(intent);

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around the background parse, so the
     * dialog is shown before parsePOIs starts and closed before the list is built.
     */
    private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            parsePOIs();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(Void unused) {

            dismissLoading();

            // The page size is reset on every search, then lowered to the result count. For
            // example, 7 results give a limit of 7, so all 7 rows are shown on the first page.
            limit = 11;

            if (poiList != null) {
                if (poiList.size() < limit) {
                    limit = poiList.size();
                }

                for (int i = 0; i < limit; i++) {

                    shownPois.add(poiList.get(i));
                }

                try {

                    if (shownPois.size() > 0) {

                        // A new adapter wraps shownPois on each search and replaces whatever list
                        // was shown before.
                        setListAdapter(new RecentlyUsedAdapter(getActivity(),
                                shownPois));

                        if (getListView() != null)
                            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem,
                                                     int visibleItemCount, int totalItemCount) {

                                    // lastItem equals totalItemCount when the last row is on
                                    // screen. For example, a first visible row of 5 with 6 rows
                                    // visible gives 11, which equals a total of 11.
                                    final int lastItem = firstVisibleItem
                                            + visibleItemCount;

                                    // The pull gesture is turned back on with every scroll
                                    // callback.
                                    mSwipeRefreshLayout.setEnabled(true);

                                    // Load the next page once the end of the list is reached
                                    if (lastItem == totalItemCount) {

                                        // Fewer rows on screen than poiList holds means results
                                        // remain to be shown. loadingMore is set before execute so
                                        // that callbacks arriving while the task runs do not start
                                        // a second one.
                                        if (!loadingMore
                                                && lastItem < poiList.size()) {

                                            loadingMore = true;
                                            new AsyncUpdateDataTask()
                                                    .execute();
                                        }

                                    }
                                }

                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }
                            });

                    } else if (loadFailed) {
                        // A failure that still produced some POIs shows those rows and no toast;
                        // this toast appears only when the list is empty and the parse failed.
                        Toast.makeText(getActivity(),
                                "There is a problem retrieving the information for you. Please try again later.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(),
                                "There are no HDB car parks near you. Please try again later.",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            } else {
                Toast.makeText(getActivity(),
                        "There are no HDB car parks near you. Please try again later.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
