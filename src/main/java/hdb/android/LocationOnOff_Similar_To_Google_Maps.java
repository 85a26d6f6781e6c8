/*
 * Acts as a short-lived prompt that asks for the GPS provider to be switched on. onCreate finishes
 * at once if GPS exists and is enabled; otherwise, on a device with a GPS provider, it calls
 * enableLoc, which connects a GoogleApiClient and checks a high-accuracy location request against
 * the current settings. When the settings can be fixed, the system resolution dialog opens with
 * REQUEST_LOCATION. onActivityResult clicks ShowMapMain.buttonLocate if the user agrees, then
 * finishes in either case. onDestroy disconnects and drops the client.
 */
package hdb.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.mapservices.ShowMapMain;
import com.example.util.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.List;

public class LocationOnOff_Similar_To_Google_Maps extends AppCompatActivity {

    private GoogleApiClient googleApiClient;
    /**
     * The request code that links the resolution dialog's answer back to onActivityResult.
     */
    static final int REQUEST_LOCATION = 199;
    protected static final String TAG="LocationOnOff";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a touch outside the window close the activity, which is the only way out when no
        // GPS provider exists and neither branch below runs.
        setFinishOnTouchOutside(true);
        final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // finish() does not end onCreate, but the next check is then false, so enableLoc is not
        // called.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(this)){
            finish();
        }
        if (hasGPSDevice(this)) {
        }
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice(this)){
            enableLoc();
        }
    }

    /**
     * Returns true only when a LocationManager exists and its provider list includes GPS, whether
     * or not GPS is currently enabled.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    private void enableLoc() {

        // Builds the client only once, so a repeated call does nothing while a client exists.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects after a suspension so the client stays usable.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // 30 * 10000 gives 300000 ms, or 5 minutes, between updates; the fastest rate is 5000
            // ms.
            locationRequest.setInterval(30 * 10000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // The settings answer arrives asynchronously in onResult below.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        // Under SUCCESS and SETTINGS_CHANGE_UNAVAILABLE nothing happens, so the
                        // activity stays open until the user dismisses it.
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location
                            // requests here.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(LocationOnOff_Similar_To_Google_Maps.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Reaches the map screen's button through a static field and triggers its
                        // click listener, but only when the user accepted the change.
                        ShowMapMain.buttonLocate.performClick();
                        break;
                }
                // the prompt is done once its answer is in
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the field after disconnecting stops a later call from reusing a disconnected
        // client.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
        super.onDestroy();
    }
}
