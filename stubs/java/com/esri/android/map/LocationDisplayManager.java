// Stand-in for ArcGIS Runtime for Android's LocationDisplayManager (SDK not served here): start()
// asks android.location.LocationManager for GPS and network fixes, hands each to the app's listener
// and, in AutoPanMode.LOCATION, centres the map on it.
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

public class LocationDisplayManager {
    /**
     * Only two modes exist here; ArcGIS Runtime's AutoPanMode also has COMPASS and NAVIGATION.
     */
    public enum AutoPanMode { OFF, LOCATION }

    private final MapView map;
    private AutoPanMode autoPanMode = AutoPanMode.OFF;
    /**
     * Only stored: nothing here draws an accuracy circle or location symbol, while ArcGIS
     * Runtime's manager draws both on the map.
     */
    private boolean accuracyCircleOn = true;
    private LocationListener listener;

    LocationDisplayManager(MapView map) {
        this.map = map;
    }

    public void setAutoPanMode(AutoPanMode mode) {
        autoPanMode = mode;
    }

    public void setAccuracyCircleOn(boolean on) {
        accuracyCircleOn = on;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        LocationManager lm = (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location loc) {
                if (autoPanMode == AutoPanMode.LOCATION && map.getSpatialReference() != null) {
                    map.centerAt((Point) GeometryEngine.project(new Point(loc.getLongitude(), loc.getLatitude()),
                            SpatialReference.create(4326), map.getSpatialReference()), true);
                }
                if (listener != null) listener.onLocationChanged(loc);
            }

            @Override
            public void onProviderEnabled(String provider) {
                if (listener != null) listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (listener != null) listener.onProviderDisabled(provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (listener != null) listener.onStatusChanged(provider, status, extras);
            }
        };
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.getAllProviders().contains(provider)) {
                    lm.requestLocationUpdates(provider, 1000, 0, forward, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.w("LocationDisplayManager", "no location permission", e);
        }
    }
}
