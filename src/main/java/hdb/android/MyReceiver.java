/*
 * Shows a long toast with NetworkUtil's connectivity text for every broadcast it receives, and
 * uses "No Internet Connection" when that text is empty.
 */
package hdb.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = NetworkUtil.getConnectivityStatusString(context);
        if(status.isEmpty()) { status="No Internet Connection"; }
        Toast.makeText(context, status, Toast.LENGTH_LONG).show();
    }
}
