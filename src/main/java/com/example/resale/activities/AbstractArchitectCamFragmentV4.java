/*
 * Base fragment that hosts an ArchitectView AR screen and switches it between a resale, market or
 * amenities world, with subclasses supplying layout ids, the license key, world paths and
 * listeners. onCreateView inflates the layout, and onActivityCreated then picks the layer from the
 * intent, creates the view, loads that layer's world and builds a location listener. The listener
 * rounds each fix to four decimals, stores it in SwipeFragmentTabs.lat/lng and forwards it to the
 * view. The view and the layer name are static fields shared by every instance, and the view is
 * nulled when creation fails or on destroy, so each later use checks it for null.
 */
package com.example.resale.activities;

import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.example.resale.interfaces.ArchitectViewHolderInterface;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;

import hdb.android.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class AbstractArchitectCamFragmentV4 extends Fragment implements ArchitectViewHolderInterface {

    /**
     * Static, so every instance of this fragment shares one view reference; it is null before
     * onActivityCreated, after a failed create and after onDestroy.
     */
    public static ArchitectView architectView;
    protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    protected ArchitectView.ArchitectUrlListener urlListener;
    protected ImageButton switchButton;

    protected ILocationProvider locationProvider;

    /**
     * Holds "resaleList", "marketList" or "amenitiesList", always compared ignoring case; any
     * other value makes the load code pick the amenities world.
     */
    public static String displayLayer = "";

    Bundle extras;

    /**
     * indicates whether the video drawables are supported by this device
     *
     * @return true if video drawables are supported
     */
    public static final boolean isVideoDrawablesSupported() {
        // Returns true only when the GL extension string lists GL_OES_EGL_image_external and the
        // SDK is at least ICE_CREAM_SANDWICH; the null check makes a missing extension string
        // count as unsupported.
        boolean supportsManagedVideoDrawables = false;

        final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        if (extensions != null && extensions.contains("GL_OES_EGL_image_external")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                supportsManagedVideoDrawables = true;
            }
        }


        return supportsManagedVideoDrawables;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
        TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Regular.ttf");

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In the market layer no menu is inflated, so the swap button never appears there;
        // otherwise only the camera swap item is shown.
        if (!displayLayer.equalsIgnoreCase("marketList")) {
            inflater.inflate(R.menu.swapmenu, menu);
            menu.findItem(R.id.swapButtonList).setVisible(false);
            menu.findItem(R.id.swapButtonMap).setVisible(false);
            menu.findItem(R.id.swapButtonCam).setVisible(true);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.swapButtonCam:
                // Consumes the click without changing the layer when the view failed to start or
                // was destroyed.
                if (architectView == null) return true;
                // Toggles the layer, for example "amenitiesList" becomes "resaleList", which then
                // loads getARchitectWorldPath().
                if (displayLayer.equalsIgnoreCase("resaleList")) displayLayer = "amenitiesList";
                else displayLayer = "resaleList";
                try {
                if (displayLayer.equalsIgnoreCase("resaleList")) {
                    this.architectView.load(getARchitectWorldPath());
                } else if (displayLayer.equalsIgnoreCase("marketList")) {
                    this.architectView.load(getARchitectWorldPathMarket());
                } else {
                    architectView.load(getARchitectWorldPathAmenities());
                }
            } catch (IOException e) {
                // On a failed load the layer name has already been switched, so the menu and the
                // loaded world can differ.
                LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
            }
                return true;
        }
        // Items other than the camera swap go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public static Location lastKnownLocaton;
    /**
     * Static and rebuilt on each onActivityCreated, so the newest instance's listener replaces any
     * earlier one.
     */
    public static LocationListener locationListener;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Default layer, replaced below by the "layer" intent extra when the intent carries it.
        displayLayer = "resaleList";


         // Extras come from the host activity's intent and may be null; getString with the default
         // keeps "resaleList" when the key is absent.
         extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            displayLayer = extras.getString("layer", displayLayer);
        }

        // getView is non-null here because onCreateView returned the inflated layout; both ids
        // come from the subclass.
        switchButton = (ImageButton) this.getView().findViewById(getSwitchButtonId());
        architectView = (ArchitectView) this.getView().findViewById(getArchitectViewId());

        // The device's supported feature set is queried at startup and passed together with the
        // license key.
        final StartupConfiguration config = new StartupConfiguration(this.getEvvivoSDKLicenseKey(), ArchitectView.getSupportedFeaturesForDevice(getActivity()));

        try {
            /* first mandatory life-cycle notification on ArchitectView */
            this.architectView.onCreate(config);
            this.architectView.onPostCreate();
        } catch (RuntimeException rex) {
            // A runtime failure while creating leaves the shared view null, so loading, URL
            // registration and lifecycle forwarding are all skipped.
            this.architectView = null;

        }

        // WebView contents debugging is switched on only for debuggable builds on KITKAT or later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if ((0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (this.architectView != null) {
        try {
            /* optional, set initial culling distance from within a Location based experience */
            if (this.getInitialCullingDistanceMeters() != 50000.0F) {
                // Skipped when the value equals the default 50000 returned by
                // getInitialCullingDistanceMeters, so only subclasses that override it change the
                // culling distance.
                this.architectView.setCullingDistance(this.getInitialCullingDistanceMeters());
            }

            /* load the ARchitectWorld of the current layer */

            if (displayLayer.equalsIgnoreCase("resaleList")) {

                this.architectView.load(this.getARchitectWorldPath());

            } else if (displayLayer.equalsIgnoreCase("marketList")) {
                architectView.load(this.getARchitectWorldPathMarket());
            } else {
                architectView.load(getARchitectWorldPathAmenities());
            }


        } catch (IOException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }
        }


        locationListener = new LocationListener() {


            @Override
            public void onLocationChanged(final Location location) {
                // you may  use a timer to limit the location updates


                if (location != null) {

                    // US symbols force '.' as the separator so Double.valueOf can parse the text;
                    // for example 12.345678 formats as "12.3457" and is stored as 12.3457.
                    DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));

                    SwipeFragmentTabs.lat = Double.valueOf(df.format(location.getLatitude()));
                    SwipeFragmentTabs.lng = Double.valueOf(df.format(location.getLongitude()));


                    if (architectView != null) {
                        // Altitude is fixed at 15.0 while the accuracy comes from the fix itself.
                        architectView.setLocation(SwipeFragmentTabs.lat, SwipeFragmentTabs.lng, 15.0, location.getAccuracy());
                    }
                }
            }

            // Status and provider changes are ignored; only position updates are acted on.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

        }; // locationListener

        /** custom sensor accuracy implementation */
        this.sensorAccuracyListener = this.getSensorAccuracyListener();

   /*
    * custom url listener implementation and registration to receive
    * 'document.location' calls from within JavaScript to invoke something
    * within the app
    */
        this.urlListener = this.getUrlListener();
        // URL callbacks from the loaded world are registered only for the resale and market
        // layers, and only when the view exists.
        if (this.urlListener != null && architectView != null) {
            if (displayLayer.equalsIgnoreCase("resaleList") || displayLayer.equalsIgnoreCase("marketList")) {
                architectView.registerUrlListener(this.getUrlListener());
            }
        }

    /* location provider fed by the location listener */
        this.locationProvider = this.getLocationProvider(locationListener);

    }


    @Override
    public void onResume() {
        super.onResume();

    /* pass resume to architectView */
        if (this.architectView != null) {
            // The view resumes before the sensor accuracy listener is registered, and onPause
            // reverses both steps.
            this.architectView.onResume();
            if (this.sensorAccuracyListener != null) {
                this.architectView.registerSensorAccuracyChangeListener(this.sensorAccuracyListener);
            }
        }
        if (this.locationProvider != null) {
            // The location provider is resumed even when the view failed to start, so lat/lng in
            // SwipeFragmentTabs still update.
            this.locationProvider.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    /* pass pause to architectView */
        if (this.architectView != null) {
            this.architectView.onPause();
            if (this.sensorAccuracyListener != null) {
                this.architectView.unregisterSensorAccuracyChangeListener(this.sensorAccuracyListener);
            }
        }
        if (this.locationProvider != null) {
            this.locationProvider.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    /* pass destroy to architectView */
        if (this.architectView != null) {
            // Nulling the static field also clears the reference for any other instance of this
            // fragment.
            this.architectView.onDestroy();
            architectView = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.architectView != null) {
            // Low-memory notices are forwarded only while the view exists.
            this.architectView.onLowMemory();
        }
    }

    public abstract int getSwitchButtonId();

    public abstract int getContentViewId();

    public abstract int getArchitectViewId();


    public abstract String getEvvivoSDKLicenseKey();


    /**
     * The three path methods map to the resale, market and amenities layers in the load branches.
     */
    public abstract String getARchitectWorldPath();

    public abstract String getARchitectWorldPathMarket();

    public abstract String getARchitectWorldPathAmenities();


    public abstract ArchitectView.ArchitectUrlListener getUrlListener();

    public abstract ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    /**
     * Receives the listener built in onActivityCreated, so the provider's updates reach the view
     * through it.
     */
    public abstract ILocationProvider getLocationProvider(LocationListener locationListener);

    public float getInitialCullingDistanceMeters() {
        // Matches the sentinel compared in onActivityCreated, so this default never triggers
        // setCullingDistance.
        return 50000;

    }
}
