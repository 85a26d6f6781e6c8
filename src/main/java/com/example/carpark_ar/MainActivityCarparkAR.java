/*
 * Shows a car-park entry screen: a bundled HTML page in a WebView, plus links that open terms,
 * other-location search and a tutorial in other activities. The "Nearby Car Parks" button drives a
 * chain: initGPSQuery checks location permission and starts updates that store each fix in the
 * static userSelectedLocation, then checkCameraPermission runs, then launchNearbyCarParks checks
 * location services and device hardware before starting either the tutorial or the tabbed
 * activity. When a permission is missing, showPermissionRequired explains and asks for location
 * first, then camera, and onRequestPermissionsResult resumes the chain. Boolean fields carry
 * permission state between these steps, and onPause unregisters the listener.
 */
package com.example.carpark_ar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.eservices.WebviewActivity;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobilehdb.dialogs.ConnectionDialogFragment;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

public class MainActivityCarparkAR extends AppCompatActivity {
    /**
     * Request codes let onRequestPermissionsResult tell the location prompt (34) from the camera
     * prompt (35); the two values must stay different.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final int REQUEST_PERMISSIONS_REQUEST_CAMERA = 35;
    WebView mWebview;
    LocationManager lm;
    LocationListener ll;
    /**
     * Written by MyLocationListener on every non-null fix; being public and static, it can be read
     * without a reference to this activity instance.
     */
    public static Location userSelectedLocation;

    public double lat = 0, lng = 0;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    /**
     * Read by showPermissionRequired to decide which prompt to raise and whether the dialog is
     * needed at all.
     */
    boolean permissionCameraGranted=false;
    boolean permissionLocationGranted=false;
    /**
     * Set once the explanation dialog has been shown; after that checkCameraPermission requests
     * the camera directly instead of explaining again.
     */
    boolean requiredPermissionShown = false;
    /**
     * Cleared when a denial comes back with no rationale to show and the app-details settings page
     * is opened instead.
     */
    boolean showRequestLocation = true;
    boolean showRequestCamera = true;

    /**
     * Assigned in launchNearbyCarParks from the "Show Tutorial" preferences file.
     */
    SharedPreferences tutorialPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the static receiver held by MainActivity with a new instance each time this
        // screen is created.
        MainActivity.myReceiver = new MainActivity.MyReceiver();
        setContentView(R.layout.resale_main_layout);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Regular.ttf");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        // Logs a screenView event tagged with the site environment and container id from
        // CommonData.
        params.putString("screenName", "Car Park Information");
        params.putString("environment" , CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);

