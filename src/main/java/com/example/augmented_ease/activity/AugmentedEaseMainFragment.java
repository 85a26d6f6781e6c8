/*
 * Shows the landing screen of an augmented-reality feature as a horizontally paged list, and puts
 * a Continue button behind a device-support check and the camera permission. On a first creation
 * an AsyncTask fetches a JSON configuration over HTTP on a worker thread, falling back to a JSON
 * asset bundled with the app. The parsed result fills public static link and video-ID fields and
 * three static model lists, and onPostExecute then builds the adapter from the landing list on the
 * main thread. After a rotation the three lists are read back from the saved state instead and no
 * load runs.
 */
package com.example.augmented_ease.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented.ARUtility;
import com.example.augmented.model.ARLayoutModel;
import com.example.augmented_ease.adapter.EaseARTutorialAdapter;
import com.example.augmented_ease.model.EaseModel;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AugmentedEaseMainFragment extends Fragment {

    View rootView;
    FirebaseAnalytics mFirebaseAnalytics;
    Bundle params;

    /**
     * Public static, so values written by one load stay after this fragment is gone. Each parse
     * assigns these fields in order, so a parse that fails part-way leaves the fields it already
     * reached changed.
     */
    public static String termsOfUseUrl = "";
    public static String feedbackLink = "";
    /**
     * The three lists feed the adapter and the saved state. The loaders only append to them, so
     * whatever code replaces these references decides whether older entries survive.
     */
    public static ArrayList<ARLayoutModel> landingModels = new ArrayList<>();
    public static ArrayList<EaseModel> grabEaseModels = new ArrayList<>();
    public static ArrayList<EaseModel> rampEaseModels = new ArrayList<>();

    public static String youtubeVideoID1 = "";
    public static String youtubeVideoID2 = "";

    /**
     * Filled from VisualGuideURL and one aboutEASE key per language. JSONObject.getString throws
     * when a key is absent, so one missing language key sends the whole load to its fallback.
     */
    public static String visualGuide = "";
    public static String visualGuideVideoIdEnglish = "";
    public static String visualGuideVideoIdMandarin = "";
    public static String visualGuideVideoIdMalay = "";
    public static String visualGuideVideoIdTamil = "";
    public static String visualGuideVideoIdCantonese = "";
    public static String visualGuideVideoIdHainan = "";
    public static String visualGuideVideoIdHakka = "";
    public static String visualGuideVideoIdHokkien = "";
    public static String visualGuideVideoIdTeochew = "";

    public static String learnMoreUrl = "";
    public static String baseUrl = "";

    IndefinitePagerIndicator indefinitePagerIndicator;
    RecyclerView recyclerView;
    EaseARTutorialAdapter arTutorialAdapter;
    /**
     * Set only when a fresh load starts; it stays null after a rotation restore, so onDestroyView
     * then has nothing to cancel.
     */
    private AsyncReadJsonFile loadTask;

    /**
     * Only tags the camera request; onRequestPermissionsResult ignores results that carry any
     * other request code.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CAMERA = 35;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.ar_ease_landing_page, container, false);

        //Firebase Analytics Implementation
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        params = new Bundle();
        params.putString("screenName", "Augmented Reality for EASE - Introduction");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        // A screen view is logged on every onCreateView, so a rotation logs it again.
        mFirebaseAnalytics.logEvent("screenView", params);

        TextView titleText = (TextView) rootView.findViewById(R.id.name);
        titleText.setText("Augmented Reality for EASE");

        TextView backButton = (TextView) rootView.findViewById(R.id.backButton);
        backButton.setVisibility(View.GONE);

        // The shared badge views are hidden only when both are set; if either is null, neither is
        // touched.
        if(MainActivity.alert != null && MainActivity.notifCount != null) {
            MainActivity.alert.setVisibility(View.GONE);
            MainActivity.notifCount.setVisibility(View.GONE);
        }

        // The server loader only adds to these shared static lists, so they are replaced here.
        // Without this, a new load would append to items left by an earlier instance. On rotation,
        // onViewCreated replaces them again with the saved copies.
        landingModels = new ArrayList<>();
        grabEaseModels = new ArrayList<>();
        rampEaseModels = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button continueBtn = (Button) rootView.findViewById(R.id.continueBtn);
        continueBtn.setContentDescription("Continue");
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the support check returns false, only a dialog with the app name and the
                // device_not_supported text is shown and no permission is asked; otherwise the
                // flow goes on to checkCameraPermission.
                if (!ARUtility.checkIsSupportedDeviceOrFinish(getActivity())) {

                    // Titles and messages are trimmed, then a TypeFace span covering the full
                    // length applies the font to every character.
                    final SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name).trim());
                    customTitle.setSpan(new TypeFace(getActivity().getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, customTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    final SpannableString customMessage = new SpannableString(getResources().getString(R.string.device_not_supported).trim());
                    customMessage.setSpan(new TypeFace(getActivity().getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, customMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(
                                    getActivity(), R.style.Theme_AppCompat_Light_Dialog)
                                    .setIcon(null).setTitle(customTitle)
                                    .setMessage(customMessage)
                                    .setCancelable(true)
                                    .setPositiveButton(
                                            "OK", (dialog, id) -> {
                                                dialog.dismiss();
                                            })
                                    .create().show();
                        }
                    });

                } else {
                    //check for camera permission
                    checkCameraPermission();
                }

            }
        });


        recyclerView = (RecyclerView) rootView.findViewById(R.id.ar_home_screen_recycler);
        // The snap helper is attached once here, before any adapter exists; setUpAdapter later
        // sets only the adapter and layout manager, so the snapping still applies. Each fling
        // settles on a single page.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        // A null bundle means a fresh start, so the background load runs. Otherwise the lists
        // saved in onSaveInstanceState are read back under the same three keys.
        if(savedInstanceState == null) {
            loadTask = new AsyncReadJsonFile();
            loadTask.execute();
        }else{ //handling rotation
            rampEaseModels = (ArrayList<EaseModel>) savedInstanceState.getSerializable("rampEaseModels");
            grabEaseModels = (ArrayList<EaseModel>) savedInstanceState.getSerializable("grabEaseModels");
            landingModels = (ArrayList<ARLayoutModel>) savedInstanceState.getSerializable("landingModels");

            // The data is already present here, so the adapter is built at once instead of waiting
            // for a load.
            setUpAdapter();
        }


    }

    /**
     * Runs on the AsyncTask worker thread. A non-200 status, an empty body, a network failure or
     * any parse error all fall back to the bundled asset through readJsonFile. Both reach the
     * app's resources through the view's context, which a rotation does not take away.
     */
    private void readJsonFileFromServer() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("https://services.example/web/fi10/mobile/AR/EASE/AR_EASE.json");
            // Network failures throw here and land in the outer catch, which reads the bundled
            // asset instead.
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // The body stays empty unless the status is exactly 200. A 404, for example, leaves it
            // empty, and the else branch below reads the asset.
            String response = "";

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                response = EntityUtils.toString(httpResponse.getEntity());
            }

            try {
                if (!response.equalsIgnoreCase("")) {

                    JSONObject jsonObject = new JSONObject(response);
                    // getString returns either a string value or the nested object's text, so
                    // resultOfEASE parses here whether the server sends it as an object or as an
                    // encoded string.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("resultOfEASE"));

                    termsOfUseUrl = dataObject.getString("TermsOfUseURL");
                    feedbackLink = dataObject.getString("feedbackURL");
                    youtubeVideoID1 = dataObject.getString("AboutEASEVideoID");
                    youtubeVideoID2 = dataObject.getString("AboutAROfEASEVideoID");
                    visualGuide = dataObject.getString("VisualGuideURL");
                    visualGuideVideoIdEnglish = dataObject.getString("aboutEASEenglish");
                    visualGuideVideoIdMandarin = dataObject.getString("aboutEASEmandarin");
                    visualGuideVideoIdMalay = dataObject.getString("aboutEASEmalay");
                    visualGuideVideoIdTamil = dataObject.getString("aboutEASEtamil");
                    visualGuideVideoIdCantonese = dataObject.getString("aboutEASEcantonese");
                    visualGuideVideoIdHainan = dataObject.getString("aboutEASEhainan");
                    visualGuideVideoIdHakka = dataObject.getString("aboutEASEhakka");
                    visualGuideVideoIdHokkien = dataObject.getString("aboutEASEhokkien");
                    visualGuideVideoIdTeochew = dataObject.getString("aboutEASEteochew");
                    learnMoreUrl = dataObject.getString("LearnMoreURL");
                    baseUrl = dataObject.getString("baseURL");

                    // Each landing entry needs title, imgURL and caption; a missing key throws and
                    // the whole load falls back.
                    JSONArray landingScreenArray = dataObject.getJSONArray("EASElandingScreenDetails");

                    for(int i = 0; i < landingScreenArray.length(); i++) {

                        ARLayoutModel arLayoutModel = new ARLayoutModel();

                        JSONObject easeDetails = new JSONObject(landingScreenArray.getString(i));

                        String title = easeDetails.getString("title");
                        String imageUrl = easeDetails.getString("imgURL");
                        String caption = easeDetails.getString("caption");

                        arLayoutModel.setLayoutName(title);

                        // Resolves a drawable named by imgURL in this app's package. getIdentifier
                        // returns 0 when no drawable has that name, so the model then holds id 0
                        // next to the raw name.
                        int resId = rootView.getContext().getApplicationContext().getResources().getIdentifier(imageUrl, "drawable",
                                rootView.getContext().getApplicationContext().getPackageName());

                        arLayoutModel.setLayoutImage(imageUrl);
                        arLayoutModel.setLayoutImageId(resId);
                        arLayoutModel.setLayoutDescription(caption);

                        landingModels.add(arLayoutModel);
                    }

                    //GrabEase JSON
                    JSONArray grabEaseArray = dataObject.getJSONArray("grabBar");

                    // Every grabBar element must carry all five keys. The parsed models are
                    // appended to the shared list one at a time, so a failure at element j leaves
                    // j models behind.
                    for(int j = 0; j < grabEaseArray.length(); j++) {

                        EaseModel easeModel = new EaseModel();

                        JSONObject objectDetails = new JSONObject(grabEaseArray.getString(j));
                        String objectFilename = objectDetails.getString("modelNameAndroid");
                        String objectName = objectDetails.getString("title");
                        String objectDescription = objectDetails.getString("description");
                        String objectImage = objectDetails.getString("thumbIMGurl");
                        String objectFolderName = objectDetails.getString("folderName");

                        easeModel.setObjectFilename(objectFilename);
                        easeModel.setObjectDescription(objectDescription);
                        easeModel.setObjectTitle(objectName);
                        easeModel.setObjectImageUrl(objectImage);
                        easeModel.setObjectFolderName(objectFolderName);

                        grabEaseModels.add(easeModel);
                    }


                    //Ramp JSON
                    JSONArray rampEaseArray = dataObject.getJSONArray("ramp");

                    // Same shape and key set as grabBar, appended to the ramp list.
                    for(int k = 0; k < rampEaseArray.length(); k++) {

                        EaseModel easeModel = new EaseModel();

                        JSONObject objectDetails = new JSONObject(rampEaseArray.getString(k));
                        String objectFilename = objectDetails.getString("modelNameAndroid");
                        String objectName = objectDetails.getString("title");
                        String objectDescription = objectDetails.getString("description");
                        String objectImage = objectDetails.getString("thumbIMGurl");
                        String objectFolderName = objectDetails.getString("folderName");

                        easeModel.setObjectFilename(objectFilename);
                        easeModel.setObjectDescription(objectDescription);
                        easeModel.setObjectTitle(objectName);
                        easeModel.setObjectImageUrl(objectImage);
                        easeModel.setObjectFolderName(objectFolderName);

                        rampEaseModels.add(easeModel);
                    }
                } else {
                    readJsonFile();
                }
            } catch (Exception e) {
                // Entries already appended before the failure are dropped, because readJsonFile
                // starts by replacing all three lists.
                readJsonFile();
                Log.e(getClass().getSimpleName(), "Exception : ", e);
            }
        } catch (Exception e1) {
            // Reached for failures outside JSON parsing, such as a connection error or a failure
            // while reading the response body.
            Log.e(getClass().getSimpleName(), "Exception : ", e1);
            readJsonFile();
        }
    }

    /**
     * Parses the bundled AR_EASE.json the same way as the server response. It first replaces the
     * three lists so that any partial server result is discarded. IO and JSON failures show an
     * unavailable-service alert instead of throwing; other runtime exceptions leave the method.
     */
    private void readJsonFile() {
        try {
            landingModels = new ArrayList<>();
            grabEaseModels = new ArrayList<>();
            rampEaseModels = new ArrayList<>();
            InputStream is = rootView.getContext().getApplicationContext().getAssets().open("AR_EASE.json");

            // The buffer size comes from available(); the loop and the length check below reject a
            // stream that yields fewer bytes than that.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            int offset = 0;
            int bytesRead;
            // read may return fewer bytes than asked for. Example: with size 5000, reads of 4096
            // and then 904 bring offset to 5000 and end the loop; if read returns -1 at offset
            // 3000, the check below throws.
            while ((offset < buffer.length
                    && (bytesRead = is.read(buffer, offset, buffer.length - offset)) != -1)) {
                offset += bytesRead;
            }
            if (offset != buffer.length) {
                throw new IOException("file is unusually small");
            }
            is.close();

            try {
                String response = "";

                // The asset is decoded as UTF-8 before parsing.
                response = new String(buffer, StandardCharsets.UTF_8);

                if (!response.equalsIgnoreCase("")) {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = new JSONObject(jsonObject.getString("resultOfEASE"));

                    termsOfUseUrl = dataObject.getString("TermsOfUseURL");
                    feedbackLink = dataObject.getString("feedbackURL");
                    youtubeVideoID1 = dataObject.getString("AboutEASEVideoID");
                    youtubeVideoID2 = dataObject.getString("AboutAROfEASEVideoID");
                    visualGuide = dataObject.getString("VisualGuideURL");
                    visualGuideVideoIdEnglish = dataObject.getString("aboutEASEenglish");
                    visualGuideVideoIdMandarin = dataObject.getString("aboutEASEmandarin");
                    visualGuideVideoIdMalay = dataObject.getString("aboutEASEmalay");
                    visualGuideVideoIdTamil = dataObject.getString("aboutEASEtamil");
                    visualGuideVideoIdCantonese = dataObject.getString("aboutEASEcantonese");
                    visualGuideVideoIdHainan = dataObject.getString("aboutEASEhainan");
                    visualGuideVideoIdHakka = dataObject.getString("aboutEASEhakka");
                    visualGuideVideoIdHokkien = dataObject.getString("aboutEASEhokkien");
                    visualGuideVideoIdTeochew = dataObject.getString("aboutEASEteochew");
                    learnMoreUrl = dataObject.getString("LearnMoreURL");
                    baseUrl = dataObject.getString("baseURL");

                    // From here on the parsing matches the server path key for key, so a change to
                    // the JSON layout must be made in both places.
                    JSONArray landingScreenArray = dataObject.getJSONArray("EASElandingScreenDetails");

                    for(int i = 0; i < landingScreenArray.length(); i++) {

                        ARLayoutModel arLayoutModel = new ARLayoutModel();

                        JSONObject easeDetails = new JSONObject(landingScreenArray.getString(i));

                        String title = easeDetails.getString("title");
                        String imageUrl = easeDetails.getString("imgURL");
                        String caption = easeDetails.getString("caption");

                        arLayoutModel.setLayoutName(title);

                        int resId = rootView.getContext().getApplicationContext().getResources().getIdentifier(imageUrl, "drawable",
                                rootView.getContext().getApplicationContext().getPackageName());

                        arLayoutModel.setLayoutImage(imageUrl);
                        arLayoutModel.setLayoutImageId(resId);
                        arLayoutModel.setLayoutDescription(caption);

                        landingModels.add(arLayoutModel);
                    }

                    //GrabEase JSON
                    JSONArray grabEaseArray = dataObject.getJSONArray("grabBar");

                    for(int j = 0; j < grabEaseArray.length(); j++) {

                        EaseModel easeModel = new EaseModel();

                        JSONObject objectDetails = new JSONObject(grabEaseArray.getString(j));
                        String objectFilename = objectDetails.getString("modelNameAndroid");
                        String objectName = objectDetails.getString("title");
                        String objectDescription = objectDetails.getString("description");
                        String objectImage = objectDetails.getString("thumbIMGurl");
                        String objectFolderName = objectDetails.getString("folderName");


                        easeModel.setObjectFilename(objectFilename);
                        easeModel.setObjectDescription(objectDescription);
                        easeModel.setObjectTitle(objectName);
                        easeModel.setObjectImageUrl(objectImage);
                        easeModel.setObjectFolderName(objectFolderName);

                        grabEaseModels.add(easeModel);
                    }

                    //Ramp JSON
                    JSONArray rampEaseArray = dataObject.getJSONArray("ramp");

                    for(int k = 0; k < rampEaseArray.length(); k++) {

                        EaseModel easeModel = new EaseModel();

                        JSONObject objectDetails = new JSONObject(rampEaseArray.getString(k));
                        String objectFilename = objectDetails.getString("modelNameAndroid");
                        String objectName = objectDetails.getString("title");
                        String objectDescription = objectDetails.getString("description");
                        String objectImage = objectDetails.getString("thumbIMGurl");
                        String objectFolderName = objectDetails.getString("folderName");

                        easeModel.setObjectFilename(objectFilename);
                        easeModel.setObjectDescription(objectDescription);
                        easeModel.setObjectTitle(objectName);
                        easeModel.setObjectImageUrl(objectImage);
                        easeModel.setObjectFolderName(objectFolderName);

                        rampEaseModels.add(easeModel);
                    }
                } else {
                    readJsonFile();
                }
            } catch (JSONException e) {
                // A malformed asset ends the load with an alert. The lists keep whatever was
                // appended before the error, and the adapter is still built from them.
                showAlertMessage("This service is currently unavailable. Please try again later.");
            }
        }  catch (IOException e) {
            // Also reached when the asset cannot be opened or is shorter than available()
            // reported.
            showAlertMessage("This service is currently unavailable. Please try again later.");
        }
    }

    /**
     * Can be called from the worker thread. The spans are built where it is called and the dialog
     * is posted to the UI thread. It needs the fragment attached, because getResources and
     * getActivity are used directly.
     */
    private void showAlertMessage(String msg) {
        final SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name).trim());
        customTitle.setSpan(new TypeFace(getActivity().getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, customTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableString customMessage = new SpannableString(msg.trim());
        customMessage.setSpan(new TypeFace(getActivity().getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, customMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(
                        getActivity(), R.style.Theme_AppCompat_Light_Dialog)
                        .setIcon(null).setTitle(customTitle)
                        .setMessage(customMessage)
                        .setCancelable(true)
                        .setPositiveButton(
                                "OK", (dialog, id) -> {
                                    dialog.dismiss();
                                })
                        .create().show();
            }
        });
    }

    /**
     * Takes no input and returns nothing. Its result is the state left in the static fields, which
     * onPostExecute reads.
     */
    private class AsyncReadJsonFile extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(String... strings) {
            try {
                // readJsonFileFromServer catches its own failures, so this catch only sees
                // exceptions that escape those handlers, such as a runtime exception thrown from
                // readJsonFile. Those cause one more attempt on the asset.
                readJsonFileFromServer();
            }catch (Exception ex){
                readJsonFile();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once doInBackground returns, so the views can be touched
            // here.
            setUpAdapter();
        }
    }

    private void setUpAdapter() {
        // The adapter holds the list object that landingModels points to now; a later reassignment
        // of the static field does not reach this adapter.
        arTutorialAdapter = new EaseARTutorialAdapter(getActivity(), landingModels);

        recyclerView.setAdapter(arTutorialAdapter);

        // Horizontal and not reversed, so the first landing entry is the leftmost page.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.HORIZONTAL, false));

        indefinitePagerIndicator = (IndefinitePagerIndicator) rootView.
                findViewById(R.id.recyclerview_pager_indicator);
        // Attached after the adapter is set so the indicator can read the item count.
        indefinitePagerIndicator.attachToRecyclerView(recyclerView);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkCameraPermission() {
        // Before API 23 the camera permission is granted at install time, so the welcome screen
        // opens directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The fragment's requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult, where a grant opens the welcome screen.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CAMERA);
            }else{
                openWelcomeScreen();
            }
        }else{
            openWelcomeScreen();
        }
    }

    /**
     * Opens the welcome activity only when the package manager reports a camera feature and at
     * least one camera is present; otherwise the prepared message is shown through
     * showAlertMessage.
     */
    private void openWelcomeScreen() {
        PackageManager pm = getActivity().getPackageManager();

        final SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name));
        customTitle.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, customTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableString customMessage = new SpannableString("This feature is not available on your device.");
        customMessage.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, customMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        GenericDialogFragment.newInstance(customTitle.toString(), customMessage.toString());

        Intent intent = new Intent(getActivity(), AugmentedEaseWelcomeActivity.class);
        // if device support camera?
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && Camera.getNumberOfCameras() > 0) {

            //Firebase Analytics Implementation
            Bundle params = new Bundle();
            // The tap event is logged only on the branch that actually starts the activity.
            params.putString("navigation", "Continue");
            params.putString("environment", CommonData.site_environment);
            params.putString("gtm_container_id_version", CommonData.GTM_ID);
            params.putString("event_category", "Mobile@Example");
            params.putString("event_action", "Tap");
            params.putString("event_label", "Augmented Reality for EASE - Introduction - Continue");
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Augmented Reality for EASE - Introduction");

            mFirebaseAnalytics.logEvent("OnTap", params);

            startActivity(intent);
        } else {
            showAlertMessage(customMessage.toString());
        }
        // The slide transition is applied after both branches, including when only the alert is
        // shown.
        getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is done.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0) {
            // Received permission result
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openWelcomeScreen();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                //Never Ask Again Selected
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
            } else {
                // A plain denial that can still be asked again only shows a toast; pressing
                // Continue asks once more.
                Toast.makeText(getActivity(), "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden again on each resume so the badge stays off whenever this screen returns to the
        // foreground.
        if(MainActivity.alert != null && MainActivity.notifCount != null) {
            MainActivity.alert.setVisibility(View.GONE);
            MainActivity.notifCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onViewCreated reads back. The lists are stored through
        // putSerializable, so every model in them must serialize.
        outState.putSerializable("rampEaseModels", rampEaseModels);
        outState.putSerializable("grabEaseModels", grabEaseModels);
        outState.putSerializable("landingModels", landingModels);
    }

    /**
     * A load still running when the view goes is cancelled, so its onPostExecute does not build
     * an adapter for a fragment that has left its activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(false);
        }
    }
}
