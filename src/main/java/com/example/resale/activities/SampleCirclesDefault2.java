/*
 * Shows a map centred on one flat block passed in the launching intent, with amenity markers added
 * later, under a sliding drawer that holds a pager of summary pages. When the map is ready, the
 * style gets two icon images and the block becomes a selected feature; showFeatures merges it with
 * any amenity features, and setUpData rebuilds one GeoJSON source and two symbol layers over it.
 * GenerateViewIconTask renders a callout bitmap per feature, keyed by its short name, and adds
 * them to the style. Taps go from onMapClick to handleClickIcon, which flips each feature's
 * "selected" property so the filtered callout layer shows or hides its bubble; tapping a bubble
 * opens a dialog with the full name.
 */
package com.example.resale.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.mobile_concierge.dialogs.CenterAlignedDialog;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.resale.adapter.SummaryListFragmentAdapter;
import com.example.resale.model.AmenitiesItem;
import com.example.swipefragmentslibrary.PageIndicator;
import com.example.util.LogUtils;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.BubbleLayout;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import hdb.android.R;
import hdb.android.TypeFace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.mapbox.mapboxsdk.style.expressions.Expression.eq;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.layers.Property.ICON_ANCHOR_BOTTOM;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize;

public class SampleCirclesDefault2 extends AppCompatActivity implements MapboxMap.OnMapClickListener{

    /**
     * Static, so it outlives this activity; onDestroy clears it only when it still points at this
     * activity's own map view.
     */
    public static MapView oneMap;
     /**
      * Static; holds whichever callout view GenerateViewIconTask inflated last.
      */
     static BubbleLayout bubbleLayout;
    ImageView oneMapLogo;
    TextView name;
    private ProgressDialog progress;
    private MapboxMap mapBox;
    private GeoJsonSource source;
    FeatureCollection featureCollection;
    /**
     * Coordinates of the block from the intent; both stay 0 when there are no extras.
     */
    double longitude, latitude = 0;
    Thread loadLocationThread;
    /**
     * Untruncated block name; callouts get a cut-down copy, dialogs get this one.
     */
    String calloutName = "";
    /**
     * Index in featureCollection of the feature last selected by a marker tap.
     */
    int selectedMarker = 0;
    /**
     * Static, so a value from an earlier instance remains when the intent has no extras; it
     * decides the first camera target and whether the page indicator is attached.
     */
    public static String displayLayer = "";
    private static final String MARKER_IMAGE_ID = "MARKER_IMAGE_ID";
    private static final String MARKER_LAYER_ID = "MARKER_LAYER_ID";
    private static final String CALLOUT_LAYER_ID = "CALLOUT_LAYER_ID";
    private static final String GEOJSON_SOURCE_ID = "GEOJSON_SOURCE_ID";
    Bundle extras;
    ImageView arrowButton;
    SlidingDrawer slidingDrawer;
    /**
     * Feature property keys: the full name, the flag the callout layer filters on, the icon image
     * name, and the short name that also keys each callout bitmap.
     */
    private static final String PROPERTY_FULL_NAME = "full_name";
    private static final String PROPERTY_SELECTED = "selected";
    private static final String POI_PROPERTY = "poi";
    private static final String PROPERTY_NAME = "name";
    SummaryListFragmentAdapter mAdapter;
    PageIndicator mIndicator;
    ViewPager mPager;
    Feature selectedFeature;
    /**
     * Amenity features kept across redraws; showFeatures always places them after the block
     * feature.
     */
    List<Feature> amenityFeatures = new ArrayList<>();
    private String vibrant_city = "https://maps-json.onemap.sg/Default.json";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mapbox is initialised with the access token before setContentView, because inflating the
        // MapView needs it.
        Mapbox.getInstance(this, getString(R.string.access_token));
        setContentView(R.layout.mapbox_resale);

        oneMap = (MapView) findViewById(R.id.map);
        // The MapView needs every activity lifecycle call forwarded, starting here; the overrides
        // further down forward the rest.
        oneMap.onCreate(savedInstanceState);
        oneMapLogo = findViewById(R.id.onemap_logo);
        // Alpha 100 of 255 leaves the logo background about 39% opaque.
        oneMapLogo.getBackground().setAlpha(100);

