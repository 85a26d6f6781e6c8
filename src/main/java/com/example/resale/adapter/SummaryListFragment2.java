/*
 * Shows, for one block's postal code, either recent flat transaction summaries or nearby
 * amenities, picked by the "position" argument. newInstance stores the coordinates, postal code,
 * name and position as arguments. onCreate turns them into a yyyyMM date window and a mode, and
 * onActivityCreated starts one of two AsyncTasks. Each task downloads and pull-parses XML off the
 * UI thread, then installs a list adapter in onPostExecute. The list sits inside a
 * SwipeRefreshLayout that stays disabled until a refresh listener is set; clicked summary rows
 * open DetailActivity, and amenities other than type SCH go to the host activity's map.
 */
package com.example.resale.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.example.mobilehdb.dialogs.ShowDialogFragment;
import com.example.resale.activities.DetailActivity;
import com.example.resale.activities.SampleCirclesDefault2;
import com.example.resale.activities.SwipeFragmentTabs;
import com.example.resale.model.AmenitiesItem;
import com.example.resale.model.SummaryItem;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Must be created through newInstance or given the same argument keys, because onActivityCreated
 * and onListItemClick read getArguments() without checking for null.
 */
public final class SummaryListFragment2 extends ListFragment {

    List<String> urlTitle = new ArrayList<>();
    public static View listFragmentView;
    ProgressDialog progress;
    /**
     * Written by the summary parsers on a background thread and read by AsyncClass.onPostExecute;
     * each parse replaces the list rather than clearing it.
     */
    private ArrayList<SummaryItem> summaryList;
    String dateFrom;
    String dateTo;
    /**
     * 0 selects summary mode and any other value selects amenities mode; read in onActivityCreated
     * and onListItemClick.
     */
    int pos;
    MapView oneMap;
    PictureMarkerSymbol symbol;
    /**
     * Interrupted and cleared by the loading dialog's cancel listener.
     */
    Thread loadLocationThread;
    double latValue, lngValue;
    /**
     * Set from the arguments in onCreate and used to build the amenities URL.
     */
    double longitude, latitude = 0;
    /**
     * Copied once in onCreate from SwipeFragmentTabs; it drives the date window, the summary URL
     * and the choice of parser.
     */
    String displayLayer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Section adapter for amenities mode, recreated in onViewCreated.
     */
    private CustomAdapter mAdapter;
    /**
     * Kept so onDestroyView can cancel a running summary load.
     */
    private AsyncClass summaryTask;
    private ArrayList<AmenitiesItem> amenitiesList;
    /**
     * Static, so the last user-selected location is shared by every instance of this fragment.
     */
    public static double lat;
    public static double lng;

    public SummaryListFragment2() {
    }

    /**
     * Packs the values later read in onCreate, onActivityCreated and onListItemClick; because they
     * are fragment arguments, they are restored when the system recreates the fragment.
     */
    public static SummaryListFragment2 newInstance(Double lat, Double lng, String postalVal, String name, int position, MapView mapView) {
        SummaryListFragment2 frag = new SummaryListFragment2();
        Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        args.putString("postal", postalVal);
        args.putString("name", name);
        args.putInt("position", position);


        frag.setArguments(args);
        return frag;
    }

