/*
 * Base fragment that hosts an augmented-reality camera view from the architect SDK and ties it to
 * the Android lifecycle and to location updates. onCreateView inflates the subclass's layout.
 * onActivityCreated then finds the view, starts it with the subclass's license key, loads the
 * first world and builds the listeners. onResume and onPause forward to the view and the location
 * provider, and onDestroy tears the view down. Subclasses supply layout and view ids, world paths,
 * listeners and the location provider through the abstract getters. The view, the location
 * listener and the last location are static, so all instances of the class and its subclasses
 * share them.
 */
package com.example.carpark_ar;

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
	 * Names the world that is loaded. It starts empty, is set to "resaleList" in onActivityCreated
	 * and flips in onOptionsItemSelected.
	 */
	protected String displayLayer = "";

    /**
     * Static, so one view reference is shared by every instance. It becomes null when SDK startup
     * throws or after onDestroy, and the lifecycle methods check for that.
     */
    public static ArchitectView architectView;

    /**
     * the locationProvider is the unifying link between android and evvivo SDK for location updates
     */
    protected ILocationProvider locationProvider;

    /**
     * this listener is necessary to get notified when sensor accuracy changes
     */
    protected ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;

    /**
     * listener registered with the architect view
     */
    protected ArchitectView.ArchitectUrlListener urlListener;

    /**
     * handles the location updates
     */
    public static LocationListener locationListener;

    /**
     * last known location of the user
     */
    public static Location lastKnownLocaton;

    /**
     * Looked up in onActivityCreated and hidden straight away.
     */
    protected ImageButton switchButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the host calls onCreateOptionsMenu for this fragment.
        this.setHasOptionsMenu(true);

        TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Regular.ttf");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(this.getContentViewId(), container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.swapmenu, menu);

        // All three swap items start hidden.
        menu.findItem(R.id.swapButtonList).setVisible(false);
        menu.findItem(R.id.swapButtonMap).setVisible(false);
        menu.findItem(R.id.swapButtonCam).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.swapButtonCam:
                // Toggles between two layers. "resaleList" becomes "amenitiesList", and any other
                // value becomes "resaleList"; the world for the new value is then loaded.
                if(displayLayer.equalsIgnoreCase("resaleList")) {
                    displayLayer = "amenitiesList";
                } else {
                    displayLayer = "resaleList";
                }

                try {
                    // Chooses the world path for the new layer. A value that matches neither named
                    // layer loads the amenities world.
                    if(displayLayer.equalsIgnoreCase("resaleList")) {
						architectView.load(this.getARchitectWorldPath());
                    } else if(displayLayer.equalsIgnoreCase("marketList")) {
                        architectView.load(this.getARchitectWorldPathMarket());
                    } else {
						architectView.load(this.getARchitectWorldPathAmenities());
                    }
				} catch (IOException e) {
                    // A load failure is only logged. The layer name has already changed, so the
                    // next tap flips it again.
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
				}

                // Returning true tells the host the selection was handled here.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created, the layer resets to the resale world, which matches
        // the world loaded below.
        displayLayer = "resaleList";
        // getView is non-null here because onCreateView has already returned the inflated layout.
        this.switchButton = (ImageButton)this.getView().findViewById(this.getSwitchButtonId());
        this.switchButton.setVisibility(View.GONE);

        this.architectView = (ArchitectView) this.getView().findViewById(this.getArchitectViewId());
        // The configuration combines the subclass's license key with the features this device
        // supports.
        final StartupConfiguration config = new StartupConfiguration(this.getEvvivoSDKLicenseKey(), ArchitectView.getSupportedFeaturesForDevice(this.getActivity()));

        try {
            // onCreate and then onPostCreate must run before load or any other call. If either
            // throws, the reference is set to null so the later steps skip the AR view.
            this.architectView.onCreate(config);
            this.architectView.onPostCreate();
        } catch (RuntimeException e) {
            this.architectView = null;
        }

        // Remote inspection of the app's WebViews is turned on only on API 19 and above, and only
        // when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = getActivity().getApplicationInfo().flags;
            boolean isDebugging = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (isDebugging) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        try {
            // 50000 is the value getInitialCullingDistanceMeters returns by default. Only a
            // subclass override with a different value triggers setCullingDistance; otherwise the
            // SDK keeps its own setting.
            if (this.architectView != null && this.getInitialCullingDistanceMeters() != 50000.0F ) {
                // set the culling distance - meaning: the maximum distance to render geo-content
                this.architectView.setCullingDistance( this.getInitialCullingDistanceMeters() );
            }
            if (this.architectView != null) {
                // Loads the resale world first, consistent with displayLayer set above.
                this.architectView.load(this.getARchitectWorldPath());
            }
        } catch (IOException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }

        // Creates the location listener that sets the location of the user to the architectView and
        // loads the geo content.

        locationListener = new LocationListener() {
            public void onProviderDisabled(String provider) {
            }
            public void onProviderEnabled(String provider) {
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onLocationChanged(Location location) {
                try {
                    if ( location != null ) {
                        // The "#.0000" pattern with US symbols rounds to four decimal places and
                        // always uses a dot, so Double.valueOf can parse the result in any locale.
                        // For example, 1.352083 becomes "1.3521" and then 1.3521.
                        DecimalFormat df = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));

                        // The rounded coordinates are stored statically on the activity, so other
                        // screens read the same point.
                        SwipeFragmentTabsActivity.lat = Double.valueOf(df.format(location.getLatitude()));

                        SwipeFragmentTabsActivity.lng = Double.valueOf(df.format(location.getLongitude()));

                        // the list shown in this host reloads around the new point
                        for (Fragment tab : getActivity().getSupportFragmentManager().getFragments()) {
                            if (tab instanceof RecentTabActivity) ((RecentTabActivity) tab).loadPointsThread();
                        }

                        if (architectView != null) {
                            // Passes the rounded coordinates instead of the raw fix, with a fixed
                            // 15.0 as the third argument and the fix's accuracy as the fourth.
                            architectView.setLocation( SwipeFragmentTabsActivity.lat, SwipeFragmentTabsActivity.lng, 15.0, location.getAccuracy() );
                        }
                    }
                } catch (Exception e) {
                    // Any exception from formatting, the tab reload or setLocation is logged and
                    // that update is dropped. Here this.getClass() is the anonymous listener's
                    // class.
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }
            }
        };

        // These methods populate the different interfaces and thus control the flow of data to the evvivo sdk.

        this.sensorAccuracyListener=this.getSensorAccuracyListener();
        this.urlListener=this.getUrlListener();
        // The URL listener is registered only when the view started and the subclass supplies a
        // listener.
        if ( this.architectView != null && this.getUrlListener()!=null ) {
            this.architectView.registerUrlListener( this.getUrlListener() );
        }
        // The provider receives the listener built above, so the updates it delivers go through
        // onLocationChanged.
        this.locationProvider = this.getLocationProvider(locationListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( this.architectView != null ) {
            this.architectView.onResume();

            // The sensor accuracy listener is registered on each resume and removed in onPause, so
            // it is active only while the fragment is resumed.
            if ( this.sensorAccuracyListener!=null ) {
                this.architectView.registerSensorAccuracyChangeListener( this.sensorAccuracyListener );
            }
        }

        // Location updates start here and stop in onPause.
        if ( this.locationProvider != null ) {
            this.locationProvider.onResume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        if ( this.architectView != null ) {
            this.architectView.onPause();
            if ( this.sensorAccuracyListener!=null ) {
                this.architectView.unregisterSensorAccuracyChangeListener( this.sensorAccuracyListener );
            }
        }

        if ( this.locationProvider != null ) {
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

        // Clearing the static reference after destroying the view lets later calls on any instance
        // see null instead of a destroyed view.
        if ( this.architectView != null ) {
            this.architectView.onDestroy();
            architectView = null;
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if ( this.architectView != null ) {
            this.architectView.onLowMemory();
        }
    }

    /**
     * Reads the extension list of the current GL context. glGetString returns null when no context
     * is current on the calling thread, which is why null is checked. Returns true only when the
     * external image extension is listed and the API level is at least 14.
     */
    public static boolean isVideoDrawablesSupported() {
        final String renderer = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        return null != renderer && renderer.contains("GL_OES_EGL_image_external")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public abstract String getARchitectWorldPath();

    @Override
    public abstract String getARchitectWorldPathAmenities();

    @Override
    public abstract int getArchitectViewId();

    @Override
    public abstract int getContentViewId();

    @Override
    public float getInitialCullingDistanceMeters() {
        return 50000.0F;
    }

    @Override
    public abstract ILocationProvider getLocationProvider(LocationListener listener);

    @Override
    public abstract ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    @Override
    public abstract int getSwitchButtonId();

    @Override
    public abstract ArchitectView.ArchitectUrlListener getUrlListener();

    @Override
    public abstract String getEvvivoSDKLicenseKey();
}
