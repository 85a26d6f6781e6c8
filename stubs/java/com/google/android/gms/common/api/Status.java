// Stand-in for Google Play services' Status (needs the Play services app). A status that needs a resolution
// opens the device's location settings for a result, where the user can turn location on.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public final class Status implements Result {
    public static final int SUCCESS = 0, RESOLUTION_REQUIRED = 6;
    private final int code;

    public Status(int code, String message) { this.code = code; }

    public int getStatusCode() { return code; }

    public boolean isSuccess() { return code == SUCCESS; }

    public boolean hasResolution() { return code == RESOLUTION_REQUIRED; }

    @Override
    public Status getStatus() { return this; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) throw new IntentSender.SendIntentException("no resolution for status " + code);
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
