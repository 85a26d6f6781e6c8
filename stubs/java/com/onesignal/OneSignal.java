// Stand-in for the OneSignal push SDK (needs its push service and Play services): init works offline; the
// device's user id and registration id are made once (random UUIDs) and kept in SharedPreferences, and
// idsAvailable hands them over on the main looper once init has run.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Ignores the flag here, unlike the OneSignal SDK, which then unsubscribes the device while
 * notifications are off.
 */
public final class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String TAG = "OneSignal";
    private static Context context;
    private static final List<IdsAvailableHandler> waiting = new ArrayList<>();

    private OneSignal() {}

    public static Builder startInit(Context context) { return new Builder(context); }

    /**
     * Only logs here; the OneSignal SDK turns location sharing on or off with this flag.
     */
    public static void setLocationShared(boolean enable) { Log.i(TAG, "location shared " + enable); }

    public static synchronized void idsAvailable(IdsAvailableHandler handler) {
        if (context == null) { waiting.add(handler); return; }
        SharedPreferences p = context.getSharedPreferences("onesignal_ids", Context.MODE_PRIVATE);
        if (!p.contains("userId"))
            p.edit().putString("userId", UUID.randomUUID().toString()).putString("registrationId", UUID.randomUUID().toString()).apply();
        String user = p.getString("userId", null), reg = p.getString("registrationId", null);
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(user, reg));
    }

    public static final class Builder {
        private final Context ctx;

        Builder(Context context) { ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) { Log.i(TAG, "in focus " + option); return this; }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) { return this; }

        public void init() {
            List<IdsAvailableHandler> pending;
            synchronized (OneSignal.class) {
                context = ctx;
                pending = new ArrayList<>(waiting);
                waiting.clear();
            }
            Log.i(TAG, "initialised");
            for (IdsAvailableHandler h : pending) idsAvailable(h);
        }
    }
}
