/*
 * Entry screen for the concierge feature, hosted as a fragment. onCreateView logs a screenView
 * analytics event with the screen name and environment values; onViewCreated loads a bundled HTML
 * page, warns when location services are off and wires three links. The continue button first
 * makes sure the camera permission is granted, asking at runtime on Android 6.0 and later and
 * resuming in onRequestPermissionsResult. It then opens either the tutorial or the camera screen,
 * based on a saved preference, but only when the device has a camera; otherwise it shows a
 * not-available dialog.
 */
package com.example.mobile_concierge;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.example.eservices.WebviewActivity;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobilehdb.dialogs.ConnectionDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

public class MainActivityConcierge extends Fragment {

    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;
    WebView mWebview;
    SharedPreferences tutorialPrefs;
    View rootView;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * camera request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CAMERA = 35;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Kept in a field because onViewCreated looks up its views from rootView and not from its
        // own view argument.
        rootView = inflater.inflate(R.layout.concierge_main, container, false);

        params = new Bundle();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        params.putString("screenName", "Mobile Concierge");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        // Sends the screen name, the site environment and the container id as parameters of one
        // screenView event.
        mFirebaseAnalytics.logEvent("screenView", params);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        mWebview = (WebView) rootView.findViewById(R.id.mainWebview);

        //load the html
        mWebview.loadUrl("file:///android_asset/concierge_mainpage.html");


        // Only shows a dialog when both providers are off; the rest of the screen is set up either
        // way.
        checkForLocationServices();

        Button continueBtn = (Button) rootView.findViewById(R.id.continueBtn);

        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every path to the tutorial or scanner goes through the permission check first.
                checkCameraPermission();

            }
        });

        TextView termsLink = (TextView) rootView.findViewById(R.id.termsCondition);
        SpannableString s2 = new SpannableString("Terms & Conditions");
        s2.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsLink.setText(s2);

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.concierge_terms_and_conditions);

                // WebviewActivity gets the terms URL with an empty title and subtitle, eservice
                // false and an empty serviceId.
                Intent localIntent = new Intent(getActivity().getApplication(), WebviewActivity.class);
                Bundle localBundle = new Bundle();
                localBundle.putString("title", "");
                localBundle.putString("url", url);
                localBundle.putString("subtitle", "");
                localBundle.putBoolean("eservice", false);
                localBundle.putString("serviceId", "");
                localIntent.putExtras(localBundle);
                startActivity(localIntent);
            }
        });

        TextView tutorialLink = (TextView) rootView.findViewById(R.id.tutorial);
        SpannableString s = new SpannableString("Tutorial");
        s.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tutorialLink.setText(s);

        tutorialLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tutorial directly, without the camera permission or camera-hardware
                // checks that continue applies.
                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                startActivity(intent);
            }
        });
    }

    public void showEnableLocationDialog() {
        ConnectionDialogFragment newFragment = new ConnectionDialogFragment();
        newFragment.show(getFragmentManager(), "LocateDialog");
    }

	public void checkForLocationServices() {
		if (!isLocationServiceOn()) {
			showEnableLocationDialog();
		}

	}

	public boolean isLocationServiceOn() {
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		// Either provider is enough: for example, GPS off with network location on gives true and
		// no dialog.
		return (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    public void checkCameraPermission() {
        // Below Android 6.0 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Requested through the fragment, so the answer comes to this fragment's
                // onRequestPermissionsResult rather than going straight on.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CAMERA);
            }else{
                openTutorialOrScanner();
            }
        }else {
            openTutorialOrScanner();
        }
    }

    private void openTutorialOrScanner() {
        // When ShowTutorialConcierge has never been written, the default true sends the user to
        // the tutorial first.
        tutorialPrefs = getActivity().getSharedPreferences("Show Tutorial", Context.MODE_PRIVATE);

        boolean showTutorialFirst = tutorialPrefs.getBoolean("ShowTutorialConcierge", true);
        PackageManager pm = getActivity().getPackageManager();

        SpannableString s = new SpannableString(getResources().getString(R.string.app_name));
        s.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString s2 = new SpannableString("This feature is not available on your device.");
        s2.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, s2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Built on every call, although it is shown only when the device has no camera.
        GenericDialogFragment noCameraDialog = GenericDialogFragment.newInstance(s.toString(), s2.toString());


        Intent intent = null;

        if (showTutorialFirst) {
            //show tutorial
            intent = new Intent(getActivity(), TutorialActivity.class);
        } else {
            //skip tutorial
            intent = new Intent(getActivity(), CameraTestActivity.class);
        }

        //check if the device's camera's features. if it does, proceed. else, show a dialog pop up
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && Camera.getNumberOfCameras() > 0) {

            // Needs both the camera feature flag and at least one camera; a device that reports
            // the feature but 0 cameras gets the dialog.
            startActivity(intent);

        } else {

            // Shown with the tag concierge in place of starting either activity.
            noCameraDialog.show(getFragmentManager(), "concierge");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes fall through without action.
        switch (requestCode) {
            case REQUEST_PERMISSIONS_REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0) {
                    break;
                }
                // Only one permission was requested, so the first result decides.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openTutorialOrScanner();
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    // If the user denies with 'never ask again', redirect
                    // to settings so the permission can be allowed manually
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);
                } else {
                    //Permission Denied
                    Toast.makeText(getActivity(), "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
                }
                // Ends the camera case after granting, opening settings or showing the toast.
                break;
        }
    }

}
