/*
 * Runs the landing screen of the concierge flow. It hides the action bar, applies the Cabin font,
 * logs a screen view to Firebase, creates a Google Analytics tracker, checks the location
 * providers and sets up a horizontal tutorial carousel that snaps page by page. The continue
 * button calls checkCameraPermission, which either starts BarcodeScannerActivity at once or asks
 * for the camera permission; onRequestPermissionsResult then carries on from the user's answer.
 * Back, from the header button or the system, returns to MainActivity.
 */
package com.example.new_mobile_concierge.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.new_mobile_concierge.adapter.MobileConciergeTutorialAdapter;
import com.example.util.TypeFaceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

public class NewMainActivityConcierge extends AppCompatActivity {
    /**
     * Created in onCreate, which runs before onResume sends the conciergehome screen view through
     * it.
     */
    static Tracker tracker;
    IndefinitePagerIndicator indefinitePagerIndicator;
    RecyclerView recyclerView;
    MobileConciergeTutorialAdapter mcTutorialAdapter;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    /**
     * Request code that lets onRequestPermissionsResult match the answer to this camera request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CAMERA = 35;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_concierge_main_layout);
        TypeFaceUtil.overrideFont(NewMainActivityConcierge.this, "SERIF", "fonts/Cabin-Regular.ttf");
        // With the action bar hidden, the layout's own name text and back button stand in for it.
        getSupportActionBar().hide();

        TextView name = (TextView) findViewById(R.id.name);
        name.setText("Mobile Concierge");

        final TextView backBtn = (TextView) findViewById(R.id.backButton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewMainActivityConcierge.this, MainActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                finish();
            }
        });


        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        params.putString("screenName","Mobile Concierge - Landing");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);

        // Runs once per onCreate. When both location providers are off it only shows a toast and
        // does not stop the flow.
        checkForLocationServices();

        Button continueBtn = (Button) findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.mc_home_screen_recycler);
        mcTutorialAdapter = new MobileConciergeTutorialAdapter(this);
        recyclerView.setAdapter(mcTutorialAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        indefinitePagerIndicator = (IndefinitePagerIndicator) findViewById(R.id.recyclerview_pager_indicator);
        indefinitePagerIndicator.attachToRecyclerView(recyclerView);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
    }

    /**
     * Shows a short toast whose text is the method's own name; no dialog is opened.
     */
    public void showEnableLocationDialog() {
        Toast.makeText(getApplicationContext(),"showEnableLocationDialog()",Toast.LENGTH_SHORT).show();
    }

    public void checkForLocationServices() {
        if (!(isLocationServiceOn())) {
            showEnableLocationDialog();
        }
    }

    /**
     * True when either the GPS or the network provider is enabled, so location counts as off only
     * when both are off.
     */
    public boolean isLocationServiceOn() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Sends the conciergehome screen view on every resume: the first one after onCreate and each
     * later return to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        tracker.setScreenName("conciergehome");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Below API 23 the camera permission is granted at install, so the scanner opens at once. From
     * API 23 on, the permission is requested at runtime when not yet held, and the answer arrives
     * in onRequestPermissionsResult.
     */
    public void checkCameraPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CAMERA);
            }else{
                launchBarcodeScanner();
            }
        } else{
            launchBarcodeScanner();
        }
    }

    /**
     * Opens the scanner only when the device reports a camera feature and at least one camera.
     * Otherwise the not-available dialog is shown. The slide transition runs in both cases.
     */
    private void launchBarcodeScanner(){
        PackageManager pm = getPackageManager();
        SpannableString s = new SpannableString(getResources().getString(R.string.app_name));
        s.setSpan(new TypeFace(this, "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString contentString = new SpannableString("This feature is not available on your device.");
        contentString.setSpan(new TypeFace(this, "fonts/Cabin-Bold.ttf"), 0, contentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        GenericDialogFragment customDialog = GenericDialogFragment.newInstance(s.toString(), contentString.toString());
        Intent scannerIntent = new Intent(NewMainActivityConcierge.this, BarcodeScannerActivity.class);
        // The scanner needs both the camera feature and at least one camera. Once it starts,
        // finish closes this landing screen.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && Camera.getNumberOfCameras() > 0) {
            startActivity(scannerIntent);
            finish();
        } else {
            customDialog.show(getSupportFragmentManager(), "concierge");
        }
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Acts only on the camera request code, and only when grantResults is non-empty; an
     * interrupted request returns empty arrays and is ignored. Only index 0 is read, since one
     * permission was requested. Granted opens the scanner. When the request is denied and
     * shouldShowRequestPermissionRationale returns false, as after the user chose not to be asked
     * again, the app's system settings page opens. Otherwise a toast asks the user to enable the
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchBarcodeScanner();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null)));

                } else{
                    Toast.makeText(this,"Please enable permission to use this feature.",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs the default back handling, then starts MainActivity with a slide-right transition and
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        finish();
    }
}
