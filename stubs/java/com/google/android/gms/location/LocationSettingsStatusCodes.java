// Stand-in for Google Play services' LocationSettingsStatusCodes (needs the Play services app).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0, RESOLUTION_REQUIRED = 6, SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {}
}
