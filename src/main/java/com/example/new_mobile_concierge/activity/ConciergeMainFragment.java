/*
 * Landing screen for the concierge feature. On view creation it logs a screenView analytics event,
 * hides the back button and MainActivity's notification views, warns when location services are
 * off, and sets up a horizontal, page-snapping tutorial carousel with a pager indicator. The
 * continue button runs a camera-permission check. It opens BarcodeScannerActivity only when
 * permission is granted and the device has a camera; otherwise it shows an error dialog, opens app
 * settings, or shows a toast.
 */
package com.example.new_mobile_concierge.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobilehdb.dialogs.ConnectionDialogFragment;
import com.example.new_mobile_concierge.adapter.MobileConciergeTutorialAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

public class ConciergeMainFragment extends Fragment {

    View rootView;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    RecyclerView recyclerView;
    MobileConciergeTutorialAdapter mcTutorialAdapter;
    SharedPreferences tutorialPrefs;
    IndefinitePagerIndicator indefinitePagerIndicator;
    /**
     * Tags the camera request so onRequestPermissionsResult can tell it apart from other requests.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CAMERA = 35;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.new_concierge_main_layout, container, false);
        // Records the landing screen with the site environment and container id from CommonData.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        params = new Bundle();
        params.putString("screenName","Mobile Concierge - Landing");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);
        TextView top = rootView.findViewById(R.id.name);
        top.setText("Mobile Concierge");

        TextView back = rootView.findViewById(R.id.backButton);
        back.setVisibility(View.GONE);

        // MainActivity's static views may not exist yet, so both are checked before hiding.
        if(MainActivity.alert != null && MainActivity.notifCount != null) {
            MainActivity.alert.setVisibility(View.GONE);
            MainActivity.notifCount.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs on every view creation, so the location dialog can appear again each time the
        // fragment is rebuilt.
        checkForLocationServices();
        Button enterId =  rootView.findViewById(R.id.continueBtn);
        enterId.setOnClickListener(v -> checkCameraPermission());
        recyclerView = rootView.findViewById(R.id.mc_home_screen_recycler);
        mcTutorialAdapter = new MobileConciergeTutorialAdapter(getActivity());
        recyclerView.setAdapter(mcTutorialAdapter);
        // A horizontal layout together with the PagerSnapHelper below makes each swipe settle on
        // one tutorial card; the indicator follows the recycler's scroll position.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        indefinitePagerIndicator = rootView.findViewById(R.id.recyclerview_pager_indicator);
        indefinitePagerIndicator.attachToRecyclerView(recyclerView);
        SnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
    }

    public void showEnableLocationDialog() {
        final ConnectionDialogFragment dialogFragment = new ConnectionDialogFragment();
        dialogFragment.show(getFragmentManager(), "LocateDialog");
    }

    public void checkForLocationServices(){
        if(!isLocationServiceOn()) {
            showEnableLocationDialog();
        }
    }
    /**
     * Returns true if either GPS or network location is on, so the warning dialog appears only
     * when both are off.
     */
    public boolean isLocationServiceOn(){
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps_enabled || network_enabled;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hides the notification views again on each resume, not only when the view is first
        // created.
        if(MainActivity.alert != null && MainActivity.notifCount != null) {
            MainActivity.alert.setVisibility(View.GONE);
            MainActivity.notifCount.setVisibility(View.GONE);
        }
    }
    public void checkCameraPermission(){
        // Below API 23 permissions are granted at install time, so the scanner opens without a
        // runtime check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                // Uses the fragment's own requestPermissions so the answer comes back to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CAMERA);
            }else{
                launchBarcodeScanner();
            }
        }else{
            launchBarcodeScanner();
        }
    }



    private void launchBarcodeScanner(){
        tutorialPrefs = getActivity().getSharedPreferences("Show Tutorial", Context.MODE_PRIVATE);
        boolean showDialog = tutorialPrefs.getBoolean("ShowTutorialConcierge",true);
        PackageManager pm = getActivity().getPackageManager();
        //    Check camera availability

        SpannableString heading = new SpannableString(getResources().getString(R.string.app_name));
        heading.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, heading.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString error = new SpannableString("This feature is not available on your device.");
        error.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, error.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final GenericDialogFragment cameraError = GenericDialogFragment.newInstance(heading.toString(), error.toString());
        final Intent intent = new Intent (getActivity(), BarcodeScannerActivity.class);


        // Needs both the camera system feature and at least one camera; otherwise it shows the
        // "not available" dialog instead of starting the scanner.
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && Camera.getNumberOfCameras()>0) {
            startActivity(intent);
        } else {
            cameraError.show(getFragmentManager(), "concierge");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted; it is ignored, so nothing
        // happens.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0) {

                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    launchBarcodeScanner();
                } else {
                    // After a denial, a false rationale flag means the user chose not to be asked
                    // again, so only the app settings screen can grant the permission. Otherwise a
                    // toast asks the user to allow it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
                    } else {
                        Toast.makeText(getActivity(), "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
                    }
                }

        }
    }


}
