/*
 * Shows one list for a chosen location, in one of two modes picked by the position argument. With
 * position 0 it downloads an XML transaction summary (resale or market, chosen by
 * SwipeFragmentTabs.displayLayer) for a date window and shows it through SummaryListAdapter; any
 * other position downloads nearby points of interest, drops markers on a graphics layer for the
 * shared map and lists them by type in a sectioned CustomAdapter. onCreate reads the arguments and
 * computes the window, onActivityCreated builds the request URL and starts one AsyncTask, whose
 * doInBackground parses into fields and whose onPostExecute installs the adapter on the main
 * thread. Tapping a complete summary row opens DetailActivity.
 */
package com.example.resale.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.example.mobilehdb.dialogs.ShowDialogFragment;
import com.example.resale.activities.DetailActivity;
import com.example.resale.activities.SampleCirclesDefault;
import com.example.resale.activities.SwipeFragmentTabs;
import com.example.resale.model.AmenitiesItem;
import com.example.resale.model.SummaryItem;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;

import hdb.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/// Summary fragment //
public final class SummaryListFragment extends ListFragment {

    /**
     * Replaced with a new list by each parse method once the stream has loaded, then read as a
     * field (not via the task result) in AsyncClass.onPostExecute; onViewCreated gives it an empty
     * list first, so a failed download still leaves a non-null, empty list.
     */
    private ArrayList<SummaryItem> summaryList;
    /**
     * Rebuilt on every run of AsyncClassAmenities; holds each parsed POI in document order,
     * whatever its type, including SCH entries that get no map marker.
     */
    private ArrayList<AmenitiesItem> amenitiesList;
    /**
     * Static, so each instance overwrites the values left by the previous one, and only when
     * SwipeFragmentTabs.userSelectedLocation is set in onCreateView.
     */
    public static double lat;
    public static double lng;
    /**
     * Taken from the arguments in onCreate; these, not the static lat/lng, go into the amenities
     * request URL.
     */
    double longitude = 0.0;
    double latitude = 0.0;
    /**
     * 0 selects the transaction summary, any other value the amenities list; it also decides
     * whether onListItemClick does anything.
     */
    int pos = 0;
    /**
     * Both hold yyyyMM strings set in onCreate and sent as fromDate/toDate, and passed on to
     * DetailActivity on click.
     */
    String dateFrom = "";
    String dateTo="";
    /**
     * Copied once in onCreate; "marketList" and "resaleList" (compared ignoring case) choose URL
     * base, date window length and parser.
     */
    String displayLayer = "";
    /**
     * Recreated in each onCreateView; the amenities task adds markers to whatever layer this
     * static field points to when it runs.
     */
    public static GraphicsLayer graphicsLayer;
    /**
     * Created in onViewCreated; only the amenities task fills it, appending sections without
     * clearing.
     */
    private CustomAdapter mAdapter;
    /**
     * Created in onCreateView, so the refresh accessors below throw NullPointerException if called
     * before that.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    public static View listFragmentView;

    /**
     * Keeps the values in an argument Bundle so they are restored with the fragment; latitude and
     * longitude must be non-null because putDouble unboxes them.
     */
    public static SummaryListFragment newInstance(Double latitude, Double longitude, String postalCode, String streetName, int position, MapView mapView) {
        SummaryListFragment fragment = new SummaryListFragment();

        Bundle args = new Bundle();
        args.putDouble("lat", latitude);
        args.putDouble("lng", longitude);
        args.putString("postal", postalCode);
        args.putString("name", streetName);
        args.putInt("position", position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the static tab state at creation time; later changes to it are not seen by
        // this instance, except where doInBackground reads it again.
        displayLayer = SwipeFragmentTabs.displayLayer;
        if (getArguments() != null) {
            longitude = getArguments().getDouble("lng");
            latitude = getArguments().getDouble("lat");

            // yyyyMM gives dateTo; MM supplies the month of dateFrom, which is paired with the
            // shifted year.
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
            SimpleDateFormat currentMonthFormat = new SimpleDateFormat("MM");

            Date date = Calendar.getInstance().getTime();
            Calendar cal = Calendar.getInstance();
            Calendar cal1 = Calendar.getInstance();


            String currentMonth = currentMonthFormat.format(date);

            // Any value other than "marketList", including "resaleList", gets the two-year window.
            if(displayLayer.equalsIgnoreCase("marketList")){
             // 1 year
                cal.add(Calendar.YEAR, -1);
            }
            else{  // 2 year
                cal.add(Calendar.YEAR, -2);
            }


            // The year comes from the shifted calendar and the month from today, so if today is in
            // month MM of year Y, marketList gives dateFrom "(Y-1)MM" and dateTo "YMM", and other
            // layers give "(Y-2)MM".
            dateFrom =  String.valueOf(cal.get(Calendar.YEAR)) + currentMonth;
            dateTo = monthFormat.format(date);

            // Missing key yields 0, which means summary mode.
            pos = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a static field as well as returned, so the latest inflated view replaces any
        // earlier one.
        listFragmentView = inflater.inflate(
                R.layout.summary_list, container, false);

        if(SwipeFragmentTabs.userSelectedLocation != null){
            lat = SwipeFragmentTabs.userSelectedLocation.getLatitude();
            lng = SwipeFragmentTabs.userSelectedLocation.getLongitude();
        }
       // A fresh empty layer per view; it reaches the map only after the amenities task adds
       // markers and posts it.
       graphicsLayer = new GraphicsLayer();
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(inflater.getContext());

        return listFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated starts a task, so summaryList and mAdapter exist when the
        // background work and onPostExecute use them.
        summaryList = new ArrayList<>();

        mAdapter = new CustomAdapter(getActivity());


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if(pos == 0){
            AsyncClass task = new AsyncClass();
            // Query parameters are appended to a base string resource: with postal P and window
            // A..B the URL ends "postal=P&fromDate=A&toDate=B".
            String url = getString(R.string.resale_poi_summary) + "postal="+getArguments().getString("postal") + "&fromDate=" + dateFrom +"&toDate=" + dateTo;

            // Same query with a different base resource for market data.
            if(displayLayer.equalsIgnoreCase("marketList")){
                url  = getString(R.string.market_poi_summary) + "postal="+getArguments().getString("postal") + "&fromDate=" + dateFrom +"&toDate=" + dateTo;
            }
            task.execute(url);
        }
        else { // for amenities
            AsyncClassAmenities task = new AsyncClassAmenities();
            // The longitude is appended right after the base resource, then coordY, coordinate
            // type, the five POI types and a 200 radius; the "within 200m" texts in onPostExecute
            // match this radius.
            String url = getString(R.string.resale_amenities_list) + longitude + "&coordY=" + latitude + "&inCoordType=LL84&outPOIType=CHILDC;CC;KINDER;PMKT;MRT&radius=200";
            task.execute(url);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {


        // Rows in amenities mode are not clickable in any way here.
        if (pos == 0){
            SummaryItem item = (SummaryItem) l.getItemAtPosition(position);
            // The placeholder row added for an empty result has all four fields "", so tapping it
            // does nothing; market rows pass because their floor area is set to "NA".
            if (!item.getFloorArea().equalsIgnoreCase("") && !item.getFlatType().equalsIgnoreCase("") && !item.getResalePrice().equalsIgnoreCase("") && !item.getNumTrans().equalsIgnoreCase("")) {
                Intent i = new Intent(getActivity(), DetailActivity.class);
                Bundle b = new Bundle();
                // Passes the original location arguments plus the row's flat type and the same
                // date window, so the detail screen can query the same period.
                b.putDouble("lng", getArguments().getDouble("lng"));
                b.putDouble("lat", getArguments().getDouble("lat"));
                b.putString("name", getArguments().getString("name"));
                b.putString("postal", getArguments().getString("postal"));
                b.putString("flatType", item.getFlatType());
                b.putString("dateFrom",dateFrom);
                b.putString("dateTo",dateTo);

                i.putExtras(b);
                startActivity(i);
            }
        }

    }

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
     * Ties the swipe-to-refresh gesture to the fragment's ListView: a pull only refreshes when the
     * list is already at its top.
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
            // A missing or hidden list reports false, meaning refresh is allowed.
            final ListView listView = getListView();
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }
    }

    /**
     * Static because it only inspects the given view; on older platforms it treats the list as
     * scrolled if the first visible item is past 0 or the first child sits above the top padding.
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
     * Downloads POIs around the location, puts map markers on the static graphics layer in the
     * background, and builds the sectioned list on the main thread; each instance is executed
     * once, so its buckets start empty.
     */
    private class AsyncClassAmenities extends AsyncTask<String, ArrayList<AmenitiesItem>, ArrayList<AmenitiesItem>> {

        /**
         * Buckets by POI type, filled during parsing and turned into list sections in
         * onPostExecute.
         */
        ArrayList<AmenitiesItem> ccItems = new ArrayList<>();
        ArrayList<AmenitiesItem> childcItems = new ArrayList<>();
        ArrayList<AmenitiesItem> pmktItems = new ArrayList<>();
        ArrayList<AmenitiesItem> kinderItems = new ArrayList<>();
        ArrayList<AmenitiesItem> mrtItems = new ArrayList<>();
        ArrayList<AmenitiesItem> schItems = new ArrayList<>();

        protected void onPreExecute() {

        }

        protected ArrayList<AmenitiesItem> doInBackground(String... add) {

            try {
                // Reset before the download so a failed load returns an empty list and adds no
                // markers.
                amenitiesList = new ArrayList<AmenitiesItem>();
                AmenitiesItem item = null;
                InputStream is = null;
                try {
                    is = NewFunctionXML.loadXmlFromNetwork(add[0]);

                    // A streaming pass: a POI start tag begins an item, each TEXT event replaces
                    // text, and each end tag stores the latest text into the field named by that
                    // tag.
                    XmlPullParser parser = NewFunctionXML.parse(is);
                    String text = "";
                    amenitiesList = new ArrayList<AmenitiesItem>();
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String tagName = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                // Tags before the first POI start are ignored at their end tag
                                // because item is still null.
                                if (tagName.equalsIgnoreCase("POI")) {
                                    // create a new amenity item
                                    item = new AmenitiesItem();
                                }
                                break;

                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                break;

                            case XmlPullParser.END_TAG:

                                if (item != null) {
                                    if (tagName.equalsIgnoreCase("Latitude")) {
                                        // A malformed number throws NumberFormatException, caught
                                        // by the generic catch below, which stops parsing and
                                        // keeps the items already added.
                                        item.setLatitude(Double.parseDouble(text));
                                    } else if (tagName.equalsIgnoreCase("Longitude")) {
                                        item.setLongitude(Double.parseDouble(text));
                                    } else if (tagName.equalsIgnoreCase("POIName")) {
                                        item.setAmenitiesName(text);
                                    } else if (tagName.equalsIgnoreCase("POIAddress")) {
                                        item.setAmenitiesAddress(text);
                                    } else if (tagName.equalsIgnoreCase("POIType")) {
                                        // The item joins its bucket when POIType closes, before
                                        // its POI end tag; a type not listed here joins no bucket
                                        // but still reaches amenitiesList.
                                        item.setAmenitiesType(text);
                                        if (text.equalsIgnoreCase("CC")) {
                                            ccItems.add(item);
                                        } else if (text.equalsIgnoreCase("PMKT")) {
                                            pmktItems.add(item);
                                        } else if (text.equalsIgnoreCase("CHILDC")) {
                                            childcItems.add(item);
                                        } else if (text.equalsIgnoreCase("KINDER")) {
                                            kinderItems.add(item);
                                        } else if (text.equalsIgnoreCase("MRT")) {
                                            mrtItems.add(item);
                                        } else if (text.equalsIgnoreCase("SCH")) {
                                            schItems.add(item);
                                        }
                                    } else if (tagName.equalsIgnoreCase("Distance")) {
                                        // Whole metres; onPostExecute shows it as, for example,
                                        // "120m away".
                                        item.setDistance(Integer.parseInt(text));
                                    } else if (tagName.equalsIgnoreCase("POI")) {
                                        // Closing POI adds the finished item; a later POI start
                                        // replaces item, so each element yields one entry.
                                        amenitiesList.add(item);
                                    }

                                }
                                break;
                            default:
                                break;
                        }

                        // Advances to the next event; END_DOCUMENT ends the loop.
                        eventType = parser.next();
                    }

                } catch (IOException e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

                } catch (XmlPullParserException e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

                }
                catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                } finally {
                    try {
                        // The stream is closed on every path, including after a parse error.
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    }
                }



                    // Ready the symbol and attributes to use for displaying results.
                    Drawable myIcon = getResources().getDrawable(R.drawable.pointer_marker_nodpi);
                    // One symbol instance is shared by all markers.
                    PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(myIcon);

                    if(!amenitiesList.isEmpty()){
                        for (int i = 0; i < amenitiesList.size(); i++) {
                            // A cancelled task stops adding markers but still returns the list.
                            if (isCancelled()) break;

                            // SCH entries are listed nowhere on the map; all other types get one
                            // marker each.
                            if(!amenitiesList.get(i).getAmenitiesType().equalsIgnoreCase("SCH")) {
                                double lati = amenitiesList.get(i).getLatitude();
                                double longi = amenitiesList.get(i).getLongitude();

                                // Point takes x then y, so longitude comes first.
                                Point pt = new Point(longi, lati);
                                Point ptProj = (Point) GeometryEngine.project(pt, SpatialReference.create(3414), SpatialReference.create(3414));
                                // Attributes carried by each graphic: name, distance, the original
                                // coordinates and a layer tag of "amenitiesLayer".
                                HashMap<String, Object> graphicAttributes = new HashMap<String, Object>();
                                graphicAttributes.put("name", amenitiesList.get(i).getAmenitiesName());
                                graphicAttributes.put("distance",amenitiesList.get(i).getDistance());
                                //put latitude and longitude of the site
                                graphicAttributes.put("lat", amenitiesList.get(i).getLatitude());
                                graphicAttributes.put("lng",amenitiesList.get(i).getLongitude());
                                graphicAttributes.put("layer","amenitiesLayer");
                                Graphic g = new Graphic(ptProj, resultSymbol,graphicAttributes);
                                // Markers go onto the layer before it is on the map, which happens
                                // in the post below.
                                graphicsLayer.addGraphic(g);
                            }
                        }

                        // This reads SwipeFragmentTabs.displayLayer again instead of the value
                        // cached in onCreate. The layer reaches the map only when at least one
                        // amenity was parsed, on the main thread, which owns the map view.
                        if(!SwipeFragmentTabs.displayLayer.equalsIgnoreCase("marketList")) {
                            SampleCirclesDefault.oneMap.post(() -> SampleCirclesDefault.oneMap.addLayer(graphicsLayer));
                        }

                    }

            } catch (Exception e) {
                // Any failure outside the inner catches, such as a detached fragment, is logged
                // and whatever amenitiesList holds is still returned.
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
            return amenitiesList;
        }


        /**
         * Runs on the main thread and appends five sections in fixed order: child care, community
         * centre, kindergarten, market/hawker centre, MRT/LRT. Each has a two-element header and
         * then either one placeholder row or one row per item as {name, address + newline +
         * distance + "m away", category}; two kindergartens at 50 and 120 m give two rows ending
         * "50m away" and "120m away".
         */
        protected void onPostExecute(ArrayList<AmenitiesItem> retval) {
            super.onPostExecute(retval);

            String text = "Child Care Centre";
            mAdapter.addSectionHeaderItem(new String[]{text,""});
            if(childcItems.size() == 0){
                text = "No child care centre within 200m";
                // The placeholder still carries the category as its third element, like real rows.
                mAdapter.addItem(new String[]{text, "", "Child Care Centre"});
            } else {
                for (int i = 0; i < childcItems.size(); i++) {
                    mAdapter.addItem(new String[]{childcItems.get(i).getAmenitiesName(), childcItems.get(i).getAmenitiesAddress() + "\n" + childcItems.get(i).getDistance() + "m away", "Child Care Centre"});
                }
            }

            text = "Community Centre";
            mAdapter.addSectionHeaderItem(new String[]{text,""});
            if(ccItems.size() == 0){
                text = "No community centre within 200m";
                mAdapter.addItem(new String[]{text, "", "Community Centre"});
            } else {
                for (int i = 0; i < ccItems.size(); i++) {
                    mAdapter.addItem(new String[]{ccItems.get(i).getAmenitiesName(), ccItems.get(i).getAmenitiesAddress() + "\n" + ccItems.get(i).getDistance() + "m away", "Community Centre"});
                }
            }

            text = "Kindergarten";
            mAdapter.addSectionHeaderItem(new String[]{text,""});
            if(kinderItems.size() == 0){
                text = "No kindergarten within 200m";
                mAdapter.addItem(new String[]{text, "", "Kindergarten"});
            } else {
                for (int i = 0; i < kinderItems.size(); i++) {
                    mAdapter.addItem(new String[]{kinderItems.get(i).getAmenitiesName(), kinderItems.get(i).getAmenitiesAddress() + "\n" + kinderItems.get(i).getDistance() + "m away", "Kindergarten"});
                }
            }


            text = "Market / Hawker Centre";
            mAdapter.addSectionHeaderItem(new String[]{text,""});
            if(pmktItems.size() == 0){
                text = "No market / hawker centre within 200m";
                mAdapter.addItem(new String[]{text, "", "Market / Hawker Centre"});
            } else {
                for (int i = 0; i < pmktItems.size(); i++) {
                    mAdapter.addItem(new String[]{pmktItems.get(i).getAmenitiesName(), pmktItems.get(i).getAmenitiesAddress() + "\n" + pmktItems.get(i).getDistance() + "m away", "Market / Hawker Centre"});
                }
            }

            text = "MRT / LRT Station";
            mAdapter.addSectionHeaderItem(new String[]{text,""});
            if(mrtItems.size() == 0){
                text = "No MRT / LRT station within 200m";
                mAdapter.addItem(new String[]{text, "", "MRT / LRT Station"});
            } else {
                for (int i = 0; i < mrtItems.size(); i++) {
                    mAdapter.addItem(new String[]{mrtItems.get(i).getAmenitiesName(), mrtItems.get(i).getAmenitiesAddress() + "\n" + mrtItems.get(i).getDistance() + "m away", "MRT / LRT Station"});
                }
            }

            // Set once, after every section is appended, so the list shows all sections together.
            setListAdapter(mAdapter);
        }

    }




