/*
 * Shows the AR landing screen, a horizontally paged carousel of tutorial cards, and controls entry
 * into ARPostalActivity. On first creation a background task fetches the AR configuration JSON
 * from the server, or reads the bundled asset if that fails. It parses the JSON into public static
 * maps keyed by precinct, postal code and AR layout, then builds the carousel adapter on the UI
 * thread. On re-creation those values are restored from the saved Bundle instead of being loaded
 * again. The Continue button passes through the serverError check, the device check, the camera
 * permission and a camera presence check before starting ARPostalActivity.
 */
package com.example.augmented;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.augmented.adapter.ARTutorialAdapter;
import com.example.augmented.model.ARLayoutModel;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.util.TypeFaceUtil;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARLandingActivity extends AppCompatActivity {

    /**
     * Maps each numeric postal code to its precinct name. Being static, all maps and lists here
     * are shared by every instance and persist while the process lives, so one load serves later
     * screens.
     */
    public static HashMap<Integer,String> postalCodeHashmap=new HashMap<Integer,String>();
    /**
     * Precinct to the entries of its "LayoutName" array, in JSON order; their positions also index
     * the description and banner maps below.
     */
    public static HashMap<String, List> precinctToiletHashMap=new HashMap<String, List>();
    /**
     * Banner image per layout, keyed as precinct + "_" + layout name, for example "P1_Type A".
     */
    public static HashMap<String, String> precinctToiletImageHashMap=new HashMap<String, String>();
    /**
     * Description per layout, using the same precinct + "_" + layout key as the image map.
     */
    public static HashMap<String, String> precinctToiletDescHashMap=new HashMap<String, String>();
    /**
     * Precinct to the entries of its "ARLayouts" array.
     */
    public static HashMap<String,List> layoutHashmap=new HashMap<String,List>();
    public static HashMap<String,List> precinctModelFilename=new HashMap<String,List>();
    public static HashMap<String,List> precinctModelFilename2=new HashMap<String,List>();
    /**
     * AR layout to its material names, kept in the order they appear under "Textures".
     */
    public static HashMap<String, ArrayList<String>> materialLayoutHashmap=new HashMap<String, ArrayList<String>>();
    /**
     * AR layout to its "OptionImages" entries; saved and restored under the Bundle key
     * "optionImages".
     */
    public static HashMap<String,ArrayList<String>> optionTextureHashmap=new HashMap<String,ArrayList<String>>();
    /**
     * AR layout to one list per option, each holding floor and wall textures interleaved, as built
     * in the loaders.
     */
    public static HashMap<String,ArrayList<ArrayList<String>>> optionMaterialTextureHashmap=new HashMap<String,ArrayList<ArrayList<String>>>();
    /**
     * AR layout to a map from material name to that material's texture list.
     */
    public static HashMap<String, HashMap<String, ArrayList<String>>> materialTextureLayoutHashmap=new HashMap<String, HashMap<String, ArrayList<String>>>();
    public static HashMap<String, HashMap<String, ArrayList<String>>> precinctOptionTextureHashmap=new HashMap<String, HashMap<String, ArrayList<String>>>();
    /**
     * ARLayout names in the order of the "textures" array; a repeated name is appended again,
     * while the maps keyed by layout keep only the last entry.
     */
    public static ArrayList<String> layoutNamesArray=new ArrayList<String>();

    /**
     * Precinct to its model base URL, taken from "precinctModelBaseURL".
     */
    public  static HashMap<String,String> precinctServerUrl=new HashMap<String,String>();
    public static HashMap<String,String> precinctTextureServerUrl=new HashMap<String,String>();

    /**
     * These strings stay empty until a load or a state restore fills them from the JSON "result"
     * object.
     */
    public static String termsOfUseUrl="";
    public static String youtubeVideoID1="";
    public static String youtubeVideoID2="";
    public static String learnMoreUrl="";
    public static String visualGuideUrl="";
    public static String serverBaseUrl="";

    /**
     * Cards for the carousel; each loader replaces this list through resetLoadedData, so
     * setUpAdapter must read the field after loading finishes.
     */
    ArrayList<ARLayoutModel> landingModels=new ArrayList<ARLayoutModel>();
    ARTutorialAdapter arTutorialAdapter;

    RecyclerView recyclerView;

    IndefinitePagerIndicator indefinitePagerIndicator;

    FirebaseAnalytics mFirebaseAnalytics;
    static Tracker tracker;
    Bundle params;


    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CAMERA = 35;

    /**
     * Set true whenever the server load fails, even when the bundled asset then loads; while it is
     * true, Continue only shows the unavailable message.
     */
    boolean serverError=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // English is forced on the base context before setContentView, so the layout and its
        // strings resolve from English resources whatever the device locale.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.ar_landing_page_test);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Regular.ttf");

        getSupportActionBar().hide();
        TextView title=(TextView)findViewById(R.id.name);
        title.setText("Augmented Reality for HIP");
        landingModels=new ArrayList<ARLayoutModel>();

        // Logs one screenView event each time the activity is created, tagged with the environment
        // and container values from CommonData.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        params = new Bundle();
        params.putString("screenName","Augmented Reality for HIP");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView",params);


        ((TextView)findViewById(R.id.backButton)).setOnClickListener(v -> {
            // When the launching intent's data host is "arforhip", MainActivity is started before
            // this screen finishes. Data with any other host leaves the activity open and only
            // runs the transition. No intent or no data simply finishes the activity.
            Intent intentToFinish = getIntent();
            if(intentToFinish != null){
                if(intentToFinish.getData()!=null){
                    if(intentToFinish.getData().getHost().equalsIgnoreCase("arforhip")){
                        Intent intent=new Intent(ARLandingActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        NavUtils.navigateUpTo(ARLandingActivity.this,intent);
                    }
                }else{
                    finish();
                }
            }else{
                finish();
            }
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        });

        TextView continueBtn=(TextView)findViewById(R.id.continueBtn);
        // The tablet flag is read once from resources and captured by the click listener below.
        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed server load blocks the AR flow even when the asset fallback filled the
                // maps.
                if(serverError){
                    showAlertMessage(getResources().getString(R.string.ar_service_unavailable));
                }else{
                // The ARUtility check is evaluated first, even on tablets; the permission flow
                // starts only when it passes and the device is not a tablet. Every other case
                // shows the not-supported dialog.
                if(ARUtility.checkIsSupportedDeviceOrFinish(ARLandingActivity.this) && !isTablet){
                    checkCameraPermission();
                }else{
                    final SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name).trim());
                    customTitle.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, customTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    final SpannableString customMessage = new SpannableString(getResources().getString(R.string.device_not_supported_hip).trim());
                    customMessage.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, customMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The dialog is posted through runOnUiThread in the same way as in
                    // showAlertMessage, with the bold title font and the regular message font.
                    ARLandingActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(ARLandingActivity.this, R.style.Theme_AppCompat_Light_Dialog)
                                    .setIcon(null)
                                    .setTitle(customTitle)
                                    .setMessage(customMessage)
                                    .setCancelable(true)
                                    .setPositiveButton("OK", (dialog, id) -> dialog.dismiss()).create().show();
                        }
                    });
                }
            }}
        });

        recyclerView=(RecyclerView)findViewById(R.id.ar_home_screen_recycler);
        // PagerSnapHelper makes the horizontal list settle on one card per swipe, like a pager.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        // A null Bundle means a fresh start, so the configuration is loaded; otherwise the saved
        // values are read back and no network request is made.
        if(savedInstanceState==null){
            new AsyncReadJsonFile().execute();
        }else{
            // Each key here must match the one written in onSaveInstanceState; two of them differ
            // from the field names: "optionImages" for optionTextureHashmap and "baseUrl" for
            // serverBaseUrl.
            postalCodeHashmap=(HashMap<Integer,String>) savedInstanceState.getSerializable("postalCodeHashmap");
            layoutHashmap=(HashMap<String,List>)savedInstanceState.getSerializable("layoutHashmap");
            precinctModelFilename=(HashMap<String,List>)savedInstanceState.getSerializable("precinctModelFilename");
            precinctModelFilename2=(HashMap<String,List>)savedInstanceState.getSerializable("precinctModelFilename2");
            optionTextureHashmap= (HashMap<String, ArrayList<String>>) savedInstanceState.getSerializable("optionImages");
            materialLayoutHashmap=(HashMap<String,ArrayList<String>>)savedInstanceState.getSerializable("materialLayoutHashmap");
            materialTextureLayoutHashmap=(HashMap<String,HashMap<String,ArrayList<String>>>)savedInstanceState.getSerializable("materialTextureLayoutHashmap");
            precinctToiletHashMap=(HashMap<String,List>)savedInstanceState.getSerializable("precinctToiletHashMap");
            precinctToiletDescHashMap=(HashMap<String,String>)savedInstanceState.getSerializable("precinctToiletDescHashMap");
            precinctToiletImageHashMap=(HashMap<String,String>)savedInstanceState.getSerializable("precinctToiletImageHashMap");
            precinctServerUrl=(HashMap<String,String>)savedInstanceState.getSerializable("precinctServerUrl");
            precinctTextureServerUrl=(HashMap<String,String>)savedInstanceState.getSerializable("precinctTextureServerUrl");
            optionMaterialTextureHashmap=(HashMap<String,ArrayList<ArrayList<String>>>)savedInstanceState.getSerializable("optionMaterialTextureHashmap");
            landingModels=savedInstanceState.getParcelableArrayList("landingModels");
            layoutNamesArray=savedInstanceState.getStringArrayList("layoutNamesArray");
            termsOfUseUrl=savedInstanceState.getString("termsOfUseUrl");
            youtubeVideoID1=savedInstanceState.getString("youtubeVideoID1");
            youtubeVideoID2=savedInstanceState.getString("youtubeVideoID2");
            learnMoreUrl=savedInstanceState.getString("learnMoreUrl");
            serverBaseUrl=savedInstanceState.getString("baseUrl");
            visualGuideUrl=savedInstanceState.getString("visualGuideUrl");
            serverError=savedInstanceState.getBoolean("serverError");
            // The adapter is built straight away because the restored landingModels are already
            // available.
            setUpAdapter();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The home button just finishes, without the slide transition used by the back paths.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        // The slide-out-right animation matches the one used by the back button in onCreate.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Called by Continue once the device checks pass. The permission is granted at install time
     * below Android M, so older versions go straight to openPostalScreen. On M and above a missing
     * grant triggers a request, and the answer is handled in onRequestPermissionsResult.
     */
    public void checkCameraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CAMERA);
            } else {
                openPostalScreen();
            }
        }else {
            openPostalScreen();
        }
    }

    /**
     * Opens ARPostalActivity only when the device reports a camera feature and at least one
     * camera. Otherwise the not-available message is shown. The slide transition is applied in
     * both cases.
     */
    private void openPostalScreen() {
        // The title and message spans are built in the bold font, but only the message text
        // reaches the alert, as a plain String.
        PackageManager pm = getPackageManager();
        final SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name));
        customTitle.setSpan(new TypeFace(this, "fonts/Cabin-Bold.ttf"), 0, customTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableString customMessage = new SpannableString("This feature is not available on your device.");
        customMessage.setSpan(new TypeFace(this, "fonts/Cabin-Bold.ttf"), 0, customMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        GenericDialogFragment.newInstance(customTitle.toString(),customMessage.toString());
        Intent intent = new Intent(ARLandingActivity.this, ARPostalActivity.class);
        // Both a declared camera feature and a non-zero camera count are required; either failing
        // shows the not-available alert.
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)&& Camera.getNumberOfCameras() > 0){
            startActivity(intent);
        }else{
            showAlertMessage(customMessage.toString());
        }
        // The slide-left transition runs even when no activity was started and only the alert is
        // shown.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which can happen when the request is interrupted, is
        // ignored, so nothing happens.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPostalScreen();
            } else {
                // When the system will no longer show a rationale after a denial, as after "don't
                // ask again", asking again cannot succeed. The user is sent to this app's settings
                // page instead; otherwise a toast explains the permission is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                } else {
                    Toast.makeText(this, "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs the server load on a worker thread and builds the carousel afterwards on the UI thread.
     * The order matters because the adapter must be built from the landingModels list the loader
     * produced.
     */
    private class AsyncReadJsonFile extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Network access happens here, off the UI thread; any exception that escapes the
                // loader and its fallback ends in the unavailable alert, which showAlertMessage
                // posts to the UI thread.
                readJsonFileFromServer();
            } catch (Exception e) {
                showAlertMessage(getResources().getString(R.string.ar_service_unavailable));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, whether loading succeeded or not; on
            // failure the carousel shows whatever landingModels holds after the reset.
            setUpAdapter();
        }
    };

    // Loads the AR configuration JSON from the server; falls back to the bundled asset on failure
    private void readJsonFileFromServer(){
        try {
            serverError=false;
            // Every shared map is replaced before the request. The asset fallback replaces them
            // again before it fills them, so entries from an earlier load or from a partial server
            // parse are dropped.
            resetLoadedData();
            // The server address comes from the json_server string resource.
            String jsonFileUrl=getString(R.string.json_server);
            HttpGet get = new HttpGet(jsonFileUrl);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(get);
            String responseString = "";
            // Any status other than 200 leaves responseString empty, which sends control to the
            // asset fallback below.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                HttpEntity entity = response.getEntity();
                responseString = EntityUtils.toString(entity);
            }

            try {
                // Three failure paths lead to the asset: an empty or non-200 body, a parse error
                // in the inner catch, and a request error in the outer catch. The outer catch also
                // logs the exception. Each path sets serverError before calling readJsonFile.
                if(!responseString.equalsIgnoreCase("")) {
                    JSONObject obj = new JSONObject(responseString);
                    // "result" is read as a string and parsed again, so the payload may hold the
                    // result object either as nested JSON or as an encoded string.
                    JSONObject resultObj = new JSONObject(obj.getString("result"));
                    JSONArray precinctArray = resultObj.getJSONArray("precincts");
                    termsOfUseUrl = resultObj.getString("TermsOfUseURL");
                    youtubeVideoID1 = resultObj.getString("AboutHIPVideoID");
                    youtubeVideoID2 = resultObj.getString("AboutAROfHIPVideoID");
                    visualGuideUrl = resultObj.getString("VisualGuideURL");
                    learnMoreUrl = resultObj.getString("LearnMoreURL");
                    serverBaseUrl = resultObj.getString("baseURL");
                    JSONArray landingScreenArray = resultObj.getJSONArray("landingScreenDetails");

                    for(int i=0; i<landingScreenArray.length(); i++){
                        ARLayoutModel aModel = new ARLayoutModel();
                        JSONObject landingObj = new JSONObject(landingScreenArray.getString(i));
                        String title = landingObj.getString("title");
                        String imgURL = landingObj.getString("imgURL");
                        String caption = landingObj.getString("caption");
                        aModel.setLayoutName(title);
                        // getIdentifier returns 0 when no drawable has that name; both the name
                        // and the resolved id are stored on the model.
                        int imageId = getApplicationContext().getResources().getIdentifier(imgURL, "drawable", getApplicationContext().getPackageName());
                        aModel.setLayoutImage(imgURL);
                        aModel.setLayoutImageId(imageId);
                        aModel.setLayoutDescription(caption);
                        landingModels.add(aModel);
                    }

                    // Each precinct fills one entry in each per-precinct map; a precinct name seen
                    // twice overwrites its earlier entries.
                    for(int i=0; i<precinctArray.length(); i++){
                        JSONObject precinctObj = new JSONObject(precinctArray.getString(i));
                        String precinct = precinctObj.getString("Precinct");
                        precinctServerUrl.put(precinct, precinctObj.getString("precinctModelBaseURL"));
                        precinctTextureServerUrl.put(precinct, precinctObj.getString("precinctTextureBaseURL"));
                        JSONArray postalArray = precinctObj.getJSONArray("PostalCodes");
                        int postal;
                        for(int j=0; j<postalArray.length(); j++){
                            // Postal codes arrive as strings and are parsed to int, so leading
                            // zeros are lost, e.g. "012345" becomes 12345. A non-numeric code
                            // throws, which lands in the catch and switches to the asset. A code
                            // listed under two precincts maps to the later one.
                            postal = Integer.parseInt(postalArray.getString(j));
                            postalCodeHashmap.put(postal, precinct);
                        }
                        JSONArray layoutArray = precinctObj.getJSONArray("ARLayouts");
                        List preLayoutList = new ArrayList();
                        for(int k = 0; k<layoutArray.length(); k++){
                            preLayoutList.add(layoutArray.getString(k));
                        }
                        layoutHashmap.put(precinct,preLayoutList);
                        JSONArray fileNameArray = precinctObj.getJSONArray("precinctAndModelFileName1");
                        List fileNameList=new ArrayList();
                        for(int k=0; k<fileNameArray.length(); k++){
                            fileNameList.add(fileNameArray.getString(k));
                        }
                        precinctModelFilename.put(precinct,fileNameList);
                        JSONArray fileNameArray2 = precinctObj.getJSONArray("precinctAndModelFilename2");
                        List fileNameList2=new ArrayList();
                        for(int k=0; k<fileNameArray2.length(); k++){
                            fileNameList2.add(fileNameArray2.getString(k));
                        }
                        precinctModelFilename2.put(precinct,fileNameList2);
                        JSONArray precinctLayoutArray = precinctObj.getJSONArray("LayoutName");
                        List layoutList=new ArrayList();
                        for(int l=0; l<precinctLayoutArray.length(); l++){
                            layoutList.add(precinctLayoutArray.getString(l));
                        }
                        precinctToiletHashMap.put(precinct,layoutList);

                        JSONArray precinctLayoutDescArray = precinctObj.getJSONArray("Descriptions");
                        JSONArray precinctLayoutImageArray = precinctObj.getJSONArray("LayoutBannerIMG");
                        // Descriptions and LayoutBannerIMG are read by position in LayoutName, so
                        // they need at least as many entries; a shorter array throws JSONException
                        // and triggers the fallback.
                        for(int l=0; l<layoutList.size(); l++){
                            String desc=precinctLayoutDescArray.getString(l);
                            String image=precinctLayoutImageArray.getString(l);
                            precinctToiletDescHashMap.put(precinct+"_"+layoutList.get(l),desc);
                            precinctToiletImageHashMap.put(precinct+"_"+layoutList.get(l),image);
                        }
                    }

                    // Each texture entry is keyed by its ARLayout name across four maps and is
                    // also appended to layoutNamesArray.
                    JSONArray textureArray = resultObj.getJSONArray("textures");
                    for(int i=0; i<textureArray.length(); i++){
                        JSONObject textureObj = new JSONObject(textureArray.getString(i));
                        String arLayout= textureObj.getString("ARLayout");
                        layoutNamesArray.add(arLayout);
                        JSONArray optionImageArray = textureObj.getJSONArray("OptionImages");
                        ArrayList<String> optionImageList=new ArrayList<String>();
                        for(int k = 0; k<optionImageArray.length(); k++){
                            optionImageList.add(optionImageArray.getString(k));
                        }
                        optionTextureHashmap.put(arLayout, optionImageList);
                        JSONArray materialArray = textureObj.getJSONArray("Textures");
                        HashMap<String,ArrayList<String>> materialHash=new HashMap<>();
                        ArrayList<String> materialList = new ArrayList<>();
                        // materialList keeps the material order while materialHash allows lookup
                        // by name; a repeated material name appears twice in the list but only
                        // once, holding the last textures, in the map.
                        for(int l=0; l<materialArray.length(); l++){
                            JSONObject materialObj = new JSONObject(materialArray.getString(l));
                            String matName=materialObj.getString("material");
                            JSONArray mateTextureArray=materialObj.getJSONArray("materialTexture");
                            ArrayList<String> matTextureList=new ArrayList<String>();
                            for(int m=0; m<mateTextureArray.length(); m++){
                                matTextureList.add(mateTextureArray.getString(m));
                            }
                            materialHash.put(matName,matTextureList);
                            materialList.add(matName);
                        }
                        materialLayoutHashmap.put(arLayout, materialList);
                        materialTextureLayoutHashmap.put(arLayout,materialHash);

                        JSONArray optionFloorTextureArray = textureObj.getJSONArray("OptionFloorTextures");
                        JSONArray optionWallTextureArray = textureObj.getJSONArray("OptionWallTextures");
                        ArrayList<ArrayList<String>> matlist = new ArrayList<ArrayList<String>>();
                        // Floor and wall arrays are read in parallel by row and column, so the
                        // wall array needs matching rows of at least the same length. Each row's
                        // textures are interleaved as floor, wall, floor, wall; for example, floor
                        // [f0, f1] and wall [w0, w1] give [f0, w0, f1, w1].
                        for (int m = 0; m < optionFloorTextureArray.length(); m++) {
                            JSONArray optionMatFloorTextures = optionFloorTextureArray.getJSONArray(m);
                            JSONArray optionMatWallTextures = optionWallTextureArray.getJSONArray(m);
                            ArrayList<String> MatTextureList = new ArrayList<>();
                            for (int l = 0; l < optionMatFloorTextures.length(); l++) {
                                String floorTex = optionMatFloorTextures.getString(l);
                                String wallTex = optionMatWallTextures.getString(l);
                                MatTextureList.add(floorTex);
                                MatTextureList.add(wallTex);
                            }
                            matlist.add(MatTextureList);
                        }
                        optionMaterialTextureHashmap.put(arLayout, matlist);
                    }
                }else{
                    serverError=true;
                    readJsonFile();
                }
            } catch (Exception e) {
                serverError=true;
                readJsonFile();
            }
        }catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception : ", e);
            serverError=true;
            readJsonFile();
        }
    }

    // Replaces the shared maps and lists that both loaders fill.
    private void resetLoadedData(){
        landingModels=new ArrayList<>();
        postalCodeHashmap=new HashMap<>();
        precinctToiletHashMap=new HashMap<>();
        precinctToiletImageHashMap=new HashMap<>();
        precinctToiletDescHashMap=new HashMap<>();
        layoutHashmap=new HashMap<>();
        precinctModelFilename=new HashMap<>();
        precinctModelFilename2=new HashMap<>();
        materialLayoutHashmap=new HashMap<>();
        optionTextureHashmap=new HashMap<>();
        optionMaterialTextureHashmap=new HashMap<>();
        materialTextureLayoutHashmap=new HashMap<>();
        precinctOptionTextureHashmap=new HashMap<>();
        layoutNamesArray=new ArrayList<>();
        precinctServerUrl=new HashMap<>();
        precinctTextureServerUrl=new HashMap<>();
    }

    /**
     * Fallback loader that reads the bundled AR_HIP.json asset and fills the same fields with the
     * same structure as the server parse. It resets them first, so anything the server path added
     * before failing is discarded. Only IOException and JSONException are caught here, and both
     * show the unavailable alert.
     */
    private void readJsonFile(){
        try {
            resetLoadedData();
            InputStream is = getApplicationContext().getAssets().open("AR_HIP.json");
            // The buffer is sized from available(); the loop keeps reading until the buffer is
            // full or the stream ends, because a single read may return fewer bytes.
            int size = is.available();
            byte[] buffer = new byte[size];
            int offset = 0;
            int readCount;
            while (offset < buffer.length
                    && (readCount = is.read(buffer, offset, buffer.length
                    - offset)) >= 0) {
                offset += readCount;
            }
            // Reaching end of stream before the buffer is full throws here, which the catch below
            // turns into the unavailable alert.
            if (offset != buffer.length)
                throw new IOException("file is unusually small");

            is.close();
            // The asset bytes are decoded as UTF-8.
            String jsonStr = new String(buffer,"UTF-8");
            if(!jsonStr.equalsIgnoreCase("")) {
                JSONObject obj = new JSONObject(jsonStr);
                JSONObject resultObj = new JSONObject(obj.getString("result"));
                JSONArray precinctArray = resultObj.getJSONArray("precincts");
                termsOfUseUrl = resultObj.getString("TermsOfUseURL");
                youtubeVideoID1 = resultObj.getString("AboutHIPVideoID");
                youtubeVideoID2 = resultObj.getString("AboutAROfHIPVideoID");
                visualGuideUrl = resultObj.getString("VisualGuideURL");
                learnMoreUrl = resultObj.getString("LearnMoreURL");
                serverBaseUrl = resultObj.getString("baseURL");
                JSONArray landingScreenArray = resultObj.getJSONArray("landingScreenDetails");

                for(int i=0; i<landingScreenArray.length(); i++){
                    ARLayoutModel aModel = new ARLayoutModel();
                    JSONObject landingObj = new JSONObject(landingScreenArray.getString(i));
                    String title = landingObj.getString("title");
                    String imgURL = landingObj.getString("imgURL");
                    String caption = landingObj.getString("caption");
                    aModel.setLayoutName(title);
                    int imageId = getApplicationContext().getResources().getIdentifier(imgURL, "drawable", getApplicationContext().getPackageName());
                    aModel.setLayoutImage(imgURL);
                    aModel.setLayoutImageId(imageId);
                    aModel.setLayoutDescription(caption);
                    landingModels.add(aModel);
                }

                for(int i=0; i<precinctArray.length(); i++){
                    JSONObject precinctObj = new JSONObject(precinctArray.getString(i));
                    String precinct = precinctObj.getString("Precinct");
                    precinctServerUrl.put(precinct, precinctObj.getString("precinctModelBaseURL"));
                    precinctTextureServerUrl.put(precinct, precinctObj.getString("precinctTextureBaseURL"));
                    JSONArray postalArray = precinctObj.getJSONArray("PostalCodes");
                    int postal;
                    for(int j=0; j<postalArray.length(); j++){
                        // Parsed the same way as in the server path; a non-numeric code throws
                        // NumberFormatException, which this method's catch does not handle, so it
                        // propagates to the caller.
                        postal = Integer.parseInt(postalArray.getString(j));
                        postalCodeHashmap.put(postal, precinct);
                    }
                    JSONArray layoutArray = precinctObj.getJSONArray("ARLayouts");
                    List preLayoutList = new ArrayList();
                    for(int k = 0; k<layoutArray.length(); k++){
                        preLayoutList.add(layoutArray.getString(k));
                    }
                    layoutHashmap.put(precinct,preLayoutList);
                    JSONArray fileNameArray = precinctObj.getJSONArray("precinctAndModelFileName1");
                    List fileNameList=new ArrayList();
                    for(int k=0; k<fileNameArray.length(); k++){
                        fileNameList.add(fileNameArray.getString(k));
                    }
                    precinctModelFilename.put(precinct,fileNameList);
                    JSONArray fileNameArray2 = precinctObj.getJSONArray("precinctAndModelFilename2");
                    List fileNameList2=new ArrayList();
                    for(int k=0; k<fileNameArray2.length(); k++){
                        fileNameList2.add(fileNameArray2.getString(k));
                    }
                    precinctModelFilename2.put(precinct,fileNameList2);
                    JSONArray precinctLayoutArray = precinctObj.getJSONArray("LayoutName");
                    List layoutList=new ArrayList();
                    for(int l=0; l<precinctLayoutArray.length(); l++){
                        layoutList.add(precinctLayoutArray.getString(l));
                    }
                    precinctToiletHashMap.put(precinct,layoutList);

                    JSONArray precinctLayoutDescArray = precinctObj.getJSONArray("Descriptions");
                    JSONArray precinctLayoutImageArray = precinctObj.getJSONArray("LayoutBannerIMG");
                    // Descriptions and banner images are read by position in LayoutName, so each
                    // of those arrays needs at least as many entries.
                    for(int l=0; l<layoutList.size(); l++){
                        String desc=precinctLayoutDescArray.getString(l);
                        String image=precinctLayoutImageArray.getString(l);
                        precinctToiletDescHashMap.put(precinct+"_"+layoutList.get(l),desc);
                        precinctToiletImageHashMap.put(precinct+"_"+layoutList.get(l),image);
                    }
                }

                JSONArray textureArray = resultObj.getJSONArray("textures");
                for(int i=0; i<textureArray.length(); i++){
                    JSONObject textureObj = new JSONObject(textureArray.getString(i));
                    String arLayout= textureObj.getString("ARLayout");
                    layoutNamesArray.add(arLayout);
                    JSONArray optionImageArray = textureObj.getJSONArray("OptionImages");
                    ArrayList<String> optionImageList=new ArrayList<String>();
                    for(int k = 0; k<optionImageArray.length(); k++){
                        optionImageList.add(optionImageArray.getString(k));
                    }
                    optionTextureHashmap.put(arLayout, optionImageList);
                    JSONArray materialArray = textureObj.getJSONArray("Textures");
                    HashMap<String,ArrayList<String>> materialHash=new HashMap<>();
                    ArrayList<String> materialList = new ArrayList<>();
                    for(int l=0; l<materialArray.length(); l++){
                        JSONObject materialObj = new JSONObject(materialArray.getString(l));
                        String matName=materialObj.getString("material");
                        JSONArray mateTextureArray=materialObj.getJSONArray("materialTexture");
                        ArrayList<String> matTextureList=new ArrayList<String>();
                        for(int m=0; m<mateTextureArray.length(); m++){
                            matTextureList.add(mateTextureArray.getString(m));
                        }
                        materialHash.put(matName,matTextureList);
                        materialList.add(matName);
                    }
                    materialLayoutHashmap.put(arLayout, materialList);
                    materialTextureLayoutHashmap.put(arLayout,materialHash);

                    JSONArray optionFloorTextureArray = textureObj.getJSONArray("OptionFloorTextures");
                    JSONArray optionWallTextureArray = textureObj.getJSONArray("OptionWallTextures");
                    ArrayList<ArrayList<String>> matlist = new ArrayList<ArrayList<String>>();
                    // Rows of floor and wall textures are interleaved exactly as in the server
                    // parse.
                    for (int m = 0; m < optionFloorTextureArray.length(); m++) {
                        JSONArray optionMatFloorTextures = optionFloorTextureArray.getJSONArray(m);
                        JSONArray optionMatWallTextures = optionWallTextureArray.getJSONArray(m);
                        ArrayList<String> MatTextureList = new ArrayList<>();
                        for (int l = 0; l < optionMatFloorTextures.length(); l++) {
                            String floorTex = optionMatFloorTextures.getString(l);
                            String wallTex = optionMatWallTextures.getString(l);
                            MatTextureList.add(floorTex);
                            MatTextureList.add(wallTex);
                        }
                        matlist.add(MatTextureList);
                    }
                    optionMaterialTextureHashmap.put(arLayout, matlist);
                }
            }
        }catch(IOException | JSONException e){
            showAlertMessage(getResources().getString(R.string.ar_service_unavailable));
        }
    }

    /**
     * Can be called from the worker thread: the spans are built on the calling thread and only the
     * dialog is posted to the UI thread. The title uses the bold font and the message the regular
     * font, and both are trimmed.
     */
    private void showAlertMessage(String msg){
        final SpannableString customTitle = new SpannableString(getResources().getString(R.string.app_name).trim());
        customTitle.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, customTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableString customMessage = new SpannableString(msg.trim());
        customMessage.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, customMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ARLandingActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(ARLandingActivity.this, R.style.Theme_AppCompat_Light_Dialog)
                        .setIcon(null)
                        .setTitle(customTitle)
                        .setMessage(customMessage)
                        .setCancelable(true)
                        .setPositiveButton("OK", (dialog, id) -> dialog.dismiss()).create().show();
            }
        });
    }
    /**
     * Creates a new adapter from the current landingModels on each call and attaches it with a
     * horizontal LinearLayoutManager. The pager indicator is attached after the adapter is set,
     * and the snap helper set up in onCreate stays on the same RecyclerView.
     */
    private void setUpAdapter(){
        arTutorialAdapter=new ARTutorialAdapter(ARLandingActivity.this, landingModels);
        arTutorialAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(arTutorialAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false));
        indefinitePagerIndicator=(IndefinitePagerIndicator)findViewById(R.id.recyclerview_pager_indicator);
        indefinitePagerIndicator.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("postalCodeHashmap",postalCodeHashmap);
        outState.putSerializable("layoutHashmap",layoutHashmap);
        outState.putSerializable("precinctModelFilename",precinctModelFilename);
        outState.putSerializable("precinctModelFilename2",precinctModelFilename2);
        outState.putSerializable("optionImages",optionTextureHashmap);
        outState.putSerializable("materialLayoutHashmap",materialLayoutHashmap);
        outState.putSerializable("materialTextureLayoutHashmap",materialTextureLayoutHashmap);
        outState.putSerializable("precinctToiletImageHashMap",precinctToiletImageHashMap);
        outState.putSerializable("precinctServerUrl",precinctServerUrl);
        outState.putSerializable("precinctTextureServerUrl",precinctTextureServerUrl);
        outState.putSerializable("precinctToiletHashMap",precinctToiletHashMap);
        outState.putSerializable("precinctToiletDescHashMap",precinctToiletDescHashMap);
        outState.putSerializable("optionMaterialTextureHashmap",optionMaterialTextureHashmap);
        outState.putSerializable("landingModels",landingModels);
        outState.putSerializable("layoutNamesArray",layoutNamesArray);
        outState.putString("termsOfUseUrl",termsOfUseUrl);
        outState.putString("youtubeVideoID1",youtubeVideoID1);
        outState.putString("youtubeVideoID2",youtubeVideoID2);
        outState.putString("learnMoreUrl",learnMoreUrl);
        outState.putString("baseUrl",serverBaseUrl);
        outState.putString("visualGuideUrl",visualGuideUrl);
        outState.putBoolean("serverError",serverError);
    }
}