        arrowButton = (ImageView) findViewById(R.id.drawerImgView2);

        extras = getIntent().getExtras();

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        Spannable text = new SpannableString("Summary");
        text.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(text);
        name = (TextView) findViewById(R.id.blockName);
        if (extras != null) {

            // The full name goes both into the header text and into calloutName, which later feeds
            // the block's marker and callout.
            name.setText(calloutName = extras.getString("name"));
            longitude = extras.getDouble("lng");
            latitude = extras.getDouble("lat");
            if (extras.getString("layer") != null) {
                // The layer choice is also copied into SwipeFragmentTabs' static field; with no
                // "layer" extra it defaults to "resaleList".
                displayLayer = SwipeFragmentTabs.displayLayer = extras.getString("layer");
            } else {
                displayLayer = "resaleList";
            }
        }


        IconFactory.getInstance(this);

        ContextCompat.getDrawable(this, R.drawable.new_hdb_flat_nodpi_);

        oneMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {

                SampleCirclesDefault2.this.mapBox = mapboxMap;

                SampleCirclesDefault2.this.mapBox.getUiSettings().setAttributionEnabled(false);
                SampleCirclesDefault2.this.mapBox.getUiSettings().setLogoEnabled(false);

                // Registers "flat_icon" and "amenities_icon" with the style, matching the poi
                // values given to the block and amenity features so the marker layer can find its
                // icons by name.
                mapboxMap.setStyle(new Style.Builder().fromUri(vibrant_city)
                                .withImage("flat_icon", BitmapFactory.decodeResource(SampleCirclesDefault2.this.getResources(), R.drawable.new_hdb_flat_nodpi_))
                                .withImage("amenities_icon", BitmapFactory.decodeResource(SampleCirclesDefault2.this.getResources(), R.drawable.pointer_marker_nodpi_)),
                        new Style.OnStyleLoaded() {
                            @Override
                            public void onStyleLoaded(@NonNull Style style) {
                                // Zoom is held between 10 and 20 once the style has loaded.
                                SampleCirclesDefault2.this.mapBox.setMaxZoomPreference(20.0f);
                                SampleCirclesDefault2.this.mapBox.setMinZoomPreference(10.0f);
                            }
                        });

                mapboxMap.addOnMapClickListener(SampleCirclesDefault2.this);

                // The camera starts on this fixed point unless the layer is "resaleList" or
                // "marketList"; then it moves to the block's own coordinates, at zoom 16 over 2000
                // ms.
                LatLng position = new LatLng(1.33191153426, 103.848527467);
                if(displayLayer.equalsIgnoreCase("resaleList")||displayLayer.equalsIgnoreCase("marketList")){
                    position = new LatLng(SampleCirclesDefault2.this.latitude, SampleCirclesDefault2.this.longitude);
                }
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(position)
                        .zoom(16)
                        .build();
                mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);
                if (extras != null) {

                    Feature feature = Feature.fromGeometry(Point.fromLngLat(SampleCirclesDefault2.this.longitude, SampleCirclesDefault2.this.latitude));
                    String formattedString = SampleCirclesDefault2.this.calloutName;
                    // Names over 30 characters are cut to their first 29 plus "...", so a
                    // 35-character name becomes 32 characters and a 30-character one is kept
                    // whole.
                    if(SampleCirclesDefault2.this.calloutName.length() > 30) {
                        formattedString = SampleCirclesDefault2.this.calloutName.substring(0, 29) + "...";
                    }

                    feature.addStringProperty(PROPERTY_FULL_NAME, SampleCirclesDefault2.this.calloutName);
                    feature.addStringProperty(POI_PROPERTY, "flat_icon");
                    feature.addStringProperty(PROPERTY_NAME, formattedString);

                    // The block starts selected, so its callout is already visible when the map
                    // first draws.
                    feature.addBooleanProperty(PROPERTY_SELECTED, true);

                    // Runs inside the map-ready callback, so mapBox is already set and setUpData
                    // can build the layers.
                    showFeatures(feature);

                }
            }
        });


        TextView titleText = (TextView) findViewById(R.id.titleView);
        titleText.setText("Summary");
        titleText.setTextColor(getResources().getColor(R.color.white_color));

        slidingDrawer = (SlidingDrawer) findViewById(R.id.mcp_sliding_drawer);

        // Map and logo are moved up 500 px to match the drawer, which opens straight away.
        oneMap.animate().translationY(-500);
        oneMapLogo.animate().translationY(-500);



        slidingDrawer.open();
        // While the drawer is being dragged the map goes back to its resting place and the logo
        // sits 100 px up.
        slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {
                oneMap.animate().translationY(0);
                oneMapLogo.animate().translationY(-100);
            }

            @Override
            public void onScrollEnded() {
                oneMap.animate().translationY(0);
                oneMapLogo.animate().translationY(-100);
            }
        });


        // Closing hides the block name, turns the arrow up and re-centres the camera on the block.
        slidingDrawer.setOnDrawerCloseListener(() -> {
            name.setVisibility(View.GONE);

            oneMap.animate().translationY(0);
            oneMapLogo.animate().translationY(-100);

            arrowButton.setImageResource(R.drawable.arrow_up);
            animateCamera();
        });

        // Opening restores the name, turns the arrow down, lifts map and logo 500 px again and
        // re-centres the camera.
        slidingDrawer.setOnDrawerOpenListener(() -> {
            name.setVisibility(View.VISIBLE);

            arrowButton.setImageResource(R.drawable.arrow_down);


            oneMap.animate().translationY(-500);
            oneMapLogo.animate().translationY(-500);

            animateCamera();
        });



        // Without extras mAdapter stays null, so the pager below gets no adapter.
        if (extras != null) {
            name.setText(extras.getString("name"));
            longitude = extras.getDouble("lng");
            latitude = extras.getDouble("lat");
            if(extras.getString("id") != null){
                mAdapter = new SummaryListFragmentAdapter(getSupportFragmentManager(),Double.valueOf(latitude), Double.valueOf(longitude), extras.getString("postal"), extras.getString("name"), oneMap);
            }else {
                mAdapter = new SummaryListFragmentAdapter(getSupportFragmentManager(), Double.valueOf(latitude), Double.valueOf(longitude), extras.getString("postal"), extras.getString("name"), oneMap);
            }
        }


        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.clearAnimation();

        // The page indicator is attached for every layer except "marketList".
        if(!displayLayer.equalsIgnoreCase("marketList")) {
            mIndicator = (PageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);

            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

            });
        }


    }



    /**
     * Amenity markers from the summary's amenities page, drawn beside the block's own marker.
     */
    public void showAmenities(List<AmenitiesItem> amenities) {
        // Each call appends to amenityFeatures, so amenities from earlier calls stay on the map as
        // well.
        for (AmenitiesItem a : amenities) {
            Feature f = Feature.fromGeometry(Point.fromLngLat(a.getLongitude(), a.getLatitude()));
            String name = a.getAmenitiesName();
            f.addStringProperty(PROPERTY_FULL_NAME, name);
            f.addStringProperty(POI_PROPERTY, "amenities_icon");
            // Same rule as the block: a name over 30 characters keeps 29 characters plus "...".
            f.addStringProperty(PROPERTY_NAME, name.length() > 30 ? name.substring(0, 29) + "..." : name);
            f.addBooleanProperty(PROPERTY_SELECTED, false);
            amenityFeatures.add(f);
        }
        // Before the map has drawn the block, featureCollection is null; the amenities then wait
        // in the list and are drawn when the map-ready callback calls showFeatures. Otherwise
        // index 0 is the block, which showFeatures always puts first.
        if (featureCollection != null) {
            showFeatures(featureCollection.features().get(0));
        }
    }

    /**
     * The block goes at index 0, followed by every amenity; setUpData stores the new collection in
     * featureCollection synchronously, which is why the callout task can take it from that field
     * right afterwards.
     */
    private void showFeatures(Feature block) {
        List<Feature> all = new ArrayList<>();
        all.add(block);
        all.addAll(amenityFeatures);
        setUpData(FeatureCollection.fromFeatures(all), R.drawable.new_hdb_flat_nodpi_);
        new SampleCirclesDefault2.GenerateViewIconTask(SampleCirclesDefault2.this).execute(featureCollection);
    }

    /**
     * featureCollection is set even when the map isn't ready; the style work only runs once mapBox
     * exists, and getStyle calls back when the style has loaded.
     */
    public void setUpData(final FeatureCollection collection, int transformedIcon) {
        featureCollection = collection;
        if (SampleCirclesDefault2.this.mapBox != null) {
            SampleCirclesDefault2.this.mapBox.getStyle(style -> {
                // Both layers are removed before the source because they read from it; then
                // source, image, marker layer and callout layer are added again, in that order.
                if(style.getLayer(MARKER_LAYER_ID) != null){
                    style.removeLayer(MARKER_LAYER_ID);
                }
                if(style.getLayer(CALLOUT_LAYER_ID) != null){
                    style.removeLayer(CALLOUT_LAYER_ID);
                }
                if(style.getSource(GEOJSON_SOURCE_ID) != null){
                    style.removeSource(GEOJSON_SOURCE_ID);
                }
                setupSource(style);
                setUpImage(style, transformedIcon);
                setUpMarkerLayer(style);
                setUpInfoWindowLayer(style);
                refreshSource();
            });
        }
    }

    private void setupSource(Style style) {
        // The source keeps this reference so that refreshSource can push changed selection flags
        // later.
        source = new GeoJsonSource(GEOJSON_SOURCE_ID, featureCollection);
        style.addSource(source);
    }

    private void setUpImage(Style loadedStyle, int transformedIcon) {
        loadedStyle.addImage(MARKER_IMAGE_ID, BitmapFactory.decodeResource(SampleCirclesDefault2.this.getResources(), transformedIcon));
    }

    /**
     * Re-sending the same collection makes the map apply property changes that were made in place,
     * such as a changed "selected" flag.
     */
    private void refreshSource() {
        if (source != null && featureCollection != null) {
            source.setGeoJson(featureCollection);
        }
    }

    private void setUpMarkerLayer(@NonNull Style loadedStyle) {
        if(loadedStyle.getLayer(MARKER_LAYER_ID) != null){
            loadedStyle.removeLayer(MARKER_LAYER_ID);
        }
        // "{poi}" picks each feature's icon by name from its poi property; overlap is allowed so
        // nearby markers are all drawn, raised 8 px.
        loadedStyle.addLayer(new SymbolLayer(MARKER_LAYER_ID, GEOJSON_SOURCE_ID)
                .withProperties(
                        iconImage("{" + POI_PROPERTY + "}"),
                        iconAllowOverlap(true),
                        iconOffset(new Float[]{0f, -8f}),
                        iconSize(1f))
        );
    }


    private void setUpInfoWindowLayer(@NonNull Style loadedStyle) {
        if(loadedStyle.getLayer(CALLOUT_LAYER_ID) != null){
            loadedStyle.removeLayer(CALLOUT_LAYER_ID);
        }
        // "{name}" picks the bitmap GenerateViewIconTask made for that name; the filter shows a
        // bubble only where "selected" is true, anchored by its bottom and raised 28 px above the
        // point.
        loadedStyle.addLayer(new SymbolLayer(CALLOUT_LAYER_ID, GEOJSON_SOURCE_ID)
                .withProperties(
                        iconImage("{" + PROPERTY_NAME + "}"),
                        iconAnchor(ICON_ANCHOR_BOTTOM),
                        iconAllowOverlap(true),
                        iconOffset(new Float[]{-2f, -28f}))
                .withFilter(eq((get(PROPERTY_SELECTED)), literal(true)))

        );
    }



    /**
     * Builds one callout bitmap per feature and hands them to the activity; the weak reference
     * lets a finished activity be collected, and then no bitmaps are produced or applied.
     */
    private static class GenerateViewIconTask extends AsyncTask<FeatureCollection, Void, HashMap<String, Bitmap>> {

        private final HashMap<String, View> viewMap = new HashMap<>();
        private final WeakReference<SampleCirclesDefault2> activityRef;
        private final boolean refreshSource;

        GenerateViewIconTask(SampleCirclesDefault2 activity, boolean refreshSource) {
            this.activityRef = new WeakReference<>(activity);
            this.refreshSource = refreshSource;
        }

        /**
         * The single-argument form is the one showFeatures uses; it leaves refreshSource false, so
         * only the images are added.
         */
        GenerateViewIconTask(SampleCirclesDefault2 activity) {
            this(activity, false);
        }

        @SuppressWarnings("WrongThread")
        @Override
        protected HashMap<String, Bitmap> doInBackground(FeatureCollection... params) {
            SampleCirclesDefault2 activity = activityRef.get();
            if (activity != null) {
                HashMap<String, Bitmap> imagesMap = new HashMap<>();
                LayoutInflater inflater = LayoutInflater.from(activity);
                FeatureCollection featureCollection = params[0];

                // Bitmaps and views are keyed by short name, so features whose short names are
                // equal end up sharing a single callout bitmap.
                for (Feature feature : featureCollection.features()) {

                    bubbleLayout = (BubbleLayout) inflater.inflate(R.layout.info_window_layout, null);
                    String name = feature.getStringProperty(PROPERTY_NAME);
                    TextView titleTextView = bubbleLayout.findViewById(R.id.info_window_title);
                    titleTextView.setText(name);

                    TextView descriptionTextView = bubbleLayout.findViewById(R.id.info_window_desc);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    // The description line stays visible but holds no text, so only the title
                    // shows in the bubble.
                    descriptionTextView.setText("");

                    int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    bubbleLayout.measure(measureSpec, measureSpec);

                    float measuredWidth = bubbleLayout.getMeasuredWidth();
                    // The bubble's arrow is centred: a bubble 200 px wide puts it at 95 px.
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

        @Override
        protected void onPostExecute(HashMap<String, Bitmap> bitmapHashMap) {
            super.onPostExecute(bitmapHashMap);
            SampleCirclesDefault2 activity = activityRef.get();
            // Nothing is applied when the activity has gone or the background step returned null.
            if (activity != null && bitmapHashMap != null) {
                activity.setImageGenResults(bitmapHashMap);
                if (refreshSource) {
                    activity.refreshSource();
                }
            }
        }
    }

    /**
     * Utility class to generate Bitmaps for Symbol.
     */
    private static class SymbolGenerator {

        /**
         * Measures the view at its natural size, lays it out from the origin and draws it onto a
         * transparent ARGB_8888 bitmap of exactly that size.
         */
        static Bitmap generate(@NonNull View view) {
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
     * Always returns true, so the map treats every tap as handled.
     */
    private boolean handleClickIcon(PointF screenPoint) {
        // A marker tap finds the topmost marker under the point and compares its short name with
        // every feature: a matching feature that is already selected is deselected, otherwise it
        // is selected and remembered; all other features are deselected.
        List<Feature> featureMarker = mapBox.queryRenderedFeatures(screenPoint, MARKER_LAYER_ID);
        if (!featureMarker.isEmpty()) {
            String symbolName = featureMarker.get(0).getStringProperty(PROPERTY_NAME);
            List<Feature> featureList = featureCollection.features();
            if (featureList != null) {
                for (int i = 0; i < featureList.size(); i++) {
                    if (featureList.get(i).getStringProperty(PROPERTY_NAME).equals(symbolName)) {
                            if (featureSelectStatus(i)) {
                                setFeatureSelectState(featureList.get(i), false);
                            } else {
                                selectedMarker = i;
                                selectedFeature = featureList.get(i);
                                setSelected(i);
                            }
                    } else {
                        setFeatureSelectState(featureList.get(i), false);
                        refreshSource();
                    }
                }
            } else {
                setFeatureSelectState(featureList.get(selectedMarker), false);
                refreshSource();
            }
            return true;
        }else{

            // If no marker was hit, a hit on a callout opens a dialog with that feature's full
            // name, provided the name isn't empty.
            List<Feature> featureCallout = mapBox.queryRenderedFeatures(screenPoint, CALLOUT_LAYER_ID);
            if (!featureCallout.isEmpty()) {
                featureCallout.get(0).getStringProperty(PROPERTY_NAME);
                String fullName = featureCallout.get(0).getStringProperty(PROPERTY_FULL_NAME);
                if(!fullName.isEmpty()){
                    showDialog(getResources().getString(R.string.app_name),fullName);
                }
                return true;
            }else{
                // nothing may have been selected by a tap yet
                if (selectedFeature != null) {
                    // A tap on empty map closes the bubble of the feature last selected by a
                    // marker tap.
                    setFeatureSelectState(selectedFeature, false);
                }
                refreshSource();
            }

        }
        return true;
    }

    private void setSelected(int index) {
        if (featureCollection.features() != null) {
            Feature feature = featureCollection.features().get(index);
            setFeatureSelectState(feature, true);
            refreshSource();
        }
    }

    /**
     * Changes the feature's property object in place, then pushes the collection again so the
     * callout filter is evaluated anew.
     */
    private void setFeatureSelectState(Feature feature, boolean selectedState) {
        if (feature.properties() != null) {
            feature.properties().addProperty(PROPERTY_SELECTED, selectedState);
            refreshSource();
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



    public void setImageGenResults(HashMap<String, Bitmap> imageMap) {
        if (mapBox != null) {
            // Adds the bitmaps under their short-name keys, which is what the callout layer's
            // "{name}" refers to; a bitmap with an existing name replaces the earlier one.
            mapBox.getStyle(style -> {
                style.addImages(imageMap);

            });
        }
    }



    @Override
    public boolean onMapClick(@NonNull LatLng latLng) {

        // The tap is converted to screen pixels because rendered features are queried by screen
        // position.
        return handleClickIcon(mapBox.getProjection().toScreenLocation(latLng));
    }

    /**
     * Re-centres on the block at zoom 16 over 2000 ms; the drawer listeners call it, and it needs
     * mapBox to be set.
     */
    private void animateCamera(){

        LatLng position = new LatLng(latitude, longitude);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position)
                .zoom(16)
                .build();

        mapBox.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000);

    }


    @Override
    protected void onStart() {
        super.onStart();
        oneMap.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        oneMap.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        oneMap.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        oneMap.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is found again by id, because the static oneMap may have been replaced by
        // another instance.
        MapView ownMap = (MapView) findViewById(R.id.map);
        ownMap.onDestroy();
        if (oneMap == ownMap) {
            oneMap = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // The sort button shows a fixed notes text in the dialog rather than sorting anything.
            case R.id.sortButton:
                showDialog(getResources().getString(R.string.app_name), "Notes: \n\n1. Floor area includes any recess area purchased, space adding item under HDB's upgrading programmes, roof terrace, etc. \n2. Prices are inclusive of the Cash-Over-Valuations (if any).\n3. The transactions exclude resale between relatives and resale of part shares. \n4. Resale prices should be taken as indicative only.");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }



    /**
     * The old dialog is looked up and removed through the platform fragment manager, while the new
     * one is shown through the support manager.
     */
    private void showDialogMarker(String title, String message){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        GenericDialogFragment.newInstance(title,message).show(getSupportFragmentManager(), "show_dialog");
        ft.commit();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Any dialog already shown under "show_dialog" is removed in a separate transaction committed
     * after show, and executePendingTransactions runs both at once.
     */
    private void showDialog(String title, String message){
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        androidx.fragment.app.Fragment prev = getSupportFragmentManager().findFragmentByTag("show_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        CenterAlignedDialog.newInstance(title,message).show(getSupportFragmentManager(), "show_dialog");
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    public void showLoading(){
        Spannable text = new SpannableString("Please wait while we load the information.");
        text.setSpan(new TypeFace(this, "fonts/Cabin-Regular.ttf"), 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indeterminate and not cancelable, so the back key cannot dismiss it; the listener only
        // runs when the dialog is cancelled in code.
        progress = ProgressDialog.show(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog), "", text, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (loadLocationThread != null) {
                        // The field is cleared before the thread is interrupted, so later code
                        // sees no running load.
                        Thread t = loadLocationThread;
                        loadLocationThread = null;
                        t.interrupt();
                    }
                } catch (Exception ex) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
                }
            }
        });
    }

    public void dismissLoading(){
        // Does nothing when showLoading was never called.
        if(progress != null)
        progress.dismiss();
    }



}
