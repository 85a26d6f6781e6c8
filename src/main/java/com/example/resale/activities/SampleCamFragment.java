/*
 * Supplies the layout, view ids, location provider, world paths and listener objects that the AR
 * camera base class asks for, and reacts to events coming back from the AR view. Each of the
 * market and amenities path getters logs a Firebase screenView event before returning its world
 * path, and both reuse the shared analytics fields. The compass listener throttles low-accuracy
 * warnings through a shared timestamp. The URL listener turns marker taps into a
 * SampleCirclesDefault2 launch, and turns any other URL into a dialog through showDialog.
 */
package com.example.resale.activities;

import android.content.Intent;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.resale.interfaces.ArchitectViewHolderInterface;
import com.example.util.LocationProvider;
import com.example.util.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evvivo.architect.ArchitectView;

import hdb.android.CommonData;
import hdb.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SampleCamFragment extends AbstractArchitectCamFragmentV4 {

    /**
     * Starts at construction time, so the first calibration toast can appear only once more than
     * five seconds have passed since the fragment was created.
     */
    private long lastCalibrationToastShownTimeMillis = System.currentTimeMillis();

    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;

    /**
     * Return the Evvivo SDK license key here.
     */
    @Override
    public String getEvvivoSDKLicenseKey() {

        return "YOUR_EVVIVO_SDK_LICENSE_KEY";
    }

    /**
     * Layout that contains the ArchitectView.
     */
    @Override
    public int getContentViewId() {
        return R.layout.sample_cam;
    }

    /**
     * The fragment class works as a controller for the ArchitectView. Here, getter for 'resources' are defined:
     * - the id of the ArchitectView
     * - the id of the layer switch button
     * - the getter for ILocationProvider which return the location provider
     */
    @Override
    public int getArchitectViewId() {
        return R.id.architectView;
    }

    @Override
    public int getSwitchButtonId() {
        return R.id.buttonLayers;
    }

    @Override
    public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(final LocationListener locationListener) {
        return new LocationProvider(getActivity(), locationListener);
    }

    @Override
    public String getARchitectWorldPath() {
        try {
            // The literal holds no percent escapes or plus signs, so decoding returns it as
            // written. The catch exists because the method declares a checked exception, and on
            // failure the caller receives null.
            return URLDecoder.decode("sample/4_ObtainPoiData_3_FromWebservice/index.html", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
            return null;
        }
    }

    @Override
    public String getARchitectWorldPathMarket() {
        try {

            //Attached GTM Here
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // A fresh Bundle is built on every call, which replaces the one held in the shared
            // field by any earlier path getter.
            params = new Bundle();
            params.putString("screenName", "Market Rental Rates - Nearby Transactions - Camera");
            params.putString("environment", CommonData.site_environment);
            params.putString("gtm_container_id_version", CommonData.GTM_ID);
            // The event is logged each time this getter runs, before the path is returned.
            mFirebaseAnalytics.logEvent("screenView", params);

            return URLDecoder.decode("sample/4_ObtainPoiMarket_3_FromWebservice/index.html", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
            return null;
        }
    }

    @Override
    public String getARchitectWorldPathAmenities() {
        try {

            //Attached GTM Here
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            params = new Bundle();
            params.putString("screenName", "Resale Flat Prices - Nearby Transactions - Map");
            params.putString("environment", CommonData.site_environment);
            params.putString("gtm_container_id_version", CommonData.GTM_ID);
            mFirebaseAnalytics.logEvent("screenView", params);

            return URLDecoder.decode("sample/4_ObtainPoiAmenities_3_FromWebservice/index.html", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
            return null;
        }
    }

    /**
     * the following methods overwrite the default behavior of the AbstractArchitectCamFragment to enable Evvivo SDK features:
     * - sensor accuracy notifications
     * - Evvivo URL interceptions
     */

    @Override
    public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
        return new ArchitectView.SensorAccuracyChangeListener() {

            @Override
            public void onCompassAccuracyChanged( final int accuracy ) {
                /* UNRELIABLE = 0, LOW = 1, MEDIUM = 2, HIGH = 3 */
                if ( accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM && SampleCamFragment.this.getActivity() != null && !SampleCamFragment.this.getActivity().isFinishing() && System.currentTimeMillis() - SampleCamFragment.this.lastCalibrationToastShownTimeMillis > 5 * 1000) {
                    // The toast is shown only when accuracy is UNRELIABLE or LOW, the activity
                    // exists and is not finishing, and more than 5000 ms have passed since the
                    // last toast. For example, if the last toast was at t=10000, a report at
                    // t=14000 is skipped and one at t=15001 is shown.
                    Toast.makeText( SampleCamFragment.this.getActivity(), R.string.compass_accuracy_low, Toast.LENGTH_LONG ).show();
                    // Resetting the timestamp here starts the next five-second quiet window.
                    SampleCamFragment.this.lastCalibrationToastShownTimeMillis = System.currentTimeMillis();
                }
            }
        };
    }

    @Override
    public ArchitectView.ArchitectUrlListener getUrlListener() {
        return new ArchitectView.ArchitectUrlListener() {
            @Override
            public boolean urlWasInvoked(final String aurl) {
                // Only the host and the query parameters are read, so the scheme and path of the
                // invoked URL do not matter.
                final Uri invokedUrl = Uri.parse( aurl );

                try {
                    if ( "markerselected".equalsIgnoreCase( invokedUrl.getHost() ) ) {
                        Intent activityIntent = new Intent(getActivity(), SampleCirclesDefault2.class);
                        Bundle b = new Bundle();
                        // String.valueOf turns a missing parameter into the text "null" rather
                        // than throwing.
                        b.putString("id", String.valueOf(invokedUrl.getQueryParameter( "id")));
                        // A missing or non-numeric lat or lng makes Double.valueOf throw. The
                        // catch below logs the error and no activity is started.
                        b.putDouble("lat", Double.valueOf(invokedUrl.getQueryParameter( "lat")));
                        b.putDouble("lng", Double.valueOf(invokedUrl.getQueryParameter( "lng")));
                        b.putString("postal",  String.valueOf(invokedUrl.getQueryParameter( "postal")));
                        b.putString("name", String.valueOf(invokedUrl.getQueryParameter( "title")));

                        // For any layer other than marketList a distance parameter is required. A
                        // missing or non-integer value throws before startActivity, so the tap is
                        // only logged.
                        if(!displayLayer.equalsIgnoreCase("marketList")){
                            b.putInt("distance", Integer.valueOf(invokedUrl.getQueryParameter( "distance")));
                        }
                        b.putString("layer", displayLayer);

                        activityIntent.putExtras(b);
                        startActivity(activityIntent);
                    } else {
                        // Any host other than markerselected shows the title parameter in a
                        // dialog, and this may be the text "null" when the parameter is absent.
                        showDialog(getResources().getString(R.string.app_name),
                                String.valueOf(invokedUrl.getQueryParameter( "title")));
                    }
                }catch (Exception e){
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }

                // Returns true for every URL, including ones whose handling failed in the catch
                // above.
                return true;
            }
        };
    }
    /**
     * Replaces any dialog already tagged show_dialog, so at most one such dialog stays attached
     * after the call.
     */
    private void showDialog(String title, String message) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("show_dialog");

        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        DialogFragment dialogFragment = GenericDialogFragment.newInstance(title, message);
        dialogFragment.show(getFragmentManager(), "show_dialog");
        // show() commits its own transaction, and this commit queues the removal of the previous
        // dialog. executePendingTransactions then runs both immediately instead of waiting for the
        // next main-loop pass.
        fragmentTransaction.commit();
        getFragmentManager().executePendingTransactions();
    }
}
