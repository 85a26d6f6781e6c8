// Stand-in for the AR SDK's ArchitectView (camera view with an HTML/JavaScript "world" drawn over
// it; the SDK needs a camera, compass, OpenGL and native code and is not served by any registry).
// A FrameLayout that keeps its startup configuration, the world it loads (load() throws
// IOException for an asset path that is not in the app's assets), the JavaScript it is given
// (in order), the location it is given, and tells the registered sensor accuracy listeners the
// compass (magnetic field sensor) accuracy.
//
// Hook: a world calls the app by opening "architectsdk://..." URLs; invokeUrl(url) stands in for
// that: it hands such a URL to every registered ArchitectUrlListener and returns true when one of
// them handled it (other schemes are not passed on).
package com.evvivo.architect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ArchitectView extends FrameLayout {
    public interface ArchitectUrlListener {
        boolean urlWasInvoked(String url);
    }

    public interface SensorAccuracyChangeListener {
        void onCompassAccuracyChanged(int accuracy);
    }

    private static final int FEATURE_GEO = 1, FEATURE_2D_TRACKING = 2;

    private final List<ArchitectUrlListener> urlListeners = new ArrayList<>();
    private final List<SensorAccuracyChangeListener> accuracyListeners = new ArrayList<>();
    private final List<String> javascript = new ArrayList<>();
    private StartupConfiguration configuration;
    private String worldUrl;
    private double[] location;
    private float cullingDistance = 50000f;
    private boolean resumed;

    private final SensorEventListener compass = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            for (SensorAccuracyChangeListener l : new ArrayList<>(accuracyListeners)) l.onCompassAccuracyChanged(accuracy);
        }
    };

    public ArchitectView(Context context) {
        super(context);
    }

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Geo AR needs camera, compass, accelerometer and location; image tracking needs a camera. */
    public static int getSupportedFeaturesForDevice(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        int features = camera ? FEATURE_2D_TRACKING : 0;
        if (camera && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
                && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
                && pm.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            features |= FEATURE_GEO;
        }
        return features;
    }

    public void onCreate(StartupConfiguration configuration) {
        this.configuration = configuration;
    }

    public void onPostCreate() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        accuracyListeners.clear();
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(compass);
    }

    public void onLowMemory() {
    }

    public void load(String url) throws IOException {
        if (!url.contains("://")) {
            try (InputStream in = getContext().getAssets().open(url)) {
                // the world exists
            }
        }
        worldUrl = url;
    }

    public String getWorldUrl() {
        return worldUrl;
    }

    public void callJavascript(String js) {
        javascript.add(js);
    }

    public List<String> getJavascriptCalls() {
        return new ArrayList<>(javascript);
    }

    public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
        location = new double[]{latitude, longitude, altitude, accuracy};
    }

    /** {latitude, longitude, altitude, accuracy} last given, or null. */
    public double[] getLocation() {
        return location;
    }

    public void setCullingDistance(float meters) {
        cullingDistance = meters;
    }

    public void registerUrlListener(ArchitectUrlListener listener) {
        urlListeners.add(listener);
    }

    public void registerSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        if (accuracyListeners.isEmpty()) {
            SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            Sensor magnetic = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (magnetic != null) sm.registerListener(compass, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
        accuracyListeners.add(listener);
    }

    public void unregisterSensorAccuracyChangeListener(SensorAccuracyChangeListener listener) {
        accuracyListeners.remove(listener);
        if (accuracyListeners.isEmpty()) {
            ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(compass);
        }
    }

    /** The stand-in's hook: a world opening an architectsdk:// URL (see the top of this file). */
    public boolean invokeUrl(String url) {
        if (url == null || !url.startsWith("architectsdk://")) return false;
        boolean handled = false;
        for (ArchitectUrlListener l : new ArrayList<>(urlListeners)) handled |= l.urlWasInvoked(url);
        return handled;
    }
}