    /**
     * Downloads and parses the transaction summary in the background, then shows it or a
     * placeholder.
     */
    private class AsyncClass extends AsyncTask<String, ArrayList<SummaryItem>, ArrayList<SummaryItem>> {

        protected void onPreExecute() {

        }

        protected ArrayList<SummaryItem> doInBackground(String... add) {

            try {
                // Only these two layer values parse; any other leaves summaryList as the empty
                // list from onViewCreated, so the placeholder is shown.
                if(displayLayer.equalsIgnoreCase("resaleList")){
                    parseResaleSummary(add[0]);
                }
                else if(displayLayer.equalsIgnoreCase("marketList")){
                    parseMarketSummary(add[0]);
                }


        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
            // Returns the shared field; onPostExecute also reads the field rather than retval.
            return summaryList;
        }


        protected void onPostExecute(ArrayList<SummaryItem> retval) {

            super.onPostExecute(retval);


            // A detached fragment (no activity) gets no adapter.
            if(summaryList != null && getActivity() != null) {
                TextView noTransactionView = (TextView) getActivity().findViewById(R.id.no_transaction);

                // An empty result becomes one row with blank fields and the adapter flag false;
                // the no_transaction view keeps its visibility in this branch.
                if(summaryList.size() == 0) {
                        SummaryItem item = new SummaryItem();
                        item.setFloorArea("");
                        item.setFlatType("");
                        item.setResalePrice("");
                        item.setNumTrans("");
                        summaryList.add(item);
                        setListAdapter(new SummaryListAdapter(getActivity(), summaryList,false));
                    }
                else{
                    // With data the message is hidden and the adapter flag is true.
                    noTransactionView.setVisibility(View.GONE);
                    setListAdapter(new SummaryListAdapter(getActivity(), summaryList,true));
                }
            }


        }

    }

