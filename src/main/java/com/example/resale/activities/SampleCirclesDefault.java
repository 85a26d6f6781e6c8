/*
 * Shows a summary screen for one location passed in through intent extras: an ArcGIS map with a
 * marker for that location, a sliding drawer holding a paged list, and a callout bubble describing
 * whichever marker the user taps. onCreate reads the extras, projects the coordinates, calls
 * loadMap to draw the marker and install the tap handler, then wires up the drawer and the pager.
 * Taps and drawer closes both feed updateContent, which rebuilds the callout view, and
 * zoomToCenterLocation, which shows that view and centers the map on it. oneMap and displayLayer
 * are public and static, so each onCreate overwrites them for every other class that reads them.
 * The tap handler also reads SummaryListFragment's static graphicsLayer, and any exception it
 * raises is only logged.
 */
package com.example.resale.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.runtime.ArcGISRuntime;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.example.mobile_concierge.dialogs.CenterAlignedDialog;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.resale.adapter.SummaryListFragment;
import com.example.resale.adapter.SummaryListFragmentAdapter;
import com.example.resale.model.AmenitiesItem;
import com.example.swipefragmentslibrary.PageIndicator;
import com.example.util.FunctionXML;
import com.example.util.LogUtils;

import hdb.android.R;
import hdb.android.TypeFace;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SampleCirclesDefault extends AppCompatActivity {


    /**
     * Assigned in each onCreate and also handed to the pager adapter, so other classes see the map
     * of the most recently created instance.
     */
    public static MapView oneMap;
    /**
     * Holds the single marker for the passed-in location; taps are hit-tested against it before
     * the amenities layer.
     */
    private GraphicsLayer _drawGraphicsLayer = null;
    /**
     * Names the layer the current callout describes. It is set from the "layer" extra (defaulting
     * to "resaleList"), from a tapped marker's "layer" attribute, or to "amenitiesLayer" for
     * amenity taps. "marketList" suppresses the page indicator.
     */
    public static String displayLayer = "";
    /**
     * The location from the extras; points are built with longitude as x and latitude as y.
     */
    double latitude =0.0, longitude;
    /**
     * mapCenterPoint stays null until loadMap draws the marker, and the drawer-close handler skips
     * the map work while it is null. mapPoint is the marker position; amenitiesPoint is the
     * location projected to 4326 for the adapter.
     */
    Point mapCenterPoint = null, wgspoint, mapPoint, amenitiesPoint;
    Callout callout;
    /**
     * The callout view built by createContent; updateContent replaces it on each call, and
     * zoomToCenterLocation shows whichever instance is current.
     */
    private View content;
    private View view;


    TextView name;
    Bundle extras;
    SlidingDrawer slidingDrawer;
    ImageView arrowButton, pullDown;

    SummaryListFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

    /**
     * AsyncClassAmenities refills this in the background, and each run starts a new list.
     */
    private ArrayList<AmenitiesItem> amenitiesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_framelayout_resale);
        arrowButton = (ImageView) findViewById(R.id.drawerImgView2);
        amenitiesList = new ArrayList<AmenitiesItem>();
        extras = getIntent().getExtras();
        ArcGISRuntime.setClientId("YOUR_CLIENT_ID");

        oneMap = (MapView) findViewById(R.id.map);
        oneMap.addLayer(new ArcGISTiledMapServiceLayer("http://e1.onemap.sg/arcgis/rest/services/SM128/MapServer"));
        callout = oneMap.getCallout();

        // The graphics layer is added after the tiled base layer, so its markers draw above the
        // tiles.
        _drawGraphicsLayer = new GraphicsLayer();
        oneMap.addLayer(_drawGraphicsLayer);
        // Built once here so that updateContent's null check passes; later calls replace it.
        content = createContent();

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        // The custom font span covers the whole title, from 0 to its length.
        SpannableString s = new SpannableString("Summary");
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        name = (TextView) findViewById(R.id.blockName);

        if (extras != null) {
            name.setText(extras.getString("name"));
            longitude = extras.getDouble("lng");
            latitude = extras.getDouble("lat");

            // Point takes x first, so longitude comes before latitude.
            wgspoint = new Point(longitude, latitude);

            if (extras.getString("layer") != null)
                displayLayer = extras.getString("layer");
            else
                displayLayer = "resaleList";

            // With an id extra, the coordinates are projected from 4326 to 3414 for the marker.
            // Without one, mapPoint is projected from 3414 to 3414 and keeps the same values. In
            // both branches, amenitiesPoint projects the raw coordinates from 3414 to 4326.
            if (extras.getString("id") != null) {
                mapPoint = (Point) GeometryEngine.project(wgspoint,
                        SpatialReference.create(4326),
                        SpatialReference.create(3414));

                amenitiesPoint = (Point) GeometryEngine.project(wgspoint,
                        SpatialReference.create(3414),
                        SpatialReference.create(4326));

            } else {
                mapPoint = (Point) GeometryEngine.project(wgspoint,
                        SpatialReference.create(3414),
                        SpatialReference.create(3414));

                amenitiesPoint = (Point) GeometryEngine.project(wgspoint,
                        SpatialReference.create(3414),
                        SpatialReference.create(4326));
            }

            // Runs only when extras exist, so without them no marker is drawn and no tap handler
            // is installed.
            loadMap();
        }

        TextView tv = (TextView) findViewById(R.id.titleView);
        tv.setText("Summary");
        tv.setTextColor(getResources().getColor(R.color.white_color));

        slidingDrawer = (SlidingDrawer) findViewById(R.id.mcp_sliding_drawer);
        // The drawer starts open, so the map starts with the same 500-pixel upward offset that
        // onDrawerOpened applies.
        oneMap.animate().translationY(-500);
        slidingDrawer.open();

        // Any drag of the drawer resets the map offset to 0; the open listener restores it once
        // the drawer settles open.
        slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                oneMap.animate().translationY(0);
            }

            @Override
            public void onScrollEnded() {
                oneMap.animate().translationY(0);
            }
        });

        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                // On close the block name is hidden. Once a marker exists, the callout is rebuilt
                // from the extras with an empty postal code and shown centered on the marker.
                name.setVisibility(View.GONE);
                oneMap.animate().translationY(0);
                arrowButton.setImageResource(R.drawable.arrow_up);
                if(!(mapCenterPoint == null)){
                    updateContent(extras.getString("name"), extras.getInt("distance"),
                            latitude, longitude, "", displayLayer);
                    zoomToCenterLocation(mapCenterPoint, true);
                }
            }
        });

        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                name.setVisibility(View.VISIBLE);
                arrowButton.setImageResource(R.drawable.arrow_down);
                // Opening restores the offset and hides the callout, so the bubble never shows
                // over the raised map.
                oneMap.animate().translationY(-500);
                callout.hide();
            }
        });

        oneMap.setOnPanListener(new OnPanListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void postPointerUp(float fromx, float fromy, float tox, float toy) {

            }

            @Override
            public void prePointerUp(float fromx, float fromy, float tox, float toy) {

            }

            @Override
            public void postPointerMove(float fromx, float fromy, float tox, float toy) {
            }

            @Override
            public void prePointerMove(float fromx, float fromy, float tox, float toy) {
            }

        });

        // The extras are read again. The id extra also picks the adapter's coordinates: the raw
        // lat and lng, or amenitiesPoint's y and x, which are latitude and longitude after
        // projection to 4326. Without extras mAdapter stays null, and the pager is given no
        // adapter.
        if (extras != null) {
            name.setText(extras.getString("name"));
            longitude = extras.getDouble("lng");
            latitude = extras.getDouble("lat");

            if (extras.getString("id") != null) {
                mAdapter = new SummaryListFragmentAdapter(getSupportFragmentManager(), latitude, longitude,
                        extras.getString("postal"), extras.getString("name"), oneMap);
            } else {
                mAdapter = new SummaryListFragmentAdapter(getSupportFragmentManager(), amenitiesPoint.getY(), amenitiesPoint.getX(),
                        extras.getString("postal"), extras.getString("name"), oneMap);
            }
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.clearAnimation();

        // The comparison ignores case, so "MarketList" also skips the indicator.
        if (!displayLayer.equalsIgnoreCase("marketList")) {
            mIndicator = (PageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadMap() {

        // Any failure while building the marker or installing the listener is logged, and the
        // screen carries on without them.
        try {

            if (extras != null) {
                // Same id as in onCreate, so this finds the same view again.
                name = (TextView) findViewById(R.id.blockName);
                name.setText(extras.getString("name"));

                PictureMarkerSymbol ms = new PictureMarkerSymbol(
                        getResources().getDrawable(R.drawable.new_mrt_));
                // These attributes mirror what the tap handler reads back: name, lat, lng,
                // distance and layer. No postal is stored, so a tap on this marker passes a null
                // postal code.
                HashMap<String, Object> attrs = new HashMap<String, Object>();

                attrs.put("name", extras.getString("name"));
                attrs.put("lat", latitude);
                attrs.put("lng", longitude);
                attrs.put("distance", extras.getInt("distance"));

                // Any non-null layer extra stores "marketList", whatever its actual value.
                if (extras.getString("layer") != null) {
                    attrs.put("layer", "marketList");
                } else {
                    attrs.put("layer", "resaleList");
                }

                _drawGraphicsLayer.addGraphic(new Graphic(mapPoint, ms, attrs));

                // Setting this lets the drawer-close handler recentre on the marker.
                mapCenterPoint = mapPoint;
            }

            oneMap.setOnSingleTapListener(new OnSingleTapListener() {

                @Override
                public void onSingleTap(float evtX, float evtY) {

                    try {
                        callout.hide();
                        // Both layers are hit-tested with a 25-pixel tolerance, and only the first
                        // hit in each is used. If both hit, the amenities branch runs last, so its
                        // callout content and displayLayer are the ones that stay.
                        int[] ids = _drawGraphicsLayer.getGraphicIDs(evtX,
                                evtY, 25);
                        int[] amenitiesIds = SummaryListFragment.graphicsLayer
                                .getGraphicIDs(evtX, evtY, 25);
                        if (ids != null && ids.length > 0) {
                            Graphic graphic = _drawGraphicsLayer.getGraphic(ids[0]);
                            String name = (String) graphic
                                    .getAttributeValue("name");

                            // Missing numeric attributes fall back to 0. Present ones are unboxed
                            // by cast, so they must have been stored as Integer and Double.
                            int distance = 0;

                            if (graphic.getAttributeValue("distance") != null) {
                                distance = (Integer) graphic
                                        .getAttributeValue("distance");
                            }

                            String postal = (String) graphic.getAttributeValue("postal");
                            double latitude = 0;
                            if (graphic.getAttributeValue("lat") != null) {
                                latitude = (Double) graphic.getAttributeValue("lat");
                            }
                            double longitude = 0;
                            if (graphic.getAttributeValue("lng") != null) {
                                longitude = (Double) graphic.getAttributeValue("lng");
                            }

                            // The marker's stored layer becomes the current displayLayer, which is
                            // "marketList" or "resaleList" for the marker loadMap draws.
                            displayLayer = (String) graphic.getAttributeValue("layer");

                            // For this layer the callout content is rebuilt but not shown here:
                            // the callout was hidden at the start of the tap and
                            // zoomToCenterLocation is not called.
                            if (name != null) {
                                updateContent(name, distance, latitude,
                                        longitude, postal, displayLayer);
                                Point point = (Point) graphic.getGeometry();
                            }
                        }
                        if (amenitiesIds != null && amenitiesIds.length > 0) {
                            Graphic graphic = SummaryListFragment.graphicsLayer
                                    .getGraphic(amenitiesIds[0]);
                            String name = (String) graphic
                                    .getAttributeValue("name");
                            int distance = 0;

                            if (graphic.getAttributeValue("distance") != null) {
                                distance = (Integer) graphic
                                        .getAttributeValue("distance");
                            }

                            String postal = (String) graphic.getAttributeValue("postal");
                            double latitude = 0;
                            if (graphic.getAttributeValue("lat") != null) {
                                latitude = (Double) graphic
                                        .getAttributeValue("lat");
                            }
                            double longitude = 0;
                            if (graphic.getAttributeValue("lng") != null) {
                                longitude = (Double) graphic
                                        .getAttributeValue("lng");
                            }
                            // Amenity taps always set this fixed layer name, whatever the
                            // graphic's own attributes hold.
                            displayLayer = "amenitiesLayer";
                            if (name != null) {
                                updateContent(name, distance, latitude,
                                        longitude ,postal, displayLayer);
                                Point point = (Point) graphic.getGeometry();
                                // Shows the rebuilt callout at the amenity and centers the map on
                                // it.
                                zoomToCenterLocation(point, true);
                            }
                        }
                    } catch (Exception e) {


                        LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    }
                }
            });

        } catch (Exception e) {

            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Shows the callout at the given point and centers and zooms the map on it.
     *
     * @param point         point to show on the map
     * @param animationReqd whether centering is animated
     */
    private void zoomToCenterLocation(Point point, boolean animationReqd) {
        try {
            callout.setStyle(R.xml.callout_style);
            callout.show(point, content);
            oneMap.centerAt(point, animationReqd);
            oneMap.zoomTo(point, 1f);
        } catch (Exception e) {

            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }

    }

    /**
     * Builds the callout view: a horizontal row with a column of title and distance text on the
     * left and an arrow image on the right. updateContent finds the title, distance and arrow by
     * ids 1, 3 and 2, so those ids must stay in step with it.
     */
    public View createContent() {

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setId(0);

        LinearLayout ll2 = new LinearLayout(this);
        ll2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll2.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so the space around the text does not scale with screen
        // density.
        ll2.setPadding(15, 15, 15, 15);

        TextView txtView = new TextView(this);
        txtView.setTextColor(getResources().getColor(R.color.white_color));
        txtView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        txtView.setTextSize(18);
        txtView.setId(1);

        ll2.addView(txtView);

        TextView distanceView = new TextView(this);
        distanceView.setTextColor(getResources().getColor(R.color.white_color));
        distanceView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        distanceView.setTextSize(15);
        distanceView.setId(3);
        ll2.addView(distanceView);

        ll.addView(ll2);

        LinearLayout ll3 = new LinearLayout(this);
        // MATCH_PARENT height together with centered gravity puts the arrow vertically in line
        // with the text column.
        ll3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ll3.setOrientation(LinearLayout.VERTICAL);
        ll3.setGravity(Gravity.CENTER);

        ImageView arrowView = new ImageView(this);
        arrowView.setId(2);
        arrowView.setImageDrawable(getResources().getDrawable(
                R.drawable.gray_pointer_arrow));
        ll3.addView(arrowView);

        ll.addView(ll3);

        return ll;
    }

    public void updateContent(final String title, double distance,
                              double latitude, double longitude, String postalCode, String layer) {

        // Does nothing until onCreate has built the first view.
        if (content == null) {
            return;
        }

        // A fresh view is built on every call, so the change only appears once content is shown
        // again, as zoomToCenterLocation does.
        content = createContent();

        TextView txtView = (TextView) content.findViewById(1);
        ViewGroup.LayoutParams params = txtView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Titles over 20 characters keep their first 19 plus "...": a 25-character title shows as
        // 22 characters, while a 20-character title is shown whole.
        if (title.length() > 20) {
            txtView.setText(title.substring(0, 19) + "...");
        } else {
            txtView.setText(title);
        }
        txtView.setLayoutParams(params);

        DecimalFormat df = new DecimalFormat();

        TextView distanceView = (TextView) content.findViewById(3);
        // The cast drops the fractional part, so 123.9 shows as "123m away".
        distanceView.setText((int) distance + "m away");

        ImageView im = (ImageView) content.findViewById(2);
        im.setVisibility(View.VISIBLE);

        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows the full title even when the callout truncated it; title is
                // final so this listener can capture it.
                showDialogmarker(getResources().getString(R.string.app_name), title);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The sort button opens a centered dialog with a fixed block of notes about the data
            // shown.
            case R.id.sortButton:
                showDialog(getResources().getString(R.string.app_name), "Notes: \n\n1. Floor area includes any recess area purchased, space adding item under HDB's upgrading programmes, roof terrace, etc. \n2. Prices are inclusive of the Cash-Over-Valuations (if any).\n3. The transactions exclude resale between relatives and resale of part shares. \n4. Resale prices should be taken as indicative only.");
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both dialog helpers use the tag "show_dialog". A fragment found under that tag in the
     * support manager is removed in the same transaction that is then committed.
     */
    private void showDialogmarker(String title, String message) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // show commits its own transaction, which adds the new dialog under the tag. ft then
        // commits the removal, and executePendingTransactions runs both immediately instead of on
        // a later pass of the main thread.
        GenericDialogFragment.newInstance(title, message).show(getSupportFragmentManager(), "show_dialog");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same steps as showDialogmarker, but with a CenterAlignedDialog.
     */
    private void showDialog(String title, String message) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        CenterAlignedDialog.newInstance(title, message).show(getSupportFragmentManager(), "show_dialog");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onBackPressed() {

        // Ends the activity before the default back handling runs.
        finish();
        super.onBackPressed();

    }

    /**
     * Gets XML for args[0] through FunctionXML and parses it. Each POI element with a non-empty
     * POIName becomes an AmenitiesItem. It writes straight to the activity's amenitiesList field
     * from the background thread and also returns that list.
     */
    private class AsyncClassAmenities extends AsyncTask<String, ArrayList<AmenitiesItem>, ArrayList<AmenitiesItem>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<AmenitiesItem> doInBackground(String... args) {

            try {
                amenitiesList = new ArrayList<AmenitiesItem>();

                Document doc = FunctionXML.XMLfromString(FunctionXML.getXML(args[0]));

                if (doc != null) {
                    NodeList nodes = doc.getElementsByTagName("POI");
                    // When the document has no POI elements, the list stays empty rather than
                    // null.
                    if (nodes.getLength() > 0) {
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element e = (Element) nodes.item(i);

                            if (e != null) {
                                // Elements without a name are skipped entirely, even when their
                                // coordinates are present.
                                if (!(FunctionXML.getValue(e, "POIName").equalsIgnoreCase(""))) {
                                    AmenitiesItem amenitiesItem = new AmenitiesItem();
                                    // A non-numeric Latitude, Longitude or Distance makes parsing
                                    // throw. The catch below logs it, and the list keeps only the
                                    // items added before that element.
                                    amenitiesItem.setLatitude(Double.parseDouble(FunctionXML.getValue(e, "Latitude")));
                                    amenitiesItem.setLongitude(Double.parseDouble(FunctionXML.getValue(e, "Longitude")));
                                    amenitiesItem.setAmenitiesType(FunctionXML.getValue(e, "POIType"));
                                    amenitiesItem.setAmenitiesName(FunctionXML.getValue(e, "POIName"));
                                    amenitiesItem.setAmenitiesAddress(FunctionXML.getValue(e, "POIAddress"));
                                    amenitiesItem.setDistance(Integer.parseInt(FunctionXML.getValue(e, "Distance")));
                                    amenitiesList.add(amenitiesItem);

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }

            // Returned even after an exception, so callers get a possibly partial list rather than
            // null.
            return amenitiesList;
        }
    }
}
