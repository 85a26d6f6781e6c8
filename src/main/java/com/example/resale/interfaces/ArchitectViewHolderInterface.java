package com.example.resale.interfaces;

import android.location.LocationListener;

import com.evvivo.architect.ArchitectView;

/** What a fragment that holds the AR view provides to it. */
public interface ArchitectViewHolderInterface {

    /** Feeds the AR view with location fixes while the fragment is shown. */
    interface ILocationProvider {
        void onResume();

        void onPause();
    }

    /** Asset path (or URL) of the AR world loaded first. */
    String getARchitectWorldPath();

    String getARchitectWorldPathAmenities();

    String getARchitectWorldPathMarket();

    int getArchitectViewId();

    int getContentViewId();

    float getInitialCullingDistanceMeters();

    ILocationProvider getLocationProvider(LocationListener listener);

    ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();

    int getSwitchButtonId();

    ArchitectView.ArchitectUrlListener getUrlListener();

    String getEvvivoSDKLicenseKey();
}