    /**
     * Builds one SummaryItem per Dataset element from flatType, range (stored as the price) and
     * noOfTransaction, and fills floorArea with "NA" so onListItemClick's non-empty check can
     * pass.
     */
    private void parseMarketSummary(String value){
        SummaryItem item = null;
        InputStream is = null;
        try  {
            // Pre-created so an end tag seen before any Dataset start has an object to write to;
            // the first Dataset start replaces it.
            item = new SummaryItem();
            is = NewFunctionXML.loadXmlFromNetwork(value);

            XmlPullParser parser = NewFunctionXML.parse(is);
            String text  ="";
            // Replaced only after the stream loads; if loading throws, summaryList keeps its
            // previous contents.
            summaryList = new ArrayList<>();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if(tagName.equalsIgnoreCase("flatType")){
                            item.setFlatType(text);
                        }
                        else if(tagName.equalsIgnoreCase("range")){
                            item.setResalePrice(text);
                        }
                        else if(tagName.equalsIgnoreCase("noOfTransaction")){
                            item.setNumTrans(text);
                        }
                        else if(tagName.equalsIgnoreCase("Dataset")){
                            item.setFloorArea("NA");
                            // The item is added when Dataset closes, with whichever fields were
                            // seen inside it.
                            summaryList.add(item);
                        }
                        break;

                    case XmlPullParser.START_TAG:

                        if(tagName.equalsIgnoreCase("Dataset")){
                            //new item created
                            item =  new SummaryItem();
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (IOException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

        } catch (XmlPullParserException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

        }
        catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.getMessage();
            }
        }
    }

