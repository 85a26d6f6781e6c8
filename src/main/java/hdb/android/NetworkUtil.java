package hdb.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Describes the device's current connection. */
public class NetworkUtil {
    /** "Wifi enabled", "Mobile data enabled", or "" when offline. */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) return "";
        return active.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi enabled" : "Mobile data enabled";
    }
}