        mWebview = findViewById(R.id.mainWebview);
        // Loads the entry page from the app's assets folder, not from the network.
        mWebview.loadUrl("file:///android_asset/carpark_entrypage.html");
        ((TextView)findViewById(R.id.criteriaText)).setText(R.string.carpark_criteria);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // Up navigation is handled in onOptionsItemSelected, which finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        SpannableString titleText = new SpannableString("Car Park Information");
        // The custom TypeFace span covers the whole title, from index 0 to its length, so the bold
        // font applies to every character.
        titleText.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(titleText);
        SpannableString locationCriterion = new SpannableString("Nearby Car Parks*");
        locationCriterion.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, locationCriterion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Button currentLocation =  findViewById(R.id.currentLocation);
        currentLocation.setText(locationCriterion);
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the location, then camera, then launch chain; nothing opens until both
                // permissions are settled.
                initGPSQuery();
            }
        });
        TextView termsCondition = findViewById(R.id.termsCondition);
        SpannableString tncText = new SpannableString("Terms & Conditions");
        tncText.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, tncText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsCondition.setText(tncText);
        termsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page through WebviewActivity with empty title, subtitle and
                // serviceId and eservice set to false.
                String url = getString(R.string.carpark_terms_and_conditions);
                Intent intent = new Intent(MainActivityCarparkAR.this, WebviewActivity.class);
                Bundle b = new Bundle();
                b.putString("title", "");
                b.putString("url", url);
                b.putString("subtitle", "");
                b.putBoolean("eservice", false);
                b.putString("serviceId", "");
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        Button searchCriteria = findViewById(R.id.searchCriteria);
        SpannableString searchCriteriaText = new SpannableString("Car Parks in Other Locations");
        searchCriteriaText.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, searchCriteriaText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchCriteria.setText(searchCriteriaText);
        searchCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared params bundle, so the fields from the screenView event are
                // not reused for this tap event.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivityCarparkAR.this);
                params = new Bundle();
                params.putString("navigation", "Car Parks in Other Locations");
                params.putString("environment" , CommonData.site_environment);
                params.putString("gtm_container_id_version", CommonData.GTM_ID);
                params.putString("event_category", "Mobile@HDB");
                params.putString("event_action", "Tap");
                params.putString("event_label", "Car Park Information - Car Parks in Other Locations");
                params.putString("screen_name", "Car Park Information");
                mFirebaseAnalytics.logEvent("OnTap", params);
                String url = getString(R.string.carpark_in_other_location);
                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                Bundle b = new Bundle();
                // Only title and url are passed here, unlike the terms link, which also sends
                // subtitle, eservice and serviceId.
                b.putString("title", "Car Parks in Other Locations");
                b.putString("url", url);
                intent.putExtras(b);
                startActivity(intent);

            }
        });
        TextView tutorialButton = findViewById(R.id.tutorialButton);
        SpannableString tutorial = new SpannableString("Tutorial");
        tutorial.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, tutorial.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tutorialButton.setText(tutorial);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tutorialIntent = new Intent(getApplicationContext(),TutorialActivity.class);
                // Sets fromLink to true, unlike the tutorial start in launchNearbyCarParks, which
                // sends no extras.
                tutorialIntent.putExtra("fromLink", true);
                startActivity(tutorialIntent);
            }
        });

    }

    public boolean isLocationServicesOn(){
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // True when either the GPS or the network provider is enabled, so location from the
        // network alone is enough.
        return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }

    public void showEnableLocationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An icon id of 0 leaves the dialog without an icon.
        builder.setIcon(0);
        builder.setTitle(R.string.loc_service_not_found_title);
        builder.setMessage(R.string.loc_service_not_found_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {	//adding button to alert
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes opens the system location settings; No has a null listener and only
                // dismisses the dialog.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(R.string.no, null);	//adding button to alert
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is read up to three times; with no active network the first test
        // fails and false is returned.
        if( cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()){
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops delivery of fixes while paused; both fields are null until a location query has
        // run, so the check avoids a call with nothing registered.
        if (lm != null && ll != null){
            lm.removeUpdates(ll);
        }
    }

    /**
     * Below API 23, or with camera already granted, this goes straight to launchNearbyCarParks().
     * Otherwise it prompts, and the launch happens later in onRequestPermissionsResult.
     */
    public void checkCameraPermission() {
        // On a first denial the explanation dialog appears; after it has been shown once, the
        // camera is requested directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                permissionCameraGranted = false;
                if (requiredPermissionShown){
                    requestCameraPermissions();
                }else{
                    showPermissionRequired();
                }
            }else{
                launchNearbyCarParks();
            }
        }else{
            launchNearbyCarParks();
        }
    }

    private void launchNearbyCarParks(){
        // The warning dialog is built before the try block so both catch clauses and the
        // missing-hardware paths can show it.
        Intent intent;
        SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
        title.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString message = new SpannableString("This feature is not available on your device.");
        message.setSpan(new TypeFace(this.getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        GenericDialogFragment warningDialog = GenericDialogFragment.newInstance(title.toString(), message.toString());
        try{
            tutorialPrefs = getSharedPreferences("Show Tutorial", Context.MODE_PRIVATE);
            // A missing key reads as true, so the tutorial opens unless ShowARTutorial has been
            // stored as false.
            boolean showTutorialFirst = tutorialPrefs.getBoolean("ShowARTutorial", true);
            PackageManager packageManager = getApplicationContext().getPackageManager();
            // The SDK string is parsed to an int, and a parse failure lands in the
            // NumberFormatException handler below. For example, "23" passes and takes this branch,
            // while "19" takes the older branch.
            if (Integer.parseInt(android.os.Build.VERSION.SDK)>=21) {
                if(showTutorialFirst) {
                    intent = new Intent(getApplicationContext(),TutorialActivity.class);
                }
                else{
                    intent = new Intent(getApplicationContext(),SwipeFragmentTabsActivity.class);
                }
                if (isLocationServicesOn()) {
                    // All five checks must pass: some camera feature, at least one camera reported
                    // by Camera, a compass, an accelerometer and location support; a single
                    // missing one shows the warning dialog instead of launching.
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && Camera.getNumberOfCameras()>0 && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) && packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                        startActivity(intent);
                    }else{
                        warningDialog.show(getSupportFragmentManager(), "carparkar");
                    }
                } else{
                    // Location services off leads to this dialog rather than the hardware check,
                    // so a capable device with location disabled still never launches.
                    ConnectionDialogFragment locationDialog = new ConnectionDialogFragment();
                    locationDialog.show(getSupportFragmentManager(), "LocateDialog");
                }
            }else{
                if(showTutorialFirst) {
                    intent = new Intent(getApplicationContext(),TutorialActivity.class);
                }
                else{
                    intent = new Intent(getApplicationContext(),SwipeFragmentTabsActivity.class);
                }
                if (isLocationServicesOn()) {
                    // Same test as above, but with FEATURE_CAMERA, which refers to a back-facing
                    // camera, instead of FEATURE_CAMERA_ANY.
                    if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && Camera.getNumberOfCameras()>0 && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) && packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)){
                        startActivity(intent);
                    }else {
                        warningDialog.show(getSupportFragmentManager(), "carparkar");
                    }
                } else {
                    ConnectionDialogFragment locationDialog = new ConnectionDialogFragment();
                    locationDialog.show(getSupportFragmentManager(), "LocateDialog");
                }

            }
        }catch(NumberFormatException nfe){
            LogUtils.error(getClass().getSimpleName(), "Exception : ", nfe);
            // This tag is "carpark", while the hardware warning above uses "carparkar", so
            // fragment lookups by tag must use the matching one.
            warningDialog.show(getSupportFragmentManager(), "carpark");
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            warningDialog.show(getSupportFragmentManager(), "carpark");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty result arrays
        if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        // Only grantResults[0] is read because the camera request asks for a single permission.
        if(requestCode==REQUEST_PERMISSIONS_REQUEST_CAMERA){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCameraGranted = true;
                // A camera grant resumes the chain directly, since location was already handled
                // before the camera was requested.
                launchNearbyCarParks();
            } else {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    // After a denial, a false rationale means the system will not prompt again, so
                    // the app-details settings page is opened for a manual grant.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        permissionCameraGranted = false;
                        showRequestCamera = false;
                        Intent i = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    }else{
                        // With a rationale still available, the flag is just cleared; the next tap
                        // on Nearby Car Parks requests again.
                        permissionCameraGranted = false;
                    }
                }else{
                    permissionCameraGranted = false;
                }
            }
        }else if(requestCode==REQUEST_PERMISSIONS_REQUEST_CODE){
            // Updates can come from GPS_PROVIDER, so fine location must be held. Coarse alone
            // counts as not granted.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permissionLocationGranted = true;
                // Both requirements are NO_REQUIREMENT, so any enabled provider qualifies; the
                // true argument limits getBestProvider to enabled providers, which is why it can
                // return null.
                lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                Criteria c = new Criteria();
                c.setPowerRequirement(Criteria.NO_REQUIREMENT);
                c.setAccuracy(Criteria.NO_REQUIREMENT);
                String provider = lm.getBestProvider(c, true);
                // The listener is created even when no provider is found, so onPause still has a
                // non-null pair to unregister.
                ll = new MyLocationListener();
                if (provider != null) {
                    // Updates come from the best enabled provider, and a null result skips
                    // registration while the camera check still runs. Zero minimum time and
                    // distance delivers every fix.
                    lm.requestLocationUpdates(provider, 0, 0, ll);
                    // the last fix serves until an update comes
                    ll.onLocationChanged(lm.getLastKnownLocation(provider));
                }
                // Runs whether or not updates were registered, so a device with every provider off
                // still reaches launchNearbyCarParks and its location-services check.
                checkCameraPermission();
            } else {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    // Checked by name rather than through permissions[0], because the request
                    // lists coarse location first and fine second.
                    if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permissionLocationGranted = false;
                        showRequestLocation = false;
                        Intent i = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    }else{
                        permissionLocationGranted = false;
                    }
                }else{
                    permissionLocationGranted = false;
                }
            }
        }
    }
    public  void initGPSQuery(){

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // Only fine location counts; a coarse-only grant falls to the explanation dialog.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                permissionLocationGranted=true;
                Criteria c = new Criteria();
                c.setPowerRequirement(Criteria.NO_REQUIREMENT);
                c.setAccuracy(Criteria.NO_REQUIREMENT);
                String provider = lm.getBestProvider(c, true);
                // Unregisters the listener from an earlier tap so repeated taps do not leave
                // several listeners receiving fixes.
                if (ll != null) {
                    lm.removeUpdates(ll);
                }
                ll = new MyLocationListener();
                if (provider != null) {
                    lm.requestLocationUpdates(provider, 0, 0, ll);
                    // the last fix serves until an update comes
                    ll.onLocationChanged(lm.getLastKnownLocation(provider));
                }
                checkCameraPermission();
            }else{
                // Shows the explanation instead of requesting directly; the request itself comes
                // from that dialog's OK button.
                showPermissionRequired();
            }
        }else{
            // Below API 23 permissions are granted at install time, so the query runs without a
            // runtime check.
            permissionLocationGranted=true;
            lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            Criteria c = new Criteria();
            c.setPowerRequirement(Criteria.NO_REQUIREMENT);
            c.setAccuracy(Criteria.NO_REQUIREMENT);
            String provider = lm.getBestProvider(c, true);
            if (ll != null) {
                lm.removeUpdates(ll);
            }
            ll = new MyLocationListener();
            if (provider != null) {
                lm.requestLocationUpdates(provider, 0, 0, ll);
                // getLastKnownLocation can return null when the provider has no fix yet; the
                // listener ignores null, so the stored location stays unchanged.
                ll.onLocationChanged(lm.getLastKnownLocation(provider));
            }
            checkCameraPermission();
        }
    }

    private void requestLocationPermissions(){
        // Asks for coarse and fine together in one prompt; the result handler reads only the fine
        // grant.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    private void requestCameraPermissions(){
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CAMERA);
    }

    private void showPermissionRequired(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Permissions");
        builder.setMessage("You will need to grant the app's location and camera permissions to use native features such as HDB Map Services and Augmented Reality.");
        builder.setCancelable(true);
        // Each OK press requests one permission, location before camera. For example, with neither
        // granted, OK requests location; after that grant, checkCameraPermission brings back the
        // camera prompt.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!permissionLocationGranted) {
                    requestLocationPermissions();
                }else if(!permissionCameraGranted){
                    requestCameraPermissions();
                }
            }
        });
        // Cancel only dismisses; both flags stay false, so the next tap starts over.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        // The dialog appears, and requiredPermissionShown is set, only while at least one
        // permission is still missing.
        if(!permissionLocationGranted || !permissionCameraGranted) {
            alert.show();
            requiredPermissionShown = true;
        }
    }

    /**
     * Keeps only the latest non-null fix in userSelectedLocation; the provider and status
     * callbacks do nothing.
     */
    private class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {
            if (loc != null) {
                if (loc != null)
                {
                    // Overwrites any earlier fix, including the one seeded from
                    // getLastKnownLocation.
                    userSelectedLocation = loc;
                }
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button closes this screen instead of navigating to a parent
            // activity.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called before the superclass handler, so the activity is closing before the
        // default back handling runs.
        finish();
        super.onBackPressed();
    }

}
