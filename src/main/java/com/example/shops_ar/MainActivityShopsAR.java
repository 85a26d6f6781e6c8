/*
 * Runs the shop-finder landing screen: a bundled HTML page in a WebView, links to web pages and
 * the tutorial, and a button that opens the shop category list for the user's location. Each
 * resume clears the sort preferences and starts AsyncLocalSearch. On a background thread, the task
 * calls retrievePOIs, which downloads and parses an XML list of nearby shops into static lists and
 * the categoryOption array. Its onPostExecute dismisses the progress dialog and, only when
 * clickedButton was set by the location button, opens CategoryList or shows a no-shops toast.
 * State lives in static fields so the static task and parser can reach it, and location listeners
 * store each fix here and in MainActivity.
 */
package com.example.shops_ar;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.example.eservices.WebviewActivity;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.mobilehdb.dialogs.ConnectionDialogFragment;
import com.example.shops.CategoryList;
import com.example.shops.TutorialActivity;
import com.example.shops.adapter.ShopsCategoryAdapter;
import com.example.shops.model.ShopsCategory;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Besides implementing LocationListener itself, the fragment creates a separate MyLocationListener
 * in initGPSQuery; both handle a fix the same way.
 */
public class MainActivityShopsAR extends Fragment implements LocationListener {
    private static String TAG = "MainActivityShopsAR";
    /**
     * Maps a category code to its display name. It is opened in onActivityCreated and read by
     * retrievePOIs when it builds categoryOption.
     */
    static SharedPreferences shopsCategoryPref;
    /**
     * Entry being built for the current SHOP element; replaced at each SHOP start tag and again
     * for each category code.
     */
    static ShopsCategory shopsCategory = new ShopsCategory();
    /**
     * Block-level record for the current SHOP element; it gets only the fields whose tags appear
     * inside that element.
     */
    static ShopsCategory uniqueBlockShops = new ShopsCategory();
    /**
     * Every category code seen in the last search, without duplicates.
     */
    static HashSet<String> uniqueCategory = new HashSet<>();
    /**
     * One entry per shop and category pair from the last search; doInBackground returns this same
     * list object.
     */
    public static ArrayList<ShopsCategory> shopsCategoryArrayList;
    /**
     * uniqueBlockArrayList gets exactly one entry per SHOP element, whether or not the shop lists
     * any categories.
     */
    public static ArrayList<ShopsCategory> uniqueBlockArrayList, filteredShopsCategoryArrayList;
    /**
     * Display name to category code, in insertion order, starting with "All" mapped to an empty
     * code.
     */
    public static LinkedHashMap<String, String> categoryMap;
    /**
     * "All" followed by one display name per code in MainCatAllBlk. It is null before any search
     * has parsed that tag, and after a failed search. The click handler and onPostExecute branch
     * on it.
     */
    public static String[] categoryOption;
    public ShopsCategoryAdapter adapter;
    public static Location userSelectedLocation;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Holds the same entries, in the same order, as shopsCategoryArrayList.
     */
    public static ArrayList<ShopsCategory> shopsCategoryList = null;
    /**
     * True from onViewCreated until onDestroy.
     */
    public static boolean isShopAr = false;
    WebView mWebview;
    LocationManager lm;
    public static boolean executeAsync = false;
    /**
     * Copy of categoryOption in the same order, cleared and refilled after each successful parse.
     */
    static ArrayList<String> sortedCategory = new ArrayList<>();
    public static String selectedCategory = "";
    /**
     * Set by the location button when no categories are loaded yet, so the next search completion
     * opens CategoryList. onPostExecute resets it, which makes it act only once.
     */
    public static boolean clickedButton = false;
    /**
     * While true, onResume starts no search.
     */
    public static boolean backPressed = false;
    /**
     * Shared by showLoading and AsyncLocalSearch.onPreExecute, so dismissLoading closes whichever
     * dialog was shown last.
     */
    private static ProgressDialog progress;
    /**
     * Static so the static AsyncLocalSearch can get a Context for dialogs, toasts and starting
     * CategoryList.
     */
    static View rootView;
    SharedPreferences tutorialPrefs, settingsPref;
    Bundle params;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set in initGPSQuery; onPause and both onLocationChanged methods unregister it from lm.
     */
    LocationListener locationListener;


