/*
 * Reports whether an active network exists, is available and is connected. onReceive runs the same
 * check but discards the result, so a broadcast has no visible effect. The static method can also
 * be called directly with any Context.
 */
package hdb.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        IsInternetConnectionAvailable(context);
    }


    public static boolean IsInternetConnectionAvailable(final Context context){

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and the && stops
        // there before isAvailable or isConnected are called.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;
    }
}
