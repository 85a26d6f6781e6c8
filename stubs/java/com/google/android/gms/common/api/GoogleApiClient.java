// Stand-in for Google Play services' GoogleApiClient (needs the Play services app): there is no service to
// bind, so connect() connects at once and calls onConnected; disconnect() runs the clean-ups that the APIs
// registered (e.g. removing location updates).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private boolean connected;

    GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = b.callbacks;
    }

    public Context getContext() { return context; }

    public boolean isConnected() { return connected; }

    public void connect() {
        if (connected) return;
        connected = true;
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
    }

    public void disconnect() {
        connected = false;
        for (Runnable r : new ArrayList<>(onDisconnect)) r.run();
        onDisconnect.clear();
    }

    /** Work to undo when this client disconnects (used by the API stand-ins). */
    public void whenDisconnected(Runnable r) { onDisconnect.add(r); }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) { this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

        public Builder addApi(Api<?> api) { return this; }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); return this; }

        /** Connecting cannot fail here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }
}