    /**
     * Inflates the layout and logs a "screenView" analytics event tagged with the environment and
     * container id from CommonData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the static field before onViewCreated or the search task reads it.
        rootView = inflater.inflate(R.layout.ar_landing_page,
                container, false);
        params = new Bundle();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle customEventBundle = new Bundle();
        customEventBundle.putString("screenName", "Where2Shop");
        customEventBundle.putString("environment",CommonData.site_environment);
        customEventBundle.putString("gtm_container_id_version",CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", customEventBundle);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        isShopAr = true;

        mWebview = rootView.findViewById(R.id.mainWebview);


        // Loads the entry page bundled in the app's assets, not a network page.
        mWebview.loadUrl("file:///android_asset/shops_entrypage.html");


        Button searchCriteria = rootView.findViewById(R.id.searchCriteria);
        // Logs an "OnTap" analytics event, then opens WebviewActivity with a fixed title and the
        // URL from the shops_in_other_location string.
        searchCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                params = new Bundle();
                params.putString("navigation",
                        "Shops in other Acme Towns");
                params.putString("environment",CommonData.site_environment);
                params.putString("gtm_container_id_version",CommonData.GTM_ID);
                params.putString("event_category", "Mobile@Acme");
                params.putString("event_label",
                        "Where2Shop - Shops in other Acme Towns");
                params.putString("event_action", "Tap");
                params.putString("screen_name", "Where2Shop");
                mFirebaseAnalytics.logEvent("OnTap", params);

                String url = getString(R.string.shops_in_other_location);
                Intent i = new Intent(getActivity(), WebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "SHOPS in Other Locations");
                bundle.putString("url", url);
                i.putExtras(bundle);
                startActivity(i);
            }
        });


        Button currentLocation = rootView.findViewById(R.id.currentLocation);
        // Checks run in order: location services first, then device hardware, then whether
        // categories are loaded. If location is off, the enable dialog shows. If any required
        // feature is missing, the not-available dialog shows. If categoryOption has entries, the
        // chosen activity starts. If categoryOption is null, the search is rerun.
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
                title.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, title.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString msg = new SpannableString("This feature is not available on your device.");
                msg.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, msg.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                GenericDialogFragment notAvailableDialog = GenericDialogFragment
                        .newInstance(title.toString(), msg.toString());

                tutorialPrefs = getActivity().getSharedPreferences("Show Tutorial",
                        Context.MODE_PRIVATE);
                // When the flag has never been stored it defaults to true, so TutorialActivity
                // opens instead of CategoryList.
                boolean showShopTutorial = tutorialPrefs.getBoolean("ShowShopTutorial", true);

                // Set only right before the onResume calls below so that the search they start
                // opens CategoryList once it finishes.

                Intent intent;
                PackageManager packageManager = getActivity().getPackageManager();
                if (showShopTutorial) {
                    intent = new Intent(getActivity(), TutorialActivity.class);
                } else {
                    intent = new Intent(getActivity(), CategoryList.class);
                }

                if (isLocationServiceOn()) {

                    // Build.VERSION.SDK is a string, so it is parsed. This branch differs from the
                    // older one only in accepting any camera (FEATURE_CAMERA_ANY) instead of
                    // FEATURE_CAMERA.
                    if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
                        // Check if device has camera, compass, accelerometer and GPS.
                        if (packageManager
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
                                (Camera.getNumberOfCameras() > 0) &&
                                packageManager
                                        .hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) &&
                                packageManager
                                        .hasSystemFeature
                                                (PackageManager.FEATURE_SENSOR_ACCELEROMETER) &&
                                packageManager
                                        .hasSystemFeature(PackageManager.FEATURE_LOCATION)) {

                            // A non-null but empty categoryOption makes the tap do nothing: no
                            // activity, dialog or toast.
                            if (categoryOption != null) {
                                if (categoryOption.length > 0) {
                                    startActivity(intent);
                                }
                            } else {
                                // Runs the resume steps again: sort preferences are cleared and,
                                // unless backPressed is set, a new AsyncLocalSearch starts.
                                // Because clickedButton is now true, its completion opens
                                // CategoryList or shows the no-shops toast.
                                clickedButton = true;
                                onResume();
                            }
                        } else {
                            // Shown with the tag "shops" when the device lacks a camera, compass,
                            // accelerometer or location feature.
                            notAvailableDialog.show(getFragmentManager(), "shops");
                        }
                    } else {
                        // Same checks for releases before Lollipop, using FEATURE_CAMERA.
                        if (packageManager
                                .hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                                (Camera.getNumberOfCameras() > 0) &&
                                packageManager
                                        .hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) &&
                                packageManager
                                        .hasSystemFeature
                                                (PackageManager.FEATURE_SENSOR_ACCELEROMETER) &&
                                packageManager
                                        .hasSystemFeature(PackageManager.FEATURE_LOCATION)) {

                            if (categoryOption != null) {
                                if (categoryOption.length > 0) {
                                    startActivity(intent);
                                }
                            } else {
                                // Same retry path as in the Lollipop branch.
                                clickedButton = true;
                                onResume();
                            }
                        } else {
                            notAvailableDialog.show(getFragmentManager(), "shops");
                        }
                    }
                } else {
                    // Reached when neither the GPS nor the network provider is enabled.
                    showEnableLocationDialog();
                }
            }
        });

        // Link text is set as a span in the Cabin-Regular font; tapping it opens the terms page in
        // WebviewActivity.
        TextView termsCondition = rootView.findViewById(R.id.termsCondition);
        SpannableString text = new SpannableString("Terms & Conditions");
        text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsCondition.setText(text);
        termsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = getString(R.string.shops_terms_and_conditions);
                // Passes an empty title, subtitle and serviceId and eservice false along with the
                // terms URL.
                Intent i = new Intent(getActivity().getApplication(), WebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "");
                bundle.putString("url", url);
                bundle.putString("subtitle", "");
                bundle.putBoolean("eservice", false);
                bundle.putString("serviceId", "");
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        // Always opens TutorialActivity, whatever the stored ShowShopTutorial flag says.
        TextView tutorialButton = rootView.findViewById(R.id.tutorialButton);
        text = new SpannableString("Tutorial");
        text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tutorialButton.setText(text);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent tutorialIntent = new Intent(getActivity(), TutorialActivity.class);
                startActivity(tutorialIntent);

            }
        });


    }

    /**
     * Opens the category-name preferences that retrievePOIs reads; this runs before onResume in
     * the fragment lifecycle, so the field is set before the first search. It also empties
     * SORT_PREFERENCES.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        shopsCategoryPref = getActivity()
                .getSharedPreferences(getResources().getString(R.string.shops_category),
                        Context.MODE_PRIVATE);

        settingsPref = getActivity()
                .getSharedPreferences("SORT_PREFERENCES",
                        Context.MODE_PRIVATE);
        Map<String, ?> settingMap = settingsPref.getAll();
        settingMap.clear();
        Map<String, ?> shopsMap = shopsCategoryPref.getAll();
        shopsMap.clear();
        // The editor's clear empties the whole SORT_PREFERENCES file, and commit writes it
        // synchronously before the method returns.
        SharedPreferences.Editor editor = settingsPref.edit();
        editor.remove("shop_category_preference");
        editor.clear();
        editor.commit();

    }

    /**
     * Shows ConnectionDialogFragment with the tag "LocateDialog".
     */
    public void showEnableLocationDialog() {

        ConnectionDialogFragment dialog = new ConnectionDialogFragment();
        dialog.show(getFragmentManager(), "LocateDialog");
    }

