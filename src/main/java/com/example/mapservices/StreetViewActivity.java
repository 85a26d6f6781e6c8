package com.example.mapservices;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import hdb.android.R;

/**
 *  Class of Street View Activity for layout of Street View Panorama Fragment
 *  It will handle the User Interaction of the Street View Panorama Fragment
 *
 *  Steps to add Street View Panorama Fragment in Activity
 *
 *  1. Obtain an instance of StreetViewPanoramaFragment object
 *  2. Register an OnStreetViewPanoramaReadyCallback to be notified when the Street View Panorama is ready to be used.
 */

public class StreetViewActivity extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback {

    /** Street View Tag */
    public static final String TAG = StreetViewActivity.class.getSimpleName();

    /** Key for storing the Bundle in a Bundle. */
    private static final String STREET_VIEW_BUNDLE = "StreetViewBundle";

    /**
     * Panorama camera animation duration in ms.
     */
    private static final Integer PANORAMA_CAMERA_DURATION = 1000;

    /** This panorama fragment is obtained from Panorama Fragment object. */
    private StreetViewPanoramaFragment streetViewPanoramaFragment;

    /** This addresses the underlying panorama Street View Fragment object and will be
     *  used to update the panorama Street View viewpoint and orientation. */
    private StreetViewPanorama streetViewPanorama;

    /** passing pre-defined latitude and longitude to show in the google street map */
    private static LatLng latlng = null;

    /**
     * Informs when Panorama view has changed
     */
    private StreetViewPanorama.OnStreetViewPanoramaChangeListener streetViewPanoramaChangeListener = new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
        @Override
        public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
            // A null location, or one with no links, means no panorama exists near the requested
            // position. The dialog is shown on every such change.
            if (location == null || location.links == null) {
                GenericDialogFragment genericDialogFragment = GenericDialogFragment.newInstance(getString(R.string.app_name), "There is no Google Street View available for this location.");
                genericDialogFragment.show(getSupportFragmentManager(), "show_dialog");
            }
        }
    };

    /**
     * Listens for clicks in the Panorama view
     */
    private StreetViewPanorama.OnStreetViewPanoramaClickListener streetViewPanoramaClickListener = orientation -> {
        // orientationToPoint returns null when the tapped orientation has no on-screen point. Only
        // visible points turn the camera.
        if (streetViewPanorama.orientationToPoint(orientation) != null) {
            // Zoom is copied from the current camera so a tap changes only the viewing direction.
            StreetViewPanoramaCamera sCamera = new StreetViewPanoramaCamera.Builder()
                    .orientation(orientation)
                    .zoom(streetViewPanorama.getPanoramaCamera().zoom)
                    .build();
            // Turns toward the tapped point over PANORAMA_CAMERA_DURATION, 1000 ms.
            streetViewPanorama.animateTo(sCamera, PANORAMA_CAMERA_DURATION);
        } else {
            GenericDialogFragment genericDialogFragment = GenericDialogFragment.newInstance(getString(R.string.app_name), "There is no Google Street View available for this location.");
            genericDialogFragment.show(getSupportFragmentManager(), "show_dialog");
        }
    };

    /**
     * Sets up the layout, reads the location from the intent and prepares the panorama fragment.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the activity's own state first; the panorama fragment's saved state is handed
        // over further down.
        super.onCreate(savedInstanceState);

        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Bold.ttf");

        // set the view of street view panorama basic demo in the layout
        setContentView(R.layout.street_view_panorama_basic_demo);

        // getDouble gives 0.0 for a missing key, so extras without "lat" or "lng" place the view
        // at 0 on that axis. latlng is static, so with no extras at all the position from an
        // earlier launch is reused, and on a first launch it stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Double lat = extras.getDouble("lat");
            Double lng = extras.getDouble("lng");
            latlng = new LatLng(lat, lng);
        }

        final ImageButton mapView = findViewById(R.id.mapView);
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // StreetViewPanoramaFragment is a platform fragment, so it is looked up through
        // getFragmentManager rather than getSupportFragmentManager.
        streetViewPanoramaFragment = (StreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.streetviewpanorama);
        // The panorama arrives later in onStreetViewPanoramaReady. Until then streetViewPanorama
        // is null, which is why its listeners are attached only there.
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
        // The fragment's state is kept in its own nested bundle under STREET_VIEW_BUNDLE. It is
        // null on a fresh start.
        Bundle mStreetViewBundle = null;
        if (savedInstanceState != null) {
            mStreetViewBundle = savedInstanceState.getBundle(STREET_VIEW_BUNDLE);
        }
        streetViewPanoramaFragment.onCreate(mStreetViewBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        streetViewPanoramaFragment.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses an existing nested bundle so any state already stored under the key is added to,
        // not replaced.
        Bundle mStreetViewBundle = outState.getBundle(STREET_VIEW_BUNDLE);
        if (mStreetViewBundle == null) {
            mStreetViewBundle = new Bundle();
            outState.putBundle(STREET_VIEW_BUNDLE, mStreetViewBundle);
        }
        streetViewPanoramaFragment.onSaveInstanceState(mStreetViewBundle);
    }

    /**
     * Sets the starting location and the listeners on the StreetViewPanorama object.
     *
     * @param	svp		the panorama that is ready to be used
     */
    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama svp) {
        // Runs once the async request from onCreate completes; latlng must already be set there.
        streetViewPanorama = svp;
        streetViewPanorama.setPosition(latlng);
        streetViewPanorama.setOnStreetViewPanoramaChangeListener(streetViewPanoramaChangeListener);
        streetViewPanorama.setOnStreetViewPanoramaClickListener(streetViewPanoramaClickListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        streetViewPanoramaFragment.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are cleared only after the fragment is destroyed. Any exception here is logged
        // and not rethrown, so teardown continues.
        try {
            if (streetViewPanoramaFragment != null) {
                streetViewPanoramaFragment.onDestroy();
            }
            streetViewPanoramaChangeListener = null;
            streetViewPanoramaClickListener = null;
            streetViewPanorama = null;
        } catch(Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }
}
