// Stand-in for Google Play services' FusedLocationApi (needs the Play services app): answers from the
// device's android.location.LocationManager (GPS and network providers); updates come on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the GPS and network providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        for (String p : PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException ignored) {
                // no permission or no such provider: nothing known from it
            }
        }
        return best;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager lm = manager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = listener::onLocationChanged;
        active.put(listener, forward);
        for (String p : PROVIDERS) {
            if (!lm.getAllProviders().contains(p)) continue;
            try {
                lm.requestLocationUpdates(p, request.getFastestInterval(), 0f, forward, Looper.getMainLooper());
            } catch (SecurityException ignored) {
                // no permission: no updates from this provider
            }
        }
        Location last = getLastLocation(client);
        if (last != null) new Handler(Looper.getMainLooper()).post(() -> { if (active.get(listener) == forward) listener.onLocationChanged(last); });
        client.whenDisconnected(() -> removeLocationUpdates(client, listener));
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    /**
     * Play services rejects calls on a client that is not connected yet, but this stub's remove
     * does not check the connection and removes the listener even then.
     */
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = active.remove(listener);
        if (forward != null) ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }
}