    /**
     * Returns true when at least one of the GPS or network providers is enabled. It does not check
     * permission or whether a fix exists.
     */
    public boolean isLocationServiceOn() {

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps_enabled || networkProvider_enabled)
            return true;
        else
            return false;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Runs on each resume and also when the location button calls it directly. Both paths reset
     * sort preferences and start a new search unless backPressed is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        settingsPref = getActivity()
                .getSharedPreferences("SORT_PREFERENCES",
                        Context.MODE_PRIVATE);
        Map<String, ?> settingMap = settingsPref.getAll();
        settingMap.clear();
        // shopsCategoryPref comes from onActivityCreated.
        Map<String, ?> shopsMap = shopsCategoryPref.getAll();
        shopsMap.clear();
        SharedPreferences.Editor editor = settingsPref.edit();
        editor.remove("shop_category_preference");
        editor.clear();
        editor.commit();


        try {
            // The search is skipped while backPressed is set. A failure to start it shows the
            // no-shops toast instead.
            if (!backPressed) {
                try {
                    // The "" argument is ignored; doInBackground reads its input from static
                    // state.
                    new AsyncLocalSearch().execute("");
                } catch (Exception ex) {
                    ex.getMessage();
                    Toast.makeText(getActivity(), "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // If the first attempt throws outside the inner catch, one more search is started,
            // with the toast shown through rootView's context.
            try {
                new AsyncLocalSearch().execute("");
            } catch (Exception ex) {
                ex.getMessage();
                Toast.makeText(rootView.getContext(), "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stops location updates when leaving the screen, but only if initGPSQuery has registered a
     * listener.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (lm != null && locationListener != null)
            lm.removeUpdates(locationListener);
    }

    /**
     * Shows an indeterminate, non-cancelable progress dialog. Its cancel listener takes
     * loadLocationThread out of the field before interrupting it, so the thread is interrupted
     * only once.
     */
    public void showLoading() {

        SpannableString msg = new SpannableString("Please wait while we load the information.");
        msg.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, msg.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progress = ProgressDialog
                .show(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog),
                        "",
                        msg, true, false, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try {
                                    if (loadLocationThread != null) {
                                        Thread t = loadLocationThread;
                                        loadLocationThread = null;
                                        t.interrupt();
                                    }
                                } catch (Exception ex) {
                                    LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
                                }
                            }
                        });
    }

    /**
     * Thread the progress dialogs' cancel listeners interrupt. It is static so both the fragment
     * and the static task can reach it.
     */
    static Thread loadLocationThread;

    /**
     * Does nothing when no dialog has been shown. progress keeps the last dialog after dismissal.
     */
    public static void dismissLoading() {
        if (progress != null)
            progress.dismiss();
    }

    /**
     * On Android M and later, without fine-location permission it only requests it with code 34
     * and registers nothing. Otherwise, and always on older releases, it registers
     * MyLocationListener with the best enabled provider. Power and accuracy requirements are not
     * set, and time and distance are zero so the first fix is delivered as soon as possible.
     */
    public void initGPSQuery() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck;


            permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);


            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSIONS_REQUEST_CODE);


            } else {


                lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
                criteria.setAccuracy(Criteria.NO_REQUIREMENT);
                // The best enabled provider decides whether to register, and updates are
                // requested from that provider.
                String provider = lm.getBestProvider(criteria, true);
                locationListener = new MyLocationListener();
                // getBestProvider with enabledOnly true returns null when no provider is enabled;
                // then no updates are requested.
                if (provider != null)
                    lm.requestLocationUpdates(provider, 0, 0, locationListener);


            }
        } else {


            // Before M, location permission is granted at install time, so registration happens
            // directly.
            lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            criteria.setAccuracy(Criteria.NO_REQUIREMENT);
            String provider = lm.getBestProvider(criteria, true);
            locationListener = new MyLocationListener();
            if (provider != null)
                lm.requestLocationUpdates(provider, 0, 0, locationListener);


        }


    }


    /**
     * Static nested task, so it holds no reference to the fragment and reaches the UI only through
     * rootView. onPreExecute and onPostExecute run on the main thread; doInBackground does the
     * network fetch and parse off it.
     */
    public static class AsyncLocalSearch extends AsyncTask<String, Void, ArrayList<ShopsCategory>> {

        @Override
        protected ArrayList<ShopsCategory> doInBackground(String... params) {

            retrievePOIs();

            return shopsCategoryArrayList;
        }

        @Override
        protected void onPreExecute() {
            SpannableString msg = new SpannableString("Please wait while we load the information.");
            msg.setSpan(new TypeFace(rootView.getContext(), "fonts/Cabin-Regular.ttf"), 0, msg.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Dismisses any earlier dialog first so only one progress dialog is on screen.
            dismissLoading();
            // Not cancelable, so the dialog stays until dismissLoading runs in onPostExecute or the
            // next search starts.
            progress = ProgressDialog
                    .show(new ContextThemeWrapper(rootView.getContext(), R.style.Theme_AppCompat_Light_Dialog),
                            "",
                            msg, true, false, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    try {
                                        if (loadLocationThread != null) {
                                            Thread t = loadLocationThread;
                                            loadLocationThread = null;
                                            t.interrupt();
                                        }
                                    } catch (Exception ex) {
                                        LogUtils.error(getClass().getSimpleName(), "Exception : ", ex);
                                    }
                                }
                            });
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<ShopsCategory> shopsCategories) {
            super.onPostExecute(shopsCategories);
            dismissLoading();

            // Searches started by a plain resume only refresh the static state. Only a search the
            // location button asked for opens CategoryList or shows the toast.
            if (clickedButton) {
                clickedButton = false;

                if (categoryOption != null) {
                    if (categoryOption.length <= 0) {
                        Toast.makeText(rootView.getContext(), "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(rootView.getContext(), CategoryList.class);

                        // Started from the view's context, because this static task has no
                        // fragment to call startActivity on.
                        rootView.getContext().startActivity(intent);
                    }

                } else {
                    Toast.makeText(rootView.getContext(), "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Stores the first non-null fix in this class and in MainActivity, then unregisters itself, so
     * only one fix is taken per registration.
     */
    private class MyLocationListener implements LocationListener {


        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                if (loc != null) {

                    userSelectedLocation = loc;
                    // retrievePOIs builds its request from MainActivity.userSelectedLocation, so
                    // this assignment is what the next search uses.
                    MainActivity.userSelectedLocation = loc;
                    MainActivity.currentLocation = loc;
                    lm.removeUpdates(locationListener);

                }

            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Runs on the task's background thread. It walks the pull parser's events, keeps the latest
     * TEXT content in text, and applies it when the matching end tag arrives. At each SHOP end tag
     * it emits one entry per listed category code. For example, BlkNum "12", Street "X St" and
     * UniqueMainCategory "A,B" give two entries titled "BLOCK 12 X St", with codes A and B, plus
     * one block record.
     */
    public static void retrievePOIs() {

        InputStream is = null;
        try {
            // The result lists are replaced on each call. categoryOption keeps its previous value
            // until a MainCatAllBlk start tag is read or the search fails.
            shopsCategoryArrayList = new ArrayList<>();
            uniqueBlockArrayList = new ArrayList<>();
            uniqueCategory = new HashSet<>();
            shopsCategoryList = new ArrayList<>();
            // These values carry over between SHOP elements. A shop that lacks a tag gives its
            // entries the previous shop's value, while its block record leaves that field unset.
            double latitude = 0, longitude = 0;
            String blkName = "", streetName = "", text = "", postalCode = "", bldgNum = "";
            XmlPullParser parser;
            String[] subCategory = null;

            // Passes the longitude as coordX and the latitude as coordY. A null
            // MainActivity.userSelectedLocation throws here and ends in the catch.
            String uri = "https://services2.shops.example/webapp/AA16Wheretoshop/AA16AWGetNearbyCommercialShops?systemID=AA16&programID=RMS&coordX=" + MainActivity.userSelectedLocation.getLongitude() + "&coordY=" + MainActivity.userSelectedLocation.getLatitude() + "&radius=200";

            is = NewFunctionXML.loadXmlFromNetwork(uri);
            parser = NewFunctionXML.parse(is);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events; it is only dereferenced in the START_TAG and
                // END_TAG branches.
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("SHOP")) {
                            shopsCategory = new ShopsCategory();
                            uniqueBlockShops = new ShopsCategory();
                            subCategory = null;

                        } else if (tagName.equalsIgnoreCase("MainCatAllBlk")) {
                            categoryOption = null;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("Latitude")) {
                            // parseDouble throws on empty or non-numeric text, which abandons the
                            // whole parse and leaves categoryOption null.
                            latitude = Double.parseDouble(text);
                            uniqueBlockShops.setLatitude(latitude);
                        } else if (tagName.equalsIgnoreCase("Longtitude")) {
                            longitude = Double.parseDouble(text);
                            uniqueBlockShops.setLongitude(longitude);
                        } else if (tagName.equalsIgnoreCase("BlkNum")) {
                            blkName = text;
                            uniqueBlockShops.setBlkNum(blkName);
                        } else if (tagName.equalsIgnoreCase("Street")) {
                            streetName = text;
                            uniqueBlockShops.setStreet(streetName);
                        } else if (tagName.equalsIgnoreCase("PostalCode")) {
                            postalCode = text;
                            uniqueBlockShops.setPostalCode(postalCode);
                        } else if (tagName.equalsIgnoreCase("BldgGlNum")) {
                            bldgNum = text;
                            uniqueBlockShops.setBldgNum(bldgNum);
                        } else if (tagName.equalsIgnoreCase("UniqueMainCategory")) {
                            // Empty text leaves subCategory null, as reset at the SHOP start tag,
                            // so the shop adds a block record but no category entries.
                            if (!text.equalsIgnoreCase("")) {
                                subCategory = text.split(",");
                            }
                        } else if (tagName.equalsIgnoreCase("SHOP")) {
                            String blockTitle = "BLOCK " + blkName + " " + streetName;
                            uniqueBlockArrayList.add(uniqueBlockShops);
                            if (subCategory != null) {
                                for (int i = 0; i < subCategory.length; i++) {
                                    shopsCategory = new ShopsCategory();
                                    shopsCategory.setLatitude(latitude);
                                    shopsCategory.setLongitude(longitude);
                                    shopsCategory.setBlkNum(blkName);
                                    shopsCategory.setStreet(streetName);
                                    shopsCategory.setPostalCode(postalCode);
                                    shopsCategory.setBldgNum(bldgNum);
                                    shopsCategory.setCategoryCode(subCategory[i]);
                                    shopsCategory.setShopTitle(blockTitle);
                                    uniqueCategory.add(subCategory[i]);
                                    shopsCategoryList.add(shopsCategory);
                                    shopsCategoryArrayList.add(shopsCategory);
                                }
                            }


                        } else if (tagName.equalsIgnoreCase("MainCatAllBlk")) {
                            // Text "C1,C2" gives categoryOption {"All", name(C1), name(C2)} and
                            // categoryMap All→"", name(C1)→C1, name(C2)→C2. A code with no stored
                            // name shows as "". Two such codes share the map key "", and the later
                            // code replaces the earlier value.
                            String[] categoryList = text.split(",");
                            categoryOption = new String[categoryList.length + 1];
                            categoryMap = new LinkedHashMap<>();
                            categoryOption[0] = "All";
                            categoryMap.put("All", "");
                            for (int i = 0; i < categoryList.length; i++) {
                                categoryOption[i + 1] = shopsCategoryPref
                                        .getString(categoryList[i], "");
                                categoryMap.put(categoryOption[i + 1], categoryList[i]);
                            }
                        }

                        // An element without text must not reuse the previous element's text
                        text = "";
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

            // Throws when no MainCatAllBlk was ever parsed, because categoryOption is then still
            // null; the catch logs this. sortedCategory is cleared and refilled on every call.
            sortedCategory.clear();
            for (String category : categoryOption) {
                sortedCategory.add(category);
            }

        } catch (Exception e) {
            // Any failure sets categoryOption to null, so a later button tap reruns the search and
            // onPostExecute shows the no-shops toast. The lists keep whatever was added before the
            // failure.
            LogUtils.error(TAG, "Exception : ", e);
            categoryOption = null;
        } finally {
            // The stream is closed on both success and failure; an error while closing is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }

    }

    /**
     * Handles a fix the same way as MyLocationListener. It relies on lm having been set by
     * initGPSQuery, and it unregisters locationListener rather than this fragment.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            userSelectedLocation = location;
            MainActivity.userSelectedLocation = location;
            MainActivity.currentLocation = location;
            lm.removeUpdates(locationListener);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Clears the flag that onViewCreated set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        isShopAr = false;
    }
}