    /**
     * Builds the same bundle as the other factory; this overload accepts the other map view type,
     * so either caller gets an identical fragment.
     */
    public static SummaryListFragment2 newInstance(Double lat, Double lng, String postalVal, String name, int position, com.mapbox.mapboxsdk.maps.MapView mapView) {
        SummaryListFragment2 frag = new SummaryListFragment2();
        Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        args.putString("postal", postalVal);
        args.putString("name", name);
        args.putInt("position", position);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayLayer = SwipeFragmentTabs.displayLayer;
        if (getArguments() != null) {
            longitude = getArguments().getDouble("lng");
            latitude = getArguments().getDouble("lat");
            // dateTo is the current year and month as yyyyMM; dateFrom keeps the current month but
            // moves the year back.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
            DateFormat dateFormat2 = new SimpleDateFormat("MM");

            Date date = Calendar.getInstance().getTime();
            Calendar calendar = Calendar.getInstance();

            String curMonth = dateFormat2.format(date);

            // marketList gets a one-year window and every other layer two years; for month MM of
            // year Y, marketList queries (Y-1)MM to YMM and the others (Y-2)MM to YMM.
            if (displayLayer.equalsIgnoreCase("marketList")) {
                calendar.add(Calendar.YEAR, -1);
            } else {
                calendar.add(Calendar.YEAR, -2);
            }

            // Joining the int year with the two-digit month string gives dateFrom the same yyyyMM
            // shape as dateTo.
            dateFrom = calendar.get(Calendar.YEAR) + curMonth;
            dateTo = dateFormat.format(date);
            // pos fixes the mode for the life of the fragment.
            pos = getArguments().getInt("position");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in a static field, so every instance shares it until
        // onDestroyView clears it.
        listFragmentView = inflater.inflate(R.layout.summary_list, container, false);
        // Wrapping the layout lets the refresh gesture consult canChildScrollUp below; the gesture
        // starts disabled and only setOnRefreshListener with a non-null listener turns it on.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(inflater.getContext());
        mSwipeRefreshLayout.addView(listFragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setEnabled(false);

        // The static lat and lng are overwritten only when a user-selected location exists;
        // otherwise they keep the values an earlier instance stored.
        if (SwipeFragmentTabs.userSelectedLocation != null) {
            lat = SwipeFragmentTabs.userSelectedLocation.getLatitude();
            lng = SwipeFragmentTabs.userSelectedLocation.getLongitude();
        }

        // Returning the wrapper makes it the fragment's root view, which is what onDestroyView
        // compares against.
        return mSwipeRefreshLayout;
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the summary result
        // is not applied to a view that has gone.
        if (summaryTask != null) {
            summaryTask.cancel(true);
        }
        // The loading dialog is shown against the activity, so it is dismissed here so that it
        // does not outlive the view.
        dismissLoading();
        // The static reference is cleared only when its parent is this fragment's root, so
        // destroying one instance does not drop a view that another instance inflated since.
        if (listFragmentView != null && listFragmentView.getParent() == getView()) {
            listFragmentView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both are recreated with each new view, so a load started afterwards fills a fresh list
        // and adapter instead of adding to old rows.
        summaryList = new ArrayList<SummaryItem>();
        mAdapter = new CustomAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists, so each task's onPostExecute can call setListAdapter and
        // look up views in the activity.
        if (pos == 0) { // Summary
            AsyncClass summary = new AsyncClass();
            // Only the summary task is kept in a field, which is what lets onDestroyView cancel
            // it.
            summaryTask = summary;

            // Both URLs are built, but only the one matching displayLayer is run; the postal code
            // and the date window from onCreate form the query.
            String resale_summary = getString(R.string.resale_poi_summary) + "postal=" + getArguments().getString("postal")
                    + "&fromDate=" + dateFrom + "&toDate=" + dateTo;

            String market_summary = getString(R.string.market_poi_summary) + "postal=" + getArguments().getString("postal")
                    + "&fromDate=" + dateFrom + "&toDate=" + dateTo;
            if (displayLayer.equalsIgnoreCase("marketList")) {
                summary.execute(market_summary);
            } else {
                summary.execute(resale_summary);
            }
        } else {    // Amenities Type
            AsyncClassAmenities amenities = new AsyncClassAmenities();
            // Longitude is appended straight after the resource prefix and latitude after coordY;
            // the 200 metre radius is the distance named in the empty-section messages of
            // AsyncClassAmenities.
            String amenitiesURL = getString(R.string.resale_amenities_list) + longitude + "&coordY=" + latitude +
                    "&inCoordType=LL84&outPOIType=CHILDC;CC;KINDER;PMKT;MRT&radius=200&outCoordType=LL84";
            amenities.execute(amenitiesURL);
        }

    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Clicks do nothing in amenities mode.
        if (pos == 0) {     // Summary

            SummaryItem data = (SummaryItem) l.getItemAtPosition(position);
            // The placeholder row has all four fields empty, so clicking it opens nothing; market
            // rows pass this check because parsing sets their floor area to NA.
            if (!data.getFloorArea().equalsIgnoreCase("") && !data.getFlatType().equalsIgnoreCase("") && !data.getResalePrice().equalsIgnoreCase("") &&
                    !data.getNumTrans().equalsIgnoreCase("")) {
                Intent detail_results = new Intent(getActivity(), DetailActivity.class);
                // DetailActivity gets the block's identity from the fragment arguments, the
                // clicked row's flat type, and the same date window used for the summary, so its
                // query covers the same period.
                Bundle bundle = new Bundle();
                bundle.putDouble("lng", getArguments().getDouble("lng"));
                bundle.putDouble("lat", getArguments().getDouble("lat"));
                bundle.putString("name", getArguments().getString("name"));
                bundle.putString("postal", getArguments().getString("postal"));
                bundle.putString("flatType", data.getFlatType());
                bundle.putString("dateFrom", dateFrom);
                bundle.putString("dateTo", dateTo);
                detail_results.putExtras(bundle);
                startActivity(detail_results);
            }

        }

    }

    /**
     * Swipe gestures stay disabled while no listener is set, and passing null turns them off
     * again.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
        mSwipeRefreshLayout.setEnabled(listener != null);
    }

    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    /**
     * Only shows or hides the spinner; it starts or stops no load.
     */
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * SwipeRefreshLayout asks its target child whether it can scroll up; that child is the
     * inflated layout, not the list, so this override asks the ListView directly so that refresh
     * starts only at the top of the list.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            final ListView listView = getListView();
            // A hidden or missing list counts as not scrollable, which lets the refresh gesture
            // start.
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }
    }

    /**
     * Direction -1 asks whether content lies above the current position; the older branch treats
     * the list as scrolled when the first visible row is past row 0, or when row 0's top sits
     * above the top padding.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For ICS and above we can call canScrollVertically() to determine this
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            // Pre-ICS we need to manually check the first visible item and the child view's top
            // value
            return listView.getChildCount() > 0 &&
                    (listView.getFirstVisiblePosition() > 0
                            || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }

    /**
     * Loads summary rows into the shared summaryList field on a background thread, then installs a
     * SummaryListAdapter on the UI thread, or a single placeholder row when nothing was found.
     */
    private class AsyncClass extends AsyncTask<String, ArrayList<SummaryItem>, ArrayList<SummaryItem>> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the dialog is up before any network work
            // starts.
            showLoading();
        }

