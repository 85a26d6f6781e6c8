// Stand-in for the Mapbox Maps SDK (its renderer is native, so no puck is drawn): keeps the device location
// it is given (forceLocationUpdate, or the default LocationEngine over android.location.LocationManager while
// enabled, if the activation options ask for it) and, in CameraMode.TRACKING, moves the map's camera to it
// until the app moves the camera itself.
package com.mapbox.mapboxsdk.location;

import android.location.Location;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {
    private final MapboxMap map;
    private LocationEngine engine;
    private int cameraMode = CameraMode.NONE;
    private Location lastLocation;
    private final LocationEngineCallback<LocationEngineResult> engineCallback = new LocationEngineCallback<LocationEngineResult>() {
        @Override public void onSuccess(LocationEngineResult result) {
            if (result.getLastLocation() != null) forceLocationUpdate(result.getLastLocation());
        }

        @Override public void onFailure(@NonNull Exception exception) {}
    };

    /** Made by its MapboxMap. */
    public LocationComponent(@NonNull MapboxMap map) { this.map = map; }

    public void activateLocationComponent(@NonNull LocationComponentActivationOptions options) {
        engine = options.useDefaultLocationEngine() ? LocationEngineProvider.getBestLocationEngine(options.context()) : null;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        if (engine == null) return;
        if (enabled) {
            engine.getLastLocation(engineCallback);
            engine.requestLocationUpdates(new LocationEngineRequest.Builder(1000).build(), engineCallback, Looper.getMainLooper());
        } else {
            engine.removeLocationUpdates(engineCallback);
        }
    }


    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
        follow();
    }


    public void setRenderMode(int renderMode) { }


    public void forceLocationUpdate(@Nullable Location location) {
        lastLocation = location;
        follow();
    }

    @Nullable
    public Location getLastKnownLocation() { return lastLocation; }

    /** The component's own move, which keeps it tracking (the map's moveCamera, as the app's, ends that). */
    private void follow() {
        if (cameraMode != CameraMode.TRACKING || lastLocation == null) return;
        map.moveCamera(m -> new CameraPosition(new LatLng(lastLocation), -1, -1, -1));
        cameraMode = CameraMode.TRACKING;
    }
}
