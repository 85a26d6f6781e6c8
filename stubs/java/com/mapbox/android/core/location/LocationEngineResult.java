// Stand-in for mapbox-android-core (not served here): a fix a location engine hands over.
package com.mapbox.android.core.location;

import android.location.Location;
import androidx.annotation.Nullable;

public final class LocationEngineResult {
    private final Location location;

    private LocationEngineResult(Location location) { this.location = location; }

    public static LocationEngineResult create(@Nullable Location location) { return new LocationEngineResult(location); }

    @Nullable
    public Location getLastLocation() { return location; }
}