    /**
     * Same streaming scheme as parseMarketSummary, reading flatType, resalePrice, floorArea and
     * numCount, with every field taken from the XML.
     */
    private void parseResaleSummary(String value) {
        SummaryItem item = null;
        InputStream is = null;
        try  {
            item = new SummaryItem();
            is = NewFunctionXML.loadXmlFromNetwork(value);

            XmlPullParser parser = NewFunctionXML.parse(is);
            String text  ="";
            summaryList = new ArrayList<>();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if(tagName.equalsIgnoreCase("flatType")){
                            item.setFlatType(text);
                        }
                        else if(tagName.equalsIgnoreCase("resalePrice")){
                            item.setResalePrice(text);
                        }
                        else if(tagName.equalsIgnoreCase("floorArea")){
                            item.setFloorArea(text);
                        }
                        else if(tagName.equalsIgnoreCase("numCount")){
                            item.setNumTrans(text);
                        }
                        else if(tagName.equalsIgnoreCase("Dataset")){
                            // Fields missing from a Dataset keep their SummaryItem defaults.
                            summaryList.add(item);
                        }
                        break;

                    case XmlPullParser.START_TAG:
                        if(tagName.equalsIgnoreCase("Dataset")){
                            //new item created
                            item =  new SummaryItem();
                        }
                        break;

                    default:

                        break;
                }
                eventType = parser.next();
            }

        } catch (IOException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

        } catch (XmlPullParserException e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

        }
        catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
        }

    }

    /*
 * show the dialog for msg's display for Resale dialog
  */
    private void showDialog(final String msg, final String mTitle) {
        // Any fragment tagged "show_dialog" is queued for removal before a new dialog is shown
        // under the same tag.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        ShowDialogFragment.newInstance(msg,mTitle).show(getFragmentManager(), "show_dialog");
        ft.commit();
        // Runs the queued transactions at once, so the old dialog is gone before this method
        // returns.
        getFragmentManager().executePendingTransactions();

    }


}