        @Override
        protected ArrayList<SummaryItem> doInBackground(String... url) {

            try {
                // Only resaleList and marketList have parsers; any other displayLayer leaves
                // summaryList as the empty list created in onViewCreated, which leads to the
                // placeholder row.
                if (displayLayer.equalsIgnoreCase("resaleList")) {
                    parseResaleSummary(url[0]);
                } else if (displayLayer.equalsIgnoreCase("marketList")) {
                    parseMarketSummary(url[0]);
                }
            } catch (Exception e) {
                // Each parser catches its own exceptions, so this catch covers failures outside
                // them; in every case the task still returns whatever summaryList holds.
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }

            // The returned list is the same object as the field, so onPostExecute reads the field
            // directly.
            return summaryList;

        }

        @Override
        protected void onPostExecute(ArrayList<SummaryItem> result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the adapter is set, whether or not rows were found.
            dismissLoading();

            if (summaryList != null) {
                // Looked up in the activity, not in this fragment's view; it is hidden when there
                // are rows and left as it is when there are none.
                TextView noTransaction = (TextView) getActivity().findViewById(R.id.no_transaction);

                // An empty result still gets one row so the list has something to draw;
                // onListItemClick recognises that row by its empty fields.
                if (summaryList.size() == 0) {
                    SummaryItem summaryItem = new SummaryItem();
                    summaryItem.setFloorArea("");
                    summaryItem.setFlatType("");
                    summaryItem.setResalePrice("");
                    summaryItem.setNumTrans("");
                    summaryList.add(summaryItem);
                    // The boolean passed to SummaryListAdapter differs between the placeholder
                    // list and real results; the placeholder row carries the no-transaction message.
                    setListAdapter(new SummaryListAdapter(getActivity(), summaryList, false));
                } else {
                    noTransaction.setVisibility(View.GONE);
                    setListAdapter(new SummaryListAdapter(getActivity(), summaryList, true));
                }

            }
        }
    }

    /**
     * Streams the market XML with a pull parser: each text event is held in text and written into
     * the current item when the matching end tag arrives, and each Dataset element becomes one
     * row. A failure before the list is replaced leaves summaryList as it was; a failure
     * mid-document keeps the rows added so far.
     */
    private void parseMarketSummary(String url) {

        InputStream stream = null;
        XmlPullParser parser;
        SummaryItem summaryItem = new SummaryItem();
        try {

            String name = "", text = "";
            stream = NewFunctionXML.loadXmlFromNetwork(url);
            parser = NewFunctionXML.parse(stream);
            int eventType = parser.getEventType();

            // summaryList is replaced only after the stream and parser are ready.
            summaryList = new ArrayList<SummaryItem>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // name is compared only in tag events; text events carry no tag name.
                name = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("Dataset")) {
                            // A fresh item for each Dataset start keeps one Dataset's fields out
                            // of the previous row.
                            summaryItem = new SummaryItem();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("flatType")) {
                            summaryItem.setFlatType(text);
                        } else if (name.equalsIgnoreCase("range")) {
                            // The range element fills the resale price field, so market rows use
                            // the same SummaryItem fields as resale rows.
                            summaryItem.setResalePrice(text);
                        } else if (name.equalsIgnoreCase("noOfTransaction")) {
                            summaryItem.setNumTrans(text);
                        } else if (name.equalsIgnoreCase("Dataset")) {
                            // Market data has no floor area; NA keeps the field non-empty so
                            // onListItemClick treats the row as a real result.
                            summaryItem.setFloorArea("NA");
                            summaryList.add(summaryItem);
                        }

                        break;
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
            if (stream != null) {
                try {
                    // Closing in finally releases the network stream on success and on failure; an
                    // error while closing is ignored.
                    stream.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }

    }

    /**
     * Uses the same pull-parsing scheme as parseMarketSummary but maps resalePrice, floorArea and
     * numCount; a Dataset that lacks one of these elements leaves that setter uncalled for its
     * row.
     */
    private void parseResaleSummary(String url) {
        InputStream stream = null;
        XmlPullParser parser;
        SummaryItem summaryItem = new SummaryItem();
        try {

            String name = "", text = "";
            stream = NewFunctionXML.loadXmlFromNetwork(url);
            parser = NewFunctionXML.parse(stream);
            int eventType = parser.getEventType();

            summaryList = new ArrayList<SummaryItem>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("Dataset")) {
                            summaryItem = new SummaryItem();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("flatType")) {
                            summaryItem.setFlatType(text);
                        } else if (name.equalsIgnoreCase("resalePrice")) {
                            summaryItem.setResalePrice(text);
                        } else if (name.equalsIgnoreCase("floorArea")) {
                            summaryItem.setFloorArea(text);
                        } else if (name.equalsIgnoreCase("numCount")) {
                            summaryItem.setNumTrans(text);
                        } else if (name.equalsIgnoreCase("Dataset")) {
                            // Unlike the market parser, this one supplies no default floor area.
                            summaryList.add(summaryItem);
                        }

                        break;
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
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }

        }

    }

    /**
     * Removes any dialog already registered under show_dialog before showing the new one, so only
     * one is tracked; executePendingTransactions applies the removal and the show now rather than
     * on a later loop pass.
     */
    private void showDialog(String title, String value) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ShowDialogFragment.newInstance(title, value).show(getFragmentManager(), "show_dialog");

        ft.commit();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Shows a spinner dialog with an empty title; the whole message carries a TypeFace span that
     * uses the bundled Cabin font.
     */
    public void showLoading() {

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        SpannableString msgResult = new SpannableString("Please wait while we load the information.");
        msgResult.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, msgResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // indeterminate is true and cancelable false, so the back key does not dismiss it; the
        // cancel listener runs only if the dialog is cancelled by a call, and then interrupts
        // loadLocationThread.
        progress = ProgressDialog.show(ctw, "", msgResult, true, false,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        try {
                            // The thread is read into a local and the field cleared before the
                            // interrupt, so a second cancel does not interrupt it again.
                            Thread tpThread = loadLocationThread;
                            if (tpThread != null) {
                                loadLocationThread = null;
                                tpThread.interrupt();
                            }
                        } catch (Exception e) {
                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                        }
                    }
                });

    }

    /**
     * Called after a summary load and from onDestroyView; the null check covers the case where no
     * load ever showed the dialog.
     */
    public void dismissLoading() {

        if (progress != null)
            progress.dismiss();
    }

    /**
     * Downloads amenities around the block, sorts them by POIType into per-type lists, and on the
     * UI thread lays them out as headed sections in mAdapter.
     */
    private class AsyncClassAmenities extends AsyncTask<String, ArrayList<AmenitiesItem>, ArrayList<AmenitiesItem>> {

        /**
         * These lists are filled in doInBackground and read in onPostExecute; AsyncTask runs those
         * two steps in order, so no locking is used.
         */
        ArrayList<AmenitiesItem> ccItems = new ArrayList<>();
        ArrayList<AmenitiesItem> childcItems = new ArrayList<>();
        ArrayList<AmenitiesItem> pmktItems = new ArrayList<>();
        ArrayList<AmenitiesItem> kinderItems = new ArrayList<>();
        ArrayList<AmenitiesItem> mrtItems = new ArrayList<>();
        /**
         * SCH items are collected, but no section is built from them.
         */
        ArrayList<AmenitiesItem> schItems = new ArrayList<>();
        /**
         * Every parsed amenity except type SCH, passed to the host activity's map.
         */
        ArrayList<AmenitiesItem> mapAmenities = new ArrayList<>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<AmenitiesItem> doInBackground(String... url) {

            try {
                InputStream stream = null;
                XmlPullParser parser;

                try {
                    // amenitiesList is a fragment field, replaced on each run; the loop fills it
                    // while the per-type lists fill in step.
                    amenitiesList = new ArrayList<AmenitiesItem>();
                    // Stays null until the first POI start tag, so end tags before any POI are
                    // skipped by the null check below.
                    AmenitiesItem amenitiesItem = null;

                    stream = NewFunctionXML.loadXmlFromNetwork(url[0]);
                    parser = NewFunctionXML.parse(stream);
                    String name = "", text = "";
                    int eventType = parser.getEventType();

                    amenitiesList = new ArrayList<AmenitiesItem>();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        name = parser.getName();

                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (name.equalsIgnoreCase("POI")) {
                                    amenitiesItem = new AmenitiesItem();
                                }
                                break;

                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                break;

                            case XmlPullParser.END_TAG:
                                if (amenitiesItem != null) {
                                    if (name.equalsIgnoreCase("Latitude")) {
                                        // A malformed number throws and the inner catch logs it;
                                        // parsing then stops and every item added so far is kept.
                                        amenitiesItem.setLatitude(Double.parseDouble(text));
                                    } else if (name.equalsIgnoreCase("Longitude")) {
                                        amenitiesItem.setLongitude(Double.parseDouble(text));
                                    } else if (name.equalsIgnoreCase("POIName")) {
                                        amenitiesItem.setAmenitiesName(text);
                                    } else if (name.equalsIgnoreCase("POIAddress")) {
                                        amenitiesItem.setAmenitiesAddress(text);
                                    } else if (name.equalsIgnoreCase("POIType")) {
                                        // The item joins its type list as soon as its POIType
                                        // closes, before the POI end tag adds it to amenitiesList;
                                        // an unknown type goes only into amenitiesList.
                                        amenitiesItem.setAmenitiesType(text);
                                        if (text.equalsIgnoreCase("CC")) {
                                            ccItems.add(amenitiesItem);
                                        } else if (text.equalsIgnoreCase("PMKT")) {
                                            pmktItems.add(amenitiesItem);
                                        } else if (text.equalsIgnoreCase("CHILDC")) {
                                            childcItems.add(amenitiesItem);
                                        } else if (text.equalsIgnoreCase("KINDER")) {
                                            kinderItems.add(amenitiesItem);
                                        } else if (text.equalsIgnoreCase("MRT")) {
                                            mrtItems.add(amenitiesItem);
                                        } else if (text.equalsIgnoreCase("SCH")) {
                                            schItems.add(amenitiesItem);
                                        }

                                    } else if (name.equalsIgnoreCase("Distance")) {
                                        // Distance is read as whole metres and shown later as, for
                                        // example, 150m away.
                                        amenitiesItem.setDistance(Integer.parseInt(text));
                                    } else if (name.equalsIgnoreCase("POI")) {
                                        amenitiesList.add(amenitiesItem);
                                    }
                                }
                                break;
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
                    if (stream != null) {
                        // An IOException from close escapes this inner try and is caught by the
                        // outer one, which then skips the map loop.
                        stream.close();
                    }
                }

                IconFactory.getInstance(getActivity());
                ContextCompat.getDrawable(getActivity(), R.drawable.pointer_marker_nodpi_);

                if (amenitiesList.isEmpty()) {


                } else {
                    for (int i = 0; i < amenitiesList.size(); i++) {

                        // Cancellation is checked once per item, so a cancelled task stops filling
                        // mapAmenities early.
                        if (isCancelled())
                            break;

                        double latitude = amenitiesList.get(i).getLatitude();
                        double longitude = amenitiesList.get(i).getLongitude();
                        Point mapPoint = new Point(longitude, latitude);

                        // SCH amenities are left off the map; all other types are queued for it.
                        if (amenitiesList.get(i).getAmenitiesType().equalsIgnoreCase("SCH")) {

                        } else {
                            mapAmenities.add(amenitiesList.get(i));

                        }

                    }
                }

            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
            // Returns the full list, but onPostExecute works from the per-type lists and
            // mapAmenities instead.
            return amenitiesList;

        }

        @Override
        protected void onPostExecute(ArrayList<AmenitiesItem> result) {
            // Builds five sections in fixed order: child care, community centre, kindergarten,
            // market, MRT/LRT; each header is a two-element array and each row a three-element
            // array of title, detail and section label.
            super.onPostExecute(result);

            String[] childCareHeader = {"Child Care Centre", ""};
            mAdapter.addSectionHeaderItem(childCareHeader);

            // An empty type still gets its header and one message row, so every section appears.
            if (childcItems.size() == 0) {
                String[] childcItem = {"No child care centre within 200m", "", "Child Care Centre"};
                mAdapter.addItem(childcItem);
            } else {
                for (int i = 0; i < childcItems.size(); i++) {
                    // The detail is the address, a line break, then the distance; an item at 150
                    // metres with address A reads A, then 150m away on the next line.
                    String[] childcItem = {childcItems.get(i).getAmenitiesName(), childcItems.get(i).getAmenitiesAddress() + "\n" + childcItems.get(i).getDistance() + "m away", "Child Care Centre"};
                    mAdapter.addItem(childcItem);
                }
            }

            String[] communityCentreHeader = {"Community Centre", ""};
            mAdapter.addSectionHeaderItem(communityCentreHeader);

            if (ccItems.size() == 0) {
                String[] ccItem = {"No community centre within 200m", "", "Community Centre"};
                mAdapter.addItem(ccItem);
            } else {
                for (int i = 0; i < ccItems.size(); i++) {
                    String[] ccItem = {ccItems.get(i).getAmenitiesName(), ccItems.get(i).getAmenitiesAddress() + "\n" + ccItems.get(i).getDistance() + "m away", "Community Centre"};
                    mAdapter.addItem(ccItem);
                }
            }

            String[] kinderText = {"Kindergarten", ""};
            mAdapter.addSectionHeaderItem(kinderText);

            if (kinderItems.size() == 0) {
                String[] kinderItem = {"No kindergarten within 200m", "", "Kindergarten"};
                mAdapter.addItem(kinderItem);
            } else {
                for (int i = 0; i < kinderItems.size(); i++) {
                    String[] kinderItem = {kinderItems.get(i).getAmenitiesName(), kinderItems.get(i).getAmenitiesAddress() + "\n" + kinderItems.get(i).getDistance() + "m away", "Kindergarten"};
                    mAdapter.addItem(kinderItem);
                }
            }

            String[] pmktText = {"Market / Hawker Centre", ""};
            mAdapter.addSectionHeaderItem(pmktText);

            if (pmktItems.size() == 0) {
                String[] pmktItem = {"No market / hawker centre within 200m", "", "Market / Hawker Centre"};
                mAdapter.addItem(pmktItem);
            } else {
                for (int i = 0; i < pmktItems.size(); i++) {
                    String[] pmktItem = {pmktItems.get(i).getAmenitiesName(), pmktItems.get(i).getAmenitiesAddress() + "\n" + pmktItems.get(i).getDistance() + "m away", "Market / Hawker Centre"};
                    mAdapter.addItem(pmktItem);
                }
            }

            String[] mrtText = {"MRT / LRT Station", ""};
            mAdapter.addSectionHeaderItem(mrtText);

            if (mrtItems.size() == 0) {
                String[] mrtItem = {"No MRT / LRT station within 200m", "", "MRT / LRT Station"};
                mAdapter.addItem(mrtItem);
            } else {
                for (int i = 0; i < mrtItems.size(); i++) {
                    String[] mrtItem = {mrtItems.get(i).getAmenitiesName(), mrtItems.get(i).getAmenitiesAddress() + "\n" + mrtItems.get(i).getDistance() + "m away", "MRT / LRT Station"};
                    mAdapter.addItem(mrtItem);
                }
            }

            // The adapter is attached only after all five sections have been added.
            setListAdapter(mAdapter);
            // The summary map marks the amenities beside the block.
            if (getActivity() instanceof SampleCirclesDefault2) {
                ((SampleCirclesDefault2) getActivity()).showAmenities(mapAmenities);
            }

        }
    }

}
