// Stand-in for Google Play services' LocationRequest (needs the Play services app): keeps the fastest interval, at which the fused API asks LocationManager for fixes.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100, PRIORITY_BALANCED_POWER_ACCURACY = 102,
            PRIORITY_LOW_POWER = 104, PRIORITY_NO_POWER = 105;
    private long fastestInterval = 600000L;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { return this; }

    public LocationRequest setInterval(long millis) { return this; }

    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }

    public long getFastestInterval() { return fastestInterval; }
}
