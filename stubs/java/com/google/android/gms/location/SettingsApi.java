// Stand-in for Google Play services' location SettingsApi (needs the Play services app): the settings are
// met when the device has a location provider (GPS or network) turned on; else the user can turn one on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean on = lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Status status = on ? new Status(LocationSettingsStatusCodes.SUCCESS, "location on")
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "location off");
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
