// Stand-in for Google Play services' LocationSettingsRequest (needs the Play services app).
package com.google.android.gms.location;

// The answer depends on the device's location providers alone, so the requests are not kept.
public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest r) { return this; }

        public LocationSettingsRequest build() { return new LocationSettingsRequest(); }
    }
}
