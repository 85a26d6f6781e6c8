/*
 * Registers the given listener for GPS and network updates in onResume and removes it in onPause,
 * so the two calls must be paired; each enabled provider also hands its last known fix to the
 * listener at once.
 */
package com.example.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.example.resale.interfaces.ArchitectViewHolderInterface;

/** Hands GPS and network location fixes to a listener between onResume and onPause. */
public class LocationProvider implements ArchitectViewHolderInterface.ILocationProvider {
    /**
     * Minimum time and distance between updates: one second, one metre.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 1;
    private final LocationManager locationManager;
    private final LocationListener listener;

    public LocationProvider(Context context, LocationListener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        try {
            // GPS comes first, so when both providers have a last fix, the network one reaches the
            // listener last.
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener);
                    if (locationManager.getLastKnownLocation(provider) != null) {
                        listener.onLocationChanged(locationManager.getLastKnownLocation(provider));
                    }
                }
            }
        } catch (SecurityException e) {
            // A missing permission ends the whole loop, so any later provider stays unregistered.
            LogUtils.error("LocationProvider", "no location permission", e);
        }
    }

    @Override
    public void onPause() {
        // Removes this listener from every provider at once.
        locationManager.removeUpdates(listener);
    }
}
