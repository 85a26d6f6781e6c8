// Stand-in for mapbox-android-core (not served here): gives a LocationEngine over android.location's
// LocationManager. getLastLocation answers at once with the newest last known fix of the GPS and network
// providers that are on (onFailure when there is none); requestLocationUpdates hands every fix of those providers to
// onSuccess on the given looper (the main looper if none) until removeLocationUpdates.
package com.mapbox.android.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import androidx.annotation.NonNull;
import java.util.HashMap;
import java.util.Map;

public final class LocationEngineProvider {
    private LocationEngineProvider() {}

    public static LocationEngine getBestLocationEngine(@NonNull Context context) {
        return new AndroidLocationEngine((LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE));
    }

    private static final class AndroidLocationEngine implements LocationEngine {
        private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        private final LocationManager manager;
        private final Map<LocationEngineCallback<LocationEngineResult>, LocationListener> listeners = new HashMap<>();

        AndroidLocationEngine(LocationManager manager) { this.manager = manager; }

        @Override
        public void getLastLocation(@NonNull LocationEngineCallback<LocationEngineResult> callback) {
            Location best = null;
            for (String provider : PROVIDERS) {
                // a device keeps no last fix for a provider that is off
                if (!manager.getAllProviders().contains(provider) || !manager.isProviderEnabled(provider)) continue;
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null) callback.onSuccess(LocationEngineResult.create(best));
            else callback.onFailure(new Exception("Last location unavailable"));
        }

        @Override
        public void requestLocationUpdates(@NonNull LocationEngineRequest request,
                @NonNull LocationEngineCallback<LocationEngineResult> callback, Looper looper) {
            removeLocationUpdates(callback);
            LocationListener listener = location -> callback.onSuccess(LocationEngineResult.create(location));
            listeners.put(callback, listener);
            for (String provider : PROVIDERS)
                if (manager.getAllProviders().contains(provider))
                    manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                            looper != null ? looper : Looper.getMainLooper());
        }

        @Override
        public void removeLocationUpdates(@NonNull LocationEngineCallback<LocationEngineResult> callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) manager.removeUpdates(listener);
        }
    }
}
