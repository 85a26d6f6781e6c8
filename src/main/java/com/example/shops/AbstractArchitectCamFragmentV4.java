/*
 * An abstract fragment sets up an ArchitectView from subclass hooks that supply the layout, view
 * ids, license key, world path and listeners. After the activity is created it starts the view and
 * loads the world only when shop categories exist. It then passes the category JSON to the world,
 * installs a location listener that rounds coordinates into shared static fields and forwards a
 * position to the view, and builds the location provider from that listener. Many fields are
 * static, so the most recently created instance's view, listeners and provider are what every
 * other reference sees. onResume resumes the view, its sensor listener and the provider, each only
 * when it is non-null.
 */
package com.example.shops;

import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationListener;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.example.shops.SwipeFragmentTabsActivity;
import com.example.resale.interfaces.ArchitectViewHolderInterface;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.StartupConfiguration;

import hdb.android.MainActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class AbstractArchitectCamFragmentV4 extends Fragment implements ArchitectViewHolderInterface {

    /**
     * These static fields are overwritten by each new instance in onActivityCreated, and the
     * listener and other code reach the view through them.
     */
    public static ArchitectViewHolderInterface.ILocationProvider locationProvider;
    public static ArchitectView.SensorAccuracyChangeListener sensorAccuracyListener;
    protected ArchitectView.ArchitectUrlListener urlListener;
    public static ArchitectView architectView;
    protected ImageButton switchButton;
    public static Location lastKnownLocaton;
    protected String displayLayer = "";
    public static LocationListener locationListener;
    String params = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Regular.ttf");
        return inflater.inflate(getContentViewId(), container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayLayer = "resaleList";
        // The switch button is looked up through a subclass-supplied id and hidden straight away.
        this.switchButton = (ImageButton) this.getView().findViewById(getSwitchButtonId());
        this.switchButton.setVisibility(View.GONE);

        architectView = (ArchitectView) this.getView().findViewById(getArchitectViewId());

        // The license key comes from a subclass hook, and the feature set is what the SDK reports
        // this device supports.
        final StartupConfiguration config = new StartupConfiguration(this.getEvvivoSDKLicenseKey(), ArchitectView.getSupportedFeaturesForDevice(this.getActivity()));
        try {
            this.architectView.onCreate(config);
            this.architectView.onPostCreate();
            // 50000 matches the default returned by getInitialCullingDistanceMeters, so culling is
            // set only when a subclass overrides it with a different value, for example 20000.
            if (this.getInitialCullingDistanceMeters() != 50000.0F) {
                this.architectView.setCullingDistance(this.getInitialCullingDistanceMeters());
            }
            // The world loads only when categories exist. Otherwise the view is created but shows
            // nothing. The category JSON is passed to the world as a string argument right after
            // load, escaped so it stays a single-quoted JavaScript string literal.
            if (MainActivityShops.categoryOption != null && MainActivityShops.categoryOption.length>0) {
                this.architectView.load(this.getARchitectWorldPath());

                    this.architectView.callJavascript("World.getDataFromNative('" + CategoryList.jsonObject
                            .toString().replace("\\", "\\\\").replace("'", "\\'") + "');");
            }
        } catch (RuntimeException rex) {
            // When a RuntimeException is thrown the view reference is cleared. Later null checks
            // in onResume, in the location listener and before registering the URL listener then
            // skip the view rather than calling it.
            rex.getMessage();
            this.architectView = null;
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

        }

        // open remote inspector on Android >= KitKat for debugging
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The FLAG_DEBUGGABLE bit is tested on the application flags, so remote WebView
            // debugging is enabled only in debuggable builds.
            final boolean isDebuggable =  ( 0 != ( getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
            if (isDebuggable) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        locationListener = new LocationListener() {
            public void onLocationChanged(final Location location) {
                if (location != null) {
                    // US symbols force a dot decimal separator, so Double.valueOf can parse the
                    // formatted text in any device locale. For example, 1.352083 is formatted as
                    // "1.3521" and stored as 1.3521.
                    DecimalFormat decimalFormat = new DecimalFormat("#.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    SwipeFragmentTabsActivity.lat  = Double.valueOf(decimalFormat.format(location.getLatitude()));
                    SwipeFragmentTabsActivity.lng  = Double.valueOf(decimalFormat.format(location.getLongitude()));
                    if (architectView != null) {
                        try {
                            // The position comes from MainActivity.currentLocation with a fixed
                            // altitude of 15. Only the accuracy is taken from the callback's
                            // location. Any exception is logged, and the listener keeps working.
                            architectView.setLocation( MainActivity.currentLocation.getLatitude(), MainActivity.currentLocation.getLongitude(), 15d, location.getAccuracy());
                        } catch (Exception e) {
                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                        }

                    }
                }
            }

            public void onStatusChanged(final String t, final int s, final Bundle b) {}

            public void onProviderDisabled(final String p) {
            }

            public void onProviderEnabled(final String p) {

            }
        };
        // Listeners come from subclass hooks; the URL listener is registered only if non-null and
        // the view was set up.
        this.sensorAccuracyListener = this.getSensorAccuracyListener();
        this.urlListener = this.getUrlListener();
        if(this.urlListener!=null && this.architectView!=null)
            this.architectView.registerUrlListener(this.getUrlListener());
        // The provider is built from the listener created above, and onResume resumes it when it
        // is non-null.
        locationProvider = this.getLocationProvider(locationListener);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(this.architectView!=null) {
            this.architectView.onResume();
            if(this.sensorAccuracyListener!=null) {
                // The sensor accuracy listener is registered again on every resume, but only when
                // the view was set up.
                this.architectView.registerSensorAccuracyChangeListener(this.sensorAccuracyListener);
            }
        }
        if(locationProvider !=null) {
            locationProvider.onResume();
        }
    }



    /**
     * The method returns false when glGetString returns null, as OpenGL does when no context is
     * current on the calling thread. It also returns false when the external image extension is
     * missing.
     */
    public static final boolean isVideoDrawablesSupported() {
        final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        return (null != extensions && extensions.contains("GL_OES_EGL_image_external") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public float getInitialCullingDistanceMeters() {

        // This default tells onActivityCreated to leave the view's culling distance untouched.
        return 50000.0F;
    }

}
