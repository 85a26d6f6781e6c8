/*
 * Abstract callback type with one handler, onReceive, taking a Context and an Intent.
 */
package hdb.android;

import android.content.Context;
import android.content.Intent;

abstract public class BroadcastReceiver {
    public abstract void onReceive(Context current, Intent intent);
}
