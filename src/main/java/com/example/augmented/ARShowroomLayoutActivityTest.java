/*
 * Shows a snap-paged horizontal list of layout cards for one precinct and starts
 * AugmentedRealityMainActivity for the card on screen. Each resume runs AsyncReadJsonFile:
 * readJsonFileFromServer refills the shared static maps from a JSON catalogue in the background,
 * then setUpContent turns the entries for precinctTitle into cards, with one PortalModel and one
 * DynamicTextureModel list per page. The AR button needs the page's two model files in the public
 * Downloads folder. If either is missing, DownloadModel enqueues both with DownloadManager, and
 * the onComplete receiver launches AR once both report success. The page position from
 * getCurrentItem indexes every per-precinct list.
 */
package com.example.augmented;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.example.augmented.adapter.ARShowRoomAdapter;
import com.example.augmented.model.ARLayoutModel;
import com.example.eservices.WebviewActivity;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;
import sg.gov.lanmerel.hdbar.model.DynamicTextureModel;
import sg.gov.lanmerel.hdbar.model.PortalModel;

/**
 * Implements the bottom sheet's listener so the sheet opened from infoVideoButton reports taps
 * back through onButtonClicked.
 */
public class ARShowroomLayoutActivityTest extends AppCompatActivity implements BottomSheetDialog.BottomSheetListener {

    /**
     * Recreated by every setUpContent call that has cards, so the pager always shows the latest
     * layoutModels list.
     */
    ARShowRoomAdapter arShowRoomAdapter;
    IndefinitePagerIndicator indefinitePagerIndicator;
    private TextView backButton;
    private ImageView infoVideoButton;
    Button viewAR;
    RecyclerView recyclerView;
    /**
     * Kept in a field only so the "cancel" action in onButtonClicked can dismiss the sheet that
     * infoVideoButton opened.
     */
    BottomSheetDialog bottomSheetDialog;
    /**
     * Shown by DownloadModel.onPreExecute and dismissed either when AR launches in viewModelInAR
     * or when the receiver gives up after a failed download.
     */
    ProgressDialog prDialog;
    /**
     * Created and registered in onCreate, unregistered in onDestroy; it only acts once both ids of
     * a download round have reported.
     */
    BroadcastReceiver onComplete;

    /**
     * Static, so it outlives the activity instance; it is the key into almost every per-precinct
     * map below, and a missing key makes those lookups return null.
     */
    public static String precinctTitle = "";
    public static String desc = "";
    /**
     * Set from the page position on each AR tap and again in viewModelInAR, where it selects the
     * per-layout texture entries.
     */
    String layoutName = "";
    /**
     * Display name of the current page; DownloadModel reads it for the analytics label, so it must
     * be set by the AR tap before a download starts.
     */
    String toiletName = "";
    /**
     * Filled from each precinct's "PostalCodes" array; the key is the parsed integer, so leading
     * zeros are lost.
     */
    public static HashMap<Integer, String> postalCodeHashmap = new HashMap<>();
    /**
     * Precinct to its "LayoutName" list. Position i is the card on page i, so this list fixes how
     * many pages setUpContent builds.
     */
    public static HashMap<String, List> precinctToiletHashMap = new HashMap<>();
    /**
     * Keyed by precinct + "_" + layout display name; the value is a drawable file name whose part
     * before the first dot becomes a resource name.
     */
    public static HashMap<String, String> precinctToiletImageHashMap = new HashMap<>();
    public static HashMap<String, String> precinctToiletDescHashMap = new HashMap<>();
    /**
     * Precinct to its "ARLayouts" ids, in the same order as the pages; these ids are the keys into
     * the per-layout texture maps below.
     */
    public static HashMap<String, List> layoutHashmap = new HashMap<>();
    /**
     * Per-page first model file name. It is both the download target name and the name the AR
     * button looks for in Downloads, and its URI is the first of the two enqueued.
     */
    public static HashMap<String, List> precinctModelFilename = new HashMap<>();
    /**
     * Per-page second model file name; it becomes the "toiletDoorModel" extra and the second
     * enqueued download.
     */
    public static HashMap<String, List> precinctModelFilename2 = new HashMap<>();
    /**
     * Set by setUpContent to the current precinct's layout names; the loop length comes from this
     * list.
     */
    public static List<String> toiletNames;
    /**
     * Layout id to its material names in JSON order; passed to the AR screen as "materials".
     */
    public static HashMap<String, ArrayList<String>> materialLayoutHashmap = new HashMap<>();
    /**
     * Layout id to its "OptionImages"; viewModelInAR refuses to launch when this list is missing
     * or empty.
     */
    public static HashMap<String, ArrayList<String>> optionTextureHashmap = new HashMap<>();
    /**
     * Layout id to option groups. Each inner list holds floor and wall texture names interleaved,
     * as built at the end of readJsonFileFromServer.
     */
    public static HashMap<String, ArrayList<ArrayList<String>>> optionMaterialTextureHashmap = new HashMap<>();
    /**
     * Layout id to material name to texture file names; getPortalMaterialTexture reduces one inner
     * map to a PortalModel.
     */
    public static HashMap<String, HashMap<String, ArrayList<String>>> materialTextureLayoutHashmap = new HashMap<>();
    public static HashMap<String, HashMap<String, ArrayList<String>>> precinctOptionTextureHashmap = new HashMap<>();
    /**
     * Scratch holder for the map of the layout being processed in the setUpContent loop; after the
     * loop it holds the last layout's map.
     */
    public static HashMap<String, ArrayList<String>> materialTextureMap;
    /**
     * Layout ids in the order they appear in the "textures" array.
     */
    public static ArrayList<String> layoutNamesArray = new ArrayList<>();
    /**
     * Precinct to model base URL; DownloadModel appends the file names directly, so the base must
     * end with its own separator.
     */
    public static HashMap<String, String> precinctServerUrl = new HashMap<>();
    /**
     * Precinct to texture base URL, passed to the AR screen and copied into precinctServerBaseUrl
     * by setUpContent.
     */
    public static HashMap<String, String> precinctTextureServerUrl = new HashMap<>();
    public static String precinctServerBaseUrl = "";

    /**
     * These values from the catalogue root stay empty until a fetch succeeds. The video and guide
     * actions check for emptiness before use.
     */
    public static String termsOfUseUrl = "";
    public static String youtubeVideoID1 = "";
    public static String youtubeVideoID2 = "";
    public static String learnMoreUrl = "";
    public static String visualGuideUrl = "";
    public static String serverBaseUrl = "";

    /**
     * One card per page, rebuilt in setUpContent. If a fetch fails, the previous list stays and is
     * handed to a new adapter.
     */
    ArrayList<ARLayoutModel> layoutModels = new ArrayList<>();
    /**
     * One texture set per page, padded so index i always exists; sent whole to the AR screen as
     * "modelTexture".
     */
    ArrayList<PortalModel> portalModelArrayList = new ArrayList<>();
    /**
     * Per-page list of option texture sets, padded like portalModelArrayList; viewModelInAR sends
     * only the current page's entry.
     */
    ArrayList<ArrayList<DynamicTextureModel>> dynamicTextureModelArray = new ArrayList<>();
    FirebaseAnalytics mFirebaseAnalytics;
    DownloadModel downloadModel;
    /**
     * Assigned in DownloadModel.doInBackground and later queried by onComplete, so a download
     * round must run before the receiver reads it.
     */
    DownloadManager downloadManager;

    /**
     * pendingDownloadIds holds the download ids still pending and shrinks as each one completes.
     * downloadIds keeps every id of the current round in enqueue order so the results can be read
     * back.
     */
    Long reference;
    ArrayList<Long> pendingDownloadIds = new ArrayList<Long>();
    ArrayList<Long> downloadIds = new ArrayList<Long>();

    /**
     * Page to scroll to after the pager is rebuilt; it starts at 0 and is updated from the AR
     * screen's result.
     */
    int toiletModelIndex = 0;
    /**
     * Local URIs of the two finished downloads. Both are cleared at the start of each completed
     * round, so an earlier round's paths are not reused.
     */
    String filepath1 = "", filepath2 = "";

    /**
     * Filled from "landingScreenDetails" on each fetch.
     */
    ArrayList<ARLayoutModel> landingModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the overlay lets content sit
        // under the action bar.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.ar_showroom_landing_test);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Cabin-Regular.ttf");
        getResources().getDisplayMetrics();
        LayoutInflater mInflater = LayoutInflater.from(this);
        downloadIds = new ArrayList<Long>();
        // The header is inflated with no parent so that setCustomView can attach it with the
        // match-parent width given below.
        View mCustomView = mInflater.inflate(R.layout.ar_back_header, null);
        mCustomView.setVisibility(View.VISIBLE);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        getSupportActionBar().setCustomView(mCustomView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // After setCustomView the header sits inside the support Toolbar; zeroing its content
        // insets lets the header span the full width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        // The bar is configured and then hidden, so the layout's own backButton and
        // infoVideoButton serve as the visible controls.
        getSupportActionBar().hide();

        viewAR = findViewById(R.id.viewAR);
        viewAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both names are read at the visible page's position; each list holds one
                    // entry per page in the same order.
                    layoutName = layoutHashmap.get(precinctTitle).get(getCurrentItem()).toString();
                    toiletName = precinctToiletHashMap.get(precinctTitle).get(getCurrentItem()).toString();

                    // The same public Downloads folder DownloadModel writes to, so files
                    // downloaded once are found here on later taps without another download.
                    File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File toiletFile = new File(downloadsDir, precinctModelFilename.get(precinctTitle).get(getCurrentItem()).toString());
                    File toiletDoorModelFile = new File(downloadsDir, precinctModelFilename2.get(precinctTitle).get(getCurrentItem()).toString());
                    // Both files must exist; with only one present the user is asked to download
                    // both again.
                    if (toiletFile.isFile() && toiletDoorModelFile.isFile()) {
                        viewModelInAR(toiletFile.getPath(), toiletDoorModelFile.getPath());
                    } else {
                        showARDownloadPrompt(getString(R.string.download_models_hip));
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
        });

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        });

        infoVideoButton = findViewById(R.id.infoVideoButton);
        infoVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A fresh sheet is created per tap; the field now points to the newest one, which
                // is the one "cancel" dismisses.
                bottomSheetDialog = new BottomSheetDialog();
                bottomSheetDialog.show(getSupportFragmentManager(), "bottomActionSheet");
            }
        });

        recyclerView = findViewById(R.id.ar_showroom_screen_recycler);
        Bundle extras = getIntent().getExtras();
        // A first launch reads the precinct from the intent. On recreation every static map comes
        // back from the bundle, which matters when the process died and the statics were reset to
        // their initial values.
        if (savedInstanceState == null) {
            if (extras != null) {
                precinctTitle = extras.getString("precinct");
            }
        } else {
            precinctTitle = savedInstanceState.getString("precinct");
            // Restores the per-page texture list so a tap right after recreation can still launch
            // AR before the next fetch rebuilds it.
            portalModelArrayList = savedInstanceState.getParcelableArrayList("portalModelArrayList");
            layoutHashmap = (HashMap<String, List>) savedInstanceState.getSerializable("layoutHashmap");
            precinctModelFilename = (HashMap<String, List>) savedInstanceState.getSerializable("precinctModelFilename");
            precinctModelFilename2 = (HashMap<String, List>) savedInstanceState.getSerializable("precinctModelFilename2");
            // The bundle key "optionImages" holds optionTextureHashmap, matching the write in
            // onSaveInstanceState.
            optionTextureHashmap = (HashMap<String, ArrayList<String>>) savedInstanceState.getSerializable("optionImages");
            materialLayoutHashmap = (HashMap<String, ArrayList<String>>) savedInstanceState.getSerializable("materialLayoutHashmap");
            materialTextureLayoutHashmap = (HashMap<String, HashMap<String, ArrayList<String>>>) savedInstanceState.getSerializable("materialTextureLayoutHashmap");
            precinctToiletHashMap = (HashMap<String, List>) savedInstanceState.getSerializable("precinctToiletHashMap");
            precinctToiletDescHashMap = (HashMap<String, String>) savedInstanceState.getSerializable("precinctToiletDescHashMap");
            precinctToiletImageHashMap = (HashMap<String, String>) savedInstanceState.getSerializable("precinctToiletImageHashMap");
            precinctServerUrl = (HashMap<String, String>) savedInstanceState.getSerializable("precinctServerUrl");
            precinctTextureServerUrl = (HashMap<String, String>) savedInstanceState.getSerializable("precinctTextureServerUrl");
            optionMaterialTextureHashmap = (HashMap<String, ArrayList<ArrayList<String>>>) savedInstanceState.getSerializable("optionMaterialTextureHashmap");
            termsOfUseUrl = savedInstanceState.getString("termsOfUseUrl");
            youtubeVideoID1 = savedInstanceState.getString("youtubeVideoID1");
            youtubeVideoID2 = savedInstanceState.getString("youtubeVideoID2");
            learnMoreUrl = savedInstanceState.getString("learnMoreUrl");
            // The key "baseUrl" stores serverBaseUrl.
            serverBaseUrl = savedInstanceState.getString("baseUrl");
        }

        // Registered for the whole life of the activity, until onDestroy. DownloadManager sends
        // ACTION_DOWNLOAD_COMPLETE once for each finished download.
        onComplete = new BroadcastReceiver() {
            // Runs on the main thread, because registerReceiver was given no handler, so it shares
            // the lists with the UI code.
            public void onReceive(Context ctxt, Intent intent) {
                // -1 marks a broadcast with no id; it matches no pending id and leaves the list as
                // it was.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The id is a primitive long, so this call boxes it and resolves to
                // remove(Object), dropping the id by value rather than treating it as an index. An
                // id that is not pending leaves pendingDownloadIds unchanged.
                pendingDownloadIds.remove(id);
                // Both enqueued ids must have reported before results are read; the first
                // completion of a round returns here without doing anything.
                if (pendingDownloadIds.isEmpty()) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    filepath1 = "";
                    filepath2 = "";
                    // Index 0 is the first model file and index 1 the second, in the order
                    // doInBackground enqueued them.
                    query.setFilterById(downloadIds.get(0));
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        // Only a successful status yields a path; a failed download leaves its
                        // path empty, which sends the flow to the error dialog below.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // COLUMN_LOCAL_URI is a URI string, so this path reaches viewModelInAR
                            // in URI form, while the button path passes File.getPath().
                            filepath1 = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        }
                    }
                    query.setFilterById(downloadIds.get(1));
                    Cursor c1 = downloadManager.query(query);
                    if (c1.moveToFirst()) {
                        int columnIndex = c1.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c1.getInt(columnIndex)) {
                            filepath2 = c1.getString(c1.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        }
                    }
                    // viewModelInAR dismisses the progress dialog itself when it launches, so the
                    // dismissal below is needed only for the failure case.
                    if (!filepath1.isEmpty() && !filepath2.isEmpty()) {
                        viewModelInAR(filepath1, filepath2);
                    } else {
                        // The progress dialog is closed before the error dialog so they are not
                        // stacked.
                        if (prDialog != null) {
                            if (prDialog.isShowing()) {
                                prDialog.dismiss();
                            }
                        }
                        SpannableString titleName = new SpannableString(getResources().getString(R.string.app_name).trim());
                        titleName.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString description = new SpannableString(getResources().getString(R.string.ar_service_unavailable).trim());
                        description.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Builds and shows the error dialog on the UI thread; OK only closes it,
                        // and the user can tap AR again to retry.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ARShowroomLayoutActivityTest.this, R.style.Theme_AppCompat_Light_Dialog);
                                builder.setIcon(null)
                                        .setTitle(titleName).setMessage(description)
                                        .setCancelable(true)
                                        .setPositiveButton("OK",
                                                (dialog, which) -> {
                                                    dialog.dismiss();
                                                }).create().show();
                            }
                        });
                    }
                }
            }
        };
        // The filter receives completion broadcasts for every download. onReceive therefore
        // matches ids, and an unknown id leaves the pending list unchanged.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 456 is the request code viewModelInAR uses to start the AR screen.
        if (requestCode == 456) {
            if (resultCode == RESULT_OK) {
                // onActivityResult runs before onResume, so the fetch started there rebuilds the
                // pager and setUpContent scrolls back to this index; without the extra it falls
                // back to page 0.
                toiletModelIndex = data.getIntExtra("toiletModelIndex", 0);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called after onStart only when a bundle exists, it sets the same statics as onCreate's
        // restore branch; the fetch in onResume then replaces them again.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            precinctTitle = savedInstanceState.getString("precinct");
            portalModelArrayList = savedInstanceState.getParcelableArrayList("portalModelArrayList");
            layoutHashmap = (HashMap<String, List>) savedInstanceState.getSerializable("layoutHashmap");
            precinctModelFilename = (HashMap<String, List>) savedInstanceState.getSerializable("precinctModelFilename");
            precinctModelFilename2 = (HashMap<String, List>) savedInstanceState.getSerializable("precinctModelFilename2");
            optionTextureHashmap = (HashMap<String, ArrayList<String>>) savedInstanceState.getSerializable("optionImages");
            materialLayoutHashmap = (HashMap<String, ArrayList<String>>) savedInstanceState.getSerializable("materialLayoutHashmap");
            materialTextureLayoutHashmap = (HashMap<String, HashMap<String, ArrayList<String>>>) savedInstanceState.getSerializable("materialTextureLayoutHashmap");
            precinctToiletHashMap = (HashMap<String, List>) savedInstanceState.getSerializable("precinctToiletHashMap");
            precinctToiletDescHashMap = (HashMap<String, String>) savedInstanceState.getSerializable("precinctToiletDescHashMap");
            precinctToiletImageHashMap = (HashMap<String, String>) savedInstanceState.getSerializable("precinctToiletImageHashMap");
            precinctServerUrl = (HashMap<String, String>) savedInstanceState.getSerializable("precinctServerUrl");
            precinctTextureServerUrl = (HashMap<String, String>) savedInstanceState.getSerializable("precinctTextureServerUrl");
            optionMaterialTextureHashmap = (HashMap<String, ArrayList<ArrayList<String>>>) savedInstanceState.getSerializable("optionMaterialTextureHashmap");
            termsOfUseUrl = savedInstanceState.getString("termsOfUseUrl");
            youtubeVideoID1 = savedInstanceState.getString("youtubeVideoID1");
            youtubeVideoID2 = savedInstanceState.getString("youtubeVideoID2");
            learnMoreUrl = savedInstanceState.getString("learnMoreUrl");
            serverBaseUrl = savedInstanceState.getString("baseUrl");
        }
    }


    /**
     * Collects everything the AR screen needs for the current page and starts it for a result.
     * Per-layout data is found by taking the page's ARLayouts id, for example the id at position
     * 1, and looking it up in the option, material and texture maps; per-precinct URLs come from
     * precinctTitle.
     */
    private void viewModelInAR(String toiletFilepath, String toiletDoorModelFilepath) {
        Intent intent = new Intent(this, AugmentedRealityMainActivity.class);
        intent.putExtra("precinctName", precinctTitle);
        // These are recomputed because this method is also reached from the download receiver,
        // where the click handler's values may be from an earlier tap.
        layoutName = layoutHashmap.get(precinctTitle).get(getCurrentItem()).toString();
        toiletName = precinctToiletHashMap.get(precinctTitle).get(getCurrentItem()).toString();
        ArrayList<String> optionImages = optionTextureHashmap.get(layoutName);
        ArrayList<String> materials = materialLayoutHashmap.get(layoutName);
        HashMap<String, ArrayList<String>> textureHashmap = materialTextureLayoutHashmap.get(layoutName);
        String url = precinctServerUrl.get(precinctTitle);
        String textureUrl = precinctTextureServerUrl.get(precinctTitle);
        // The page position picks the entry: setUpContent keeps one entry per layout in page order.
        if (dynamicTextureModelArray != null && dynamicTextureModelArray.size() > 0) {
            intent.putParcelableArrayListExtra("optionMaterialTexture", dynamicTextureModelArray.get(getCurrentItem()));
        }

        // All three collections must exist and be non-empty, otherwise a toast is shown and
        // nothing starts; a failed or partial fetch usually ends here.
        if (optionImages != null && textureHashmap != null && portalModelArrayList != null) {
            if (optionImages.size() > 0 && textureHashmap.size() > 0 && portalModelArrayList.size() > 0) {
                intent.putExtra("serverBaseUrl", url);
                // toiletIndex and toiletModelIndex carry the same page position; the AR screen
                // returns toiletModelIndex through onActivityResult.
                intent.putExtra("toiletIndex", getCurrentItem());
                intent.putExtra("textureServerBaseUrl", textureUrl);
                intent.putExtra("layoutName", layoutName);
                intent.putExtra("toiletModel", toiletFilepath);
                intent.putExtra("toiletDoorModel", toiletDoorModelFilepath);
                intent.putStringArrayListExtra("optionImages", optionImages);
                // The nested HashMap goes in as a Serializable extra.
                intent.putExtra("textureHashmap", textureHashmap);
                intent.putExtra("toiletModelIndex", getCurrentItem());
                intent.putStringArrayListExtra("materials", materials);
                intent.putParcelableArrayListExtra("modelTexture", portalModelArrayList);

                // Logs the tap as an "OnTap" analytics event whose label combines precinct and
                // layout name.
                Bundle arClickBundle = new Bundle();
                String navigationString = "View in AR - " + precinctTitle + " - " + toiletName;
                arClickBundle.putString("navigation", navigationString);
                arClickBundle.putString("environment", CommonData.site_environment);
                arClickBundle.putString("gtm_container_id_version", CommonData.GTM_ID);
                arClickBundle.putString("event_category", "Mobile@HDB");
                arClickBundle.putString("event_action", "Tap");
                arClickBundle.putString("event_label", "Augmented Reality for HIP - " + navigationString);
                arClickBundle.putString("screen_name", "Augmented Reality for HIP");
                mFirebaseAnalytics.logEvent("OnTap", arClickBundle);

                // Reached after a download round, this closes its progress dialog before the
                // transition.
                if (prDialog != null) {
                    if (prDialog.isShowing()) {
                        prDialog.dismiss();
                    }
                }
                // Request code 456 is matched in onActivityResult to restore the page on return.
                startActivityForResult(intent, 456);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            } else {
                Toast.makeText(getApplicationContext(), "AR not available.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "AR not available.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks whether to download the models. OK starts a new DownloadModel; Later only closes the
     * dialog. Either button closes the dialog through AlertDialog's default handling.
     */
    public void showARDownloadPrompt(String desc) {
        SpannableString titleName = new SpannableString(getResources().getString(R.string.app_name).trim());
        titleName.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, titleName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The parameter shadows the static desc field; only the text passed in is shown.
        SpannableString description = new SpannableString(desc.trim());
        description.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ARShowroomLayoutActivityTest.this, R.style.Theme_AppCompat_Light_Dialog);
                builder.setIcon(null)
                        .setTitle(titleName).setMessage(description)
                        .setCancelable(true)
                        .setPositiveButton("OK",
                                (dialog, id) -> {
                                    // A new task per confirmation, since an AsyncTask instance can
                                    // run only once.
                                    downloadModel = new DownloadModel();
                                    downloadModel.execute();
                                })
                        .setNegativeButton("Later",
                                (dialog, id) -> {
                                    dialog.dismiss();
                                })
                        .create()
                        .show();
            }
        });
    }


    /**
     * Starts one download round. The progress dialog is shown on the UI thread, then the two model
     * downloads are enqueued in the background. The task returns at once; completion is handled by
     * onComplete, not by this task.
     */
    private class DownloadModel extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each round starts with no ids, so the receiver reads this round's downloads even
            // when an earlier round ran since the last resume.
            downloadIds = new ArrayList<>();
            SpannableString loadingMessage = new SpannableString("Loading. Please wait...");
            loadingMessage.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, loadingMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ContextThemeWrapper themedContext;
            themedContext = new ContextThemeWrapper(ARShowroomLayoutActivityTest.this, R.style.Theme_AppCompat_Light_Dialog);
            // Arguments are title none, indeterminate true and cancelable true. Cancelling hides
            // the dialog only; the enqueued downloads keep running.
            prDialog = ProgressDialog.show(themedContext, null, loadingMessage, true, true);
            prDialog.setCancelable(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Kept in the field for the receiver's later queries; mgr below is a second lookup of
            // the same system service.
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            String url = precinctServerUrl.get(precinctTitle);
            // Page position at the moment the task runs, which picks both file names.
            String modelFileName = precinctModelFilename.get(precinctTitle).get(getCurrentItem()).toString();
            String doorModelFileName = precinctModelFilename2.get(precinctTitle).get(getCurrentItem()).toString();
            // Base URL and file name are concatenated as they are; only the base is trimmed.
            Uri toiletUri = Uri.parse(url.trim() + modelFileName);
            DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(toiletUri);
            // Allows both Wi-Fi and mobile data, so large models can download on cellular.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The target is the same Downloads name the AR button checks, so a finished file is
            // found on the next tap without downloading again.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, modelFileName);
            reference = mgr.enqueue(request);
            // Each id goes into both lists: pendingDownloadIds counts outstanding downloads, and
            // downloadIds keeps them in order for reading results.
            pendingDownloadIds.add(reference);
            downloadIds.add(reference);

            toiletUri = Uri.parse(url.trim() + doorModelFileName);
            request = new DownloadManager.Request(toiletUri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, doorModelFileName);
            // Second id: it goes to index 1 of downloadIds, the slot the receiver reads for the
            // second file path.
            reference = mgr.enqueue(request);
            pendingDownloadIds.add(reference);
            downloadIds.add(reference);

            // Analytics event like the one in viewModelInAR, with " - OK" appended to mark the
            // confirmed download.
            Bundle arBundle = new Bundle();
            String navigationString = "View in AR - " + precinctTitle + " - " + toiletName;
            arBundle.putString("navigation", navigationString);
            arBundle.putString("environment", CommonData.site_environment);
            arBundle.putString("gtm_container_id_version", CommonData.GTM_ID);
            arBundle.putString("event_category", "Mobile@HDB");
            arBundle.putString("event_action", "Tap");
            arBundle.putString("event_label", "Augmented Reality for HIP - " + navigationString + " - OK");
            arBundle.putString("screen_name", "Augmented Reality for HIP");
            mFirebaseAnalytics.logEvent("OnTap", arBundle);
            // The result is unused; there is no onPostExecute.
            return "";
        }
    }


    /**
     * Reduces one layout's material-to-textures map to a PortalModel. Known material keys are
     * matched ignoring case and unknown keys are skipped. Each texture is sorted by the first
     * extension resource it contains, checked as basic, normal, metallic, then occlusion. A later
     * texture of the same kind overwrites an earlier one. A null map throws, which setUpContent
     * catches.
     */
    private PortalModel getPortalMaterialTexture(HashMap<String, ArrayList<String>> materialTextureMap) {
        PortalModel portalModel = new PortalModel();
        for (Map.Entry<String, ArrayList<String>> entry : materialTextureMap.entrySet()) {
            for (String tex : entry.getValue()) {
                // Door textures fill both the closed and the open slot with the same file.
                if (entry.getKey().equalsIgnoreCase("door_tex") || entry.getKey().equalsIgnoreCase("door_tex1")) {
                    if (tex.contains(getResources().getString(R.string.basicColorExtension))) {
                        portalModel.setDoor_tex_close_basic(tex);
                        portalModel.setDoor_tex_open_basic(tex);
                    } else if (tex.contains(getResources().getString(R.string.normalExtension))) {
                        portalModel.setDoor_tex_close_normal(tex);
                        portalModel.setDoor_tex_open_normal(tex);
                    } else if (tex.contains(getResources().getString(R.string.metallicExtension))) {
                        portalModel.setDoor_tex_close_metallic(tex);
                        portalModel.setDoor_tex_open_metallic(tex);
                        // Door roughness is derived by name, for example "door_MS.png" becomes
                        // "door_R.png"; a name without "MS.png" passes through unchanged.
                        portalModel.setDoor_tex_close_roughness(tex.replace("MS.png", "R.png"));
                        portalModel.setDoor_tex_open_roughness(tex.replace("MS.png", "R.png"));
                    } else if (tex.contains(getResources().getString(R.string.occlusionExtension))) {
                        portalModel.setDoor_tex_close_occlusion(tex);
                        portalModel.setDoor_tex_open_occlusion(tex);
                    }
                } else if (entry.getKey().equalsIgnoreCase("floor_tex")) {
                    if (tex.contains(getResources().getString(R.string.basicColorExtension))) {
                        portalModel.setFloor_tex_basic(tex);
                    } else if (tex.contains(getResources().getString(R.string.normalExtension))) {
                        portalModel.setFloor_tex_normal(tex);
                    } else if (tex.contains(getResources().getString(R.string.metallicExtension))) {
                        // Outside the door, roughness reuses the metallic texture file itself
                        // rather than a derived name.
                        portalModel.setFloor_tex_metallic(tex);
                        portalModel.setFloor_tex_roughness(tex);
                    } else if (tex.contains(getResources().getString(R.string.occlusionExtension))) {
                        portalModel.setFloor_tex_occlusion(tex);
                    }
                } else if (entry.getKey().equalsIgnoreCase("wall_tex")) {
                    if (tex.contains(getResources().getString(R.string.basicColorExtension))) {
                        portalModel.setWall_tex_basic(tex);
                    } else if (tex.contains(getResources().getString(R.string.normalExtension))) {
                        portalModel.setWall_tex_normal(tex);
                    } else if (tex.contains(getResources().getString(R.string.metallicExtension))) {
                        portalModel.setWall_tex_metallic(tex);
                        portalModel.setWall_tex_roughness(tex);
                    } else if (tex.contains(getResources().getString(R.string.occlusionExtension))) {
                        portalModel.setWall_tex_occlusion(tex);
                    }
                } else if (entry.getKey().equalsIgnoreCase("ramp_tex")) {
                    if (tex.contains(getResources().getString(R.string.basicColorExtension))) {
                        portalModel.setRamp_tex_basic(tex);
                    } else if (tex.contains(getResources().getString(R.string.normalExtension))) {
                        portalModel.setRamp_tex_normal(tex);
                    } else if (tex.contains(getResources().getString(R.string.metallicExtension))) {
                        portalModel.setRamp_tex_metallic(tex);
                        portalModel.setRamp_tex_roughness(tex);
                    } else if (tex.contains(getResources().getString(R.string.occlusionExtension))) {
                        portalModel.setRamp_tex_occlusion(tex);
                    }
                } else if (entry.getKey().equalsIgnoreCase("basin_pedestal_safety_tex")) {
                    if (tex.contains(getResources().getString(R.string.basicColorExtension))) {
                        portalModel.setBasin_pedestal_safety_tex_basic(tex);
                    } else if (tex.contains(getResources().getString(R.string.normalExtension))) {
                        portalModel.setBasin_pedestal_safety_tex_normal(tex);
                    } else if (tex.contains(getResources().getString(R.string.metallicExtension))) {
                        portalModel.setBasin_pedestal_safety_tex_metallic(tex);
                        portalModel.setBasin_pedestal_safety_tex_roughness(tex);
                    } else if (tex.contains(getResources().getString(R.string.occlusionExtension))) {
                        portalModel.setBasin_pedestal_safety_tex_occlusion(tex);
                    }
                } else if (entry.getKey().equalsIgnoreCase("drain_frame_pipe_window_tex") || entry.getKey().equalsIgnoreCase("Drain_Pipe_Frame_Window")) {
                    if (tex.contains(getResources().getString(R.string.basicColorExtension))) {
                        portalModel.setDrain_frame_pipe_window_tex_basic(tex);
                    } else if (tex.contains(getResources().getString(R.string.normalExtension))) {
                        portalModel.setDrain_frame_pipe_window_tex_normal(tex);
                    } else if (tex.contains(getResources().getString(R.string.metallicExtension))) {
                        portalModel.setDrain_frame_pipe_window_tex_metallic(tex);
                        portalModel.setDrain_frame_pipe_window_tex_roughness(tex);
                    } else if (tex.contains(getResources().getString(R.string.occlusionExtension))) {
                        portalModel.setDrain_frame_pipe_window_tex_occlusion(tex);
                    }
                } else if (entry.getKey().equalsIgnoreCase("ceiling_exterior_tex")) {
                    if (tex.contains(getResources().getString(R.string.basicColorExtension))) {
                        portalModel.setCeiling_exterior_tex_basic(tex);
                    } else if (tex.contains(getResources().getString(R.string.normalExtension))) {
                        portalModel.setCeiling_exterior_tex_normal(tex);
                    } else if (tex.contains(getResources().getString(R.string.metallicExtension))) {
                        portalModel.setCeiling_exterior_tex_metallic(tex);
                        portalModel.setCeiling_exterior_tex_roughness(tex);
                    } else if (tex.contains(getResources().getString(R.string.occlusionExtension))) {
                        portalModel.setCeiling_exterior_tex_occlusion(tex);
                    }
                } else if (entry.getKey().equalsIgnoreCase("ubar_tex")) {
                    if (tex.contains(getResources().getString(R.string.basicColorExtension))) {
                        portalModel.setUbar_tex_basic(tex);
                    } else if (tex.contains(getResources().getString(R.string.normalExtension))) {
                        portalModel.setUbar_tex_normal(tex);
                    } else if (tex.contains(getResources().getString(R.string.metallicExtension))) {
                        portalModel.setUbar_tex_metallic(tex);
                        portalModel.setUbar_tex_roughness(tex);
                    } else if (tex.contains(getResources().getString(R.string.occlusionExtension))) {
                        portalModel.setUbar_tex_occlusion(tex);
                    }
                }
            }
        }
        return portalModel;
    }

    /**
     * getCurrentItem is -1 when nothing is laid out, so this is then false.
     */
    public boolean hasPrevious() {
        return getCurrentItem() > 0;
    }

    /**
     * Without an adapter there is no next page; otherwise the last index is getItemCount() - 1.
     */
    public boolean hasNext() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter != null && getCurrentItem() < adapter.getItemCount() - 1;
    }

    /**
     * Steps back one page with a smooth scroll; on the first page nothing happens.
     */
    public void previous() {
        int index = getCurrentItem();
        if (index > 0) {
            setCurrentItem(index - 1, true);
        }
    }

    /**
     * Steps forward one page unless already on the last page, for example index 3 of 4 items stays
     * put.
     */
    public void next() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        int index = getCurrentItem();
        if (index < adapter.getItemCount() - 1) {
            setCurrentItem(index + 1, true);
        }
    }

    /**
     * With full-width pages and PagerSnapHelper, the first visible item is the snapped page. When
     * nothing is laid out the layout manager returns RecyclerView.NO_POSITION, which is -1.
     */
    private int getCurrentItem() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * The smooth path animates through the intermediate pages; the instant path jumps straight to
     * the page.
     */
    private void setCurrentItem(int index, boolean smooth) {
        if (smooth) {
            recyclerView.smoothScrollToPosition(index);
        } else {
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Builds the pager from the static maps for precinctTitle, when the fetch gave layouts.
     * precinctToiletHashMap must have an entry for precinctTitle, otherwise the loop throws.
     */
    private void setUpContent() {
        // An empty map, as a failed or non-200 fetch leaves it, builds nothing: the pager keeps
        // what it showed, and the next resume fetches again.
        if (layoutHashmap != null && !layoutHashmap.isEmpty()) {
            // The texture base URL for the precinct, or null when the catalogue lacks it.
            if (precinctTextureServerUrl != null) {
                precinctServerBaseUrl = precinctTextureServerUrl.get(precinctTitle);
            }
            // Fresh lists on each rebuild so a refetch replaces, rather than appends to, the
            // previous pages.
            layoutModels = new ArrayList<>();
            portalModelArrayList = new ArrayList<>();
            dynamicTextureModelArray = new ArrayList<>();
            toiletNames = precinctToiletHashMap.get(precinctTitle);
            for (int i = 0; i < toiletNames.size(); i++) {
                ARLayoutModel layoutModel = new ARLayoutModel();
                String toilet = toiletNames.get(i);
                layoutModel.setLayoutName(toilet);
                // The same precinct + "_" + name key readJsonFileFromServer used when storing
                // banners and descriptions.
                String imgUrl = precinctToiletImageHashMap.get(precinctTitle + "_" + toilet);
                // The resource name is the part before the first dot, for example "banner_a.png"
                // gives "banner_a". A name with no dot makes substring throw here, outside the try
                // below. getIdentifier returns 0 when no such drawable exists.
                int imageResource = getApplicationContext().getResources().getIdentifier(imgUrl.substring(0, imgUrl.indexOf('.')),
                        "drawable", getApplicationContext().getPackageName());
                layoutModel.setLayoutImage(imgUrl);
                layoutModel.setLayoutImageId(imageResource);
                layoutModel.setLayoutDescription(precinctToiletDescHashMap.get(precinctTitle + "_" + toilet));
                layoutModels.add(layoutModel);
                try {
                    // Position i of ARLayouts is paired with position i of LayoutName. If
                    // ARLayouts is shorter, get(i) throws into the catch and this page gets empty
                    // textures.
                    String arLayoutName = layoutHashmap.get(precinctTitle).get(i).toString();
                    materialTextureMap = materialTextureLayoutHashmap.get(arLayoutName);
                    // When this layout has no texture entry the map is null,
                    // getPortalMaterialTexture throws, and the padding below supplies the slot.
                    PortalModel portalModel = getPortalMaterialTexture(materialTextureMap);
                    portalModelArrayList.add(portalModel);
                    ArrayList<ArrayList<String>> optionMaterialTexture = optionMaterialTextureHashmap.get(arLayoutName);
                    // Only layouts with option textures fill their entry here; the loop end
                    // gives every other layout an empty one, so both lists stay in page order.
                    if (optionMaterialTexture != null) {
                        ArrayList<DynamicTextureModel> dynamicTexture = new ArrayList<>();
                        // Each option group becomes one DynamicTextureModel; its entries alternate
                        // floor and wall names.
                        for (int x = 0; x < optionMaterialTexture.size(); x++) {
                            DynamicTextureModel dynamicTextureModel = new DynamicTextureModel();
                            for (int y = 0; y < optionMaterialTexture.get(x).size(); y++) {
                                String option = optionMaterialTexture.get(x).get(y);
                                // Here the kind is found from the texture file name itself, not
                                // from a material key as in getPortalMaterialTexture.
                                if (option.contains("floor_tex")) {
                                    if (option.contains(getResources().getString(R.string.basicColorExtension))) {
                                        dynamicTextureModel.setFloor_tex_basic(option);
                                    } else if (option.contains(getResources().getString(R.string.normalExtension))) {
                                        dynamicTextureModel.setFloor_tex_normal(option);
                                    } else if (option.contains(getResources().getString(R.string.metallicExtension))) {
                                        dynamicTextureModel.setFloor_tex_metallic(option);
                                        dynamicTextureModel.setFloor_tex_roughness(option);
                                    } else if (option.contains(getResources().getString(R.string.occlusionExtension))) {
                                        dynamicTextureModel.setFloor_tex_occlusion(option);
                                    }
                                } else if (option.contains("wall_tex")) {
                                    if (option.contains(getResources().getString(R.string.basicColorExtension))) {
                                        dynamicTextureModel.setWall_tex_basic(option);
                                    } else if (option.contains(getResources().getString(R.string.normalExtension))) {
                                        dynamicTextureModel.setWall_tex_normal(option);
                                    } else if (option.contains(getResources().getString(R.string.metallicExtension))) {
                                        dynamicTextureModel.setWall_tex_metallic(option);
                                        dynamicTextureModel.setWall_tex_roughness(option);
                                    } else if (option.contains(getResources().getString(R.string.occlusionExtension))) {
                                        dynamicTextureModel.setWall_tex_occlusion(option);
                                    }
                                }
                            }
                            dynamicTexture.add(dynamicTextureModel);
                        }
                        dynamicTextureModelArray.add(dynamicTexture);
                    }
                } catch (Exception e) {

                }
                // Page position i reads entry i of both lists (viewModelInAR, the AR screen), so a
                // layout without textures keeps its slot with empty ones.
                while (portalModelArrayList.size() <= i) portalModelArrayList.add(new PortalModel());
                while (dynamicTextureModelArray.size() <= i) dynamicTextureModelArray.add(new ArrayList<>());
            }
        }
        // Cards exist only after a fetch has produced at least one layout; with none, the pager is
        // left untouched.
        if (layoutModels != null && layoutModels.size() != 0) {
            arShowRoomAdapter = new ARShowRoomAdapter(getApplicationContext(), layoutModels);
            recyclerView.setAdapter(arShowRoomAdapter);
            // Horizontal and not reversed, so page 0 is on the left; getCurrentItem's cast relies
            // on this manager.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            try {
                // getRealSize includes the system bars; getSize is the fallback on platforms that
                // lack the method.
                display.getRealSize(size);
            } catch (NoSuchMethodError err) {
                display.getSize(size);
            }
            int width = size.x;
            int height = size.y;
            indefinitePagerIndicator = (IndefinitePagerIndicator) findViewById(R.id.recyclerview_pager_indicator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Top margin in pixels from half the real screen height, for example 2400 tall gives
            // 1200 - 288 = 912.
            layoutParams.setMargins(0, (height / 2) - 288, 0, 0);
            indefinitePagerIndicator.setLayoutParams(layoutParams);
            indefinitePagerIndicator.attachToRecyclerView(recyclerView);
            try {
                SnapHelper snapHelper = new PagerSnapHelper();
                // attachToRecyclerView throws IllegalStateException if a fling listener is already
                // set. This method runs on every resume, so the previous snap helper's listener is
                // cleared first.
                recyclerView.setOnFlingListener(null);
                snapHelper.attachToRecyclerView(recyclerView);
                // Returns to the page the AR screen reported, or page 0.
                setCurrentItem(toiletModelIndex, true);
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
        }
    }


    /**
     * Fetches in the background and builds the pager on the UI thread. setUpContent must follow
     * the fetch because it reads the maps the fetch fills.
     */
    private class AsyncReadJsonFile extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPostExecute(final Void unused) {
            setUpContent();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final String... params) {
            readJsonFileFromServer();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadIds = new ArrayList<>();
        new AsyncReadJsonFile().execute();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; downloads that finish after this are not
        // handled by this instance.
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("precinct", precinctTitle);
        outState.putParcelableArrayList("portalModelArrayList", portalModelArrayList);
        outState.putSerializable("layoutHashmap", layoutHashmap);
        outState.putSerializable("precinctModelFilename", precinctModelFilename);
        outState.putSerializable("precinctModelFilename2", precinctModelFilename2);
        outState.putSerializable("optionImages", optionTextureHashmap);
        outState.putSerializable("materialLayoutHashmap", materialLayoutHashmap);
        outState.putSerializable("materialTextureLayoutHashmap", materialTextureLayoutHashmap);
        outState.putSerializable("precinctToiletImageHashMap", precinctToiletImageHashMap);
        outState.putSerializable("precinctServerUrl", precinctServerUrl);
        outState.putSerializable("precinctTextureServerUrl", precinctTextureServerUrl);
        outState.putSerializable("precinctToiletHashMap", precinctToiletHashMap);
        outState.putSerializable("precinctToiletDescHashMap", precinctToiletDescHashMap);
        outState.putSerializable("optionMaterialTextureHashmap", optionMaterialTextureHashmap);
        outState.putString("termsOfUseUrl", termsOfUseUrl);
        outState.putString("youtubeVideoID1", youtubeVideoID1);
        outState.putString("youtubeVideoID2", youtubeVideoID2);
        outState.putString("learnMoreUrl", learnMoreUrl);
        outState.putString("baseUrl", serverBaseUrl);
    }

    //bottom sheet button click actions
    @Override
    public void onButtonClicked(String action, String label) {
        // BottomSheetDialog calls this with the key of the tapped action.
        switch (action) {
            // Dismisses the sheet last opened by infoVideoButton.
            case "cancel":
                bottomSheetDialog.dismiss();
                break;
            case "video1":
                // The variable is scoped to the whole switch, so the "video2" case reassigns it
                // rather than declaring a new one.
                Intent intent = new Intent(this, ARPlayVideo.class);
                // An empty id from the catalogue falls back to a fixed video id.
                if (!youtubeVideoID1.isEmpty()) {
                    intent.putExtra("videoId", youtubeVideoID1);
                } else {
                    intent.putExtra("videoId", "ewmYkZt3gew");
                }
                intent.putExtra("AR", "HIP");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "video2":
                intent = new Intent(this, ARPlayVideo.class);
                if (!youtubeVideoID2.isEmpty()) {
                    intent.putExtra("videoId", youtubeVideoID2);
                } else {
                    intent.putExtra("videoId", "ewmYkZt3gew");
                }
                intent.putExtra("AR", "HIP");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case "guide":
                Intent intent1 = new Intent(this, WebviewActivity.class);
                intent1.putExtra("title", "Visual Guide");
                // An empty guide URL leads to the check below, so nothing opens.
                if (!visualGuideUrl.isEmpty()) {
                    intent1.putExtra("url", visualGuideUrl);
                } else {
                    intent1.putExtra("url", "");
                }
                // Reads back the extra just set; only a non-empty URL starts the web view.
                String url = (String) intent1.getExtras().get("url");
                if (!url.isEmpty()) {
                    startActivity(intent1);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on AsyncReadJsonFile's background thread. Every map is replaced with an empty one
     * before the request, so any failure leaves them empty or partly filled. The root strings are
     * not cleared and keep earlier values.
     */
    private void readJsonFileFromServer() {
        try {
            postalCodeHashmap = new HashMap<>();
            precinctToiletHashMap = new HashMap<>();
            precinctToiletImageHashMap = new HashMap<>();
            precinctToiletDescHashMap = new HashMap<>();
            layoutHashmap = new HashMap<>();
            precinctModelFilename = new HashMap<>();
            precinctModelFilename2 = new HashMap<>();
            materialLayoutHashmap = new HashMap<>();
            optionTextureHashmap = new HashMap<>();
            optionMaterialTextureHashmap = new HashMap<>();
            materialTextureLayoutHashmap = new HashMap<>();
            precinctOptionTextureHashmap = new HashMap<>();
            layoutNamesArray = new ArrayList<>();
            precinctServerUrl = new HashMap<>();
            precinctTextureServerUrl = new HashMap<>();
            landingModels = new ArrayList<>();
            String strResult;
            // The catalogue address comes from a string resource.
            final String serverUrl = getString(R.string.json_server);
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpGet get = new HttpGet(serverUrl);
            final HttpResponse response = httpClient.execute(get);
            // Any non-200 status leaves the body empty, which skips parsing.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(response.getEntity());
            } else {
                strResult = "";
            }
            try {
                if (!strResult.equalsIgnoreCase("")) {
                    JSONObject mainJSONObject = new JSONObject(strResult);
                    // "result" is read with getString and parsed again, so it may be either a
                    // nested object or a JSON-encoded string.
                    JSONObject resultObject = new JSONObject(mainJSONObject.getString("result"));
                    JSONArray precinctArray = resultObject.getJSONArray("precincts");
                    // getString throws when a key is absent, so a missing root field stops parsing
                    // before any precinct is read.
                    termsOfUseUrl = resultObject.getString("TermsOfUseURL");
                    youtubeVideoID1 = resultObject.getString("AboutHIPVideoID");
                    youtubeVideoID2 = resultObject.getString("AboutAROfHIPVideoID");
                    visualGuideUrl = resultObject.getString("VisualGuideURL");
                    learnMoreUrl = resultObject.getString("LearnMoreURL");
                    serverBaseUrl = resultObject.getString("baseURL");

                    JSONArray landingScreen = resultObject.getJSONArray("landingScreenDetails");
                    for (int i = 0; i < landingScreen.length(); i++) {
                        ARLayoutModel landingModel = new ARLayoutModel();
                        JSONObject landingObj = new JSONObject(landingScreen.getString(i));
                        String title = landingObj.getString("title");
                        String imgPath = landingObj.getString("imgURL");
                        String description = landingObj.getString("caption");
                        landingModel.setLayoutName(title);
                        // Unlike setUpContent, the full imgURL value is used as the resource name
                        // with no extension stripped.
                        int imageResource = getApplicationContext().getResources().getIdentifier(imgPath,
                            "drawable", getApplicationContext().getPackageName());
                        landingModel.setLayoutImage(imgPath);
                        landingModel.setLayoutImageId(imageResource);
                        landingModel.setLayoutDescription(description);
                        landingModels.add(landingModel);
                    }

                    for (int k = 0; k < precinctArray.length(); k++) {
                        JSONObject precinctJson = new JSONObject(precinctArray.getString(k));
                        String precinct = precinctJson.getString("Precinct");
                        String modelBaseUrl = precinctJson.getString("precinctModelBaseURL");
                        precinctServerUrl.put(precinct, modelBaseUrl);
                        String textureServerUrl = precinctJson.getString("precinctTextureBaseURL");
                        precinctTextureServerUrl.put(precinct, textureServerUrl);
                        JSONArray postalValues = precinctJson.getJSONArray("PostalCodes");
                        for (int i = 0; i < postalValues.length(); i++) {
                            // Each postal code is parsed as an integer, so "012345" is stored as
                            // 12345, and a non-numeric value throws and ends parsing.
                            int postalCode = Integer.parseInt(postalValues.getString(i));
                            postalCodeHashmap.put(postalCode, precinct);
                        }
                        JSONArray layouts = precinctJson.getJSONArray("ARLayouts");
                        List<String> layoutList = new ArrayList<>();
                        for (int i = 0; i < layouts.length(); i++) {
                            layoutList.add(layouts.getString(i));
                        }
                        layoutHashmap.put(precinct, layoutList);
                        // Key spellings must match exactly and are case-sensitive, hence
                        // "FileName1" here and "Filename2" below.
                        JSONArray precinctModelFilenames = precinctJson.getJSONArray("precinctAndModelFileName1");
                        List<String> precinctModelFilenameList = new ArrayList<>();
                        for (int i = 0; i < precinctModelFilenames.length(); i++) {
                            precinctModelFilenameList.add(precinctModelFilenames.getString(i));
                        }
                        precinctModelFilename.put(precinct, precinctModelFilenameList);
                        JSONArray doorModelFilenames = precinctJson.getJSONArray("precinctAndModelFilename2");
                        List<String> doorModelFilenameList = new ArrayList<>();
                        for (int i = 0; i < doorModelFilenames.length(); i++) {
                            doorModelFilenameList.add(doorModelFilenames.getString(i));
                        }
                        precinctModelFilename2.put(precinct, doorModelFilenameList);
                        JSONArray toilets = precinctJson.getJSONArray("LayoutName");
                        List<String> toiletsList = new ArrayList<>();
                        for (int i = 0; i < toilets.length(); i++) {
                            toiletsList.add(toilets.getString(i));
                        }
                        precinctToiletHashMap.put(precinct, toiletsList);
                        JSONArray toiletDescs = precinctJson.getJSONArray("Descriptions");
                        JSONArray toiletImages = precinctJson.getJSONArray("LayoutBannerIMG");
                        // Descriptions and banners are read by LayoutName's index; a shorter array
                        // throws a JSONException that ends parsing of all remaining precincts.
                        for (int i = 0; i < toiletsList.size(); i++) {
                            String desc = toiletDescs.getString(i);
                            String imageName = toiletImages.getString(i);
                            precinctToiletDescHashMap.put(precinct + "_" + toiletsList.get(i), desc);
                            precinctToiletImageHashMap.put(precinct + "_" + toiletsList.get(i), imageName);
                        }
                    }
                    // Per-layout texture data is keyed by the ARLayout id, matching the ids in
                    // layoutHashmap.
                    JSONArray optionMaterialTextures = resultObject.getJSONArray("textures");
                    for (int k = 0; k < optionMaterialTextures.length(); k++) {
                        JSONObject texObject = new JSONObject(optionMaterialTextures.getString(k));
                        String layoutName = texObject.getString("ARLayout");
                        layoutNamesArray.add(layoutName);

                        JSONArray options = texObject.getJSONArray("OptionImages");
                        ArrayList<String> optionImages = new ArrayList<>();
                        for (int i = 0; i < options.length(); i++) {
                            optionImages.add(options.getString(i));
                        }
                        optionTextureHashmap.put(layoutName, optionImages);

                        JSONArray materialTextures = texObject.getJSONArray("Textures");
                        HashMap<String, ArrayList<String>> materialHashMap = new HashMap<>();
                        ArrayList<String> materialNames = new ArrayList<>();
                        // Material order is kept in materialNames while the map holds the textures
                        // per material.
                        for (int i = 0; i < materialTextures.length(); i++) {
                            JSONObject materialObject = new JSONObject(materialTextures.getString(i));
                            String materialName = materialObject.getString("material");
                            JSONArray textures = materialObject.getJSONArray("materialTexture");
                            ArrayList<String> textureNames = new ArrayList<>();
                            for (int j = 0; j < textures.length(); j++) {
                                textureNames.add(textures.getString(j));
                            }
                            materialHashMap.put(materialName, textureNames);
                            materialNames.add(materialName);
                        }
                        materialLayoutHashmap.put(layoutName, materialNames);
                        materialTextureLayoutHashmap.put(layoutName, materialHashMap);

                        JSONArray floor_tex = texObject.getJSONArray("OptionFloorTextures");
                        JSONArray wall_tex = texObject.getJSONArray("OptionWallTextures");
                        ArrayList<ArrayList<String>> optionMaterialTextures1 = new ArrayList<>();
                        // Floor and wall options are paired by index and interleaved, for example
                        // floor [f1, f2] and wall [w1, w2] give [f1, w1, f2, w2]. A shorter wall
                        // array throws.
                        for (int i = 0; i < floor_tex.length(); i++) {
                            JSONArray floorTextures = floor_tex.getJSONArray(i);
                            JSONArray wallTextures = wall_tex.getJSONArray(i);
                            ArrayList<String> texList = new ArrayList<>();
                            for (int j = 0; j < floorTextures.length(); j++) {
                                String floorTexture = floorTextures.getString(j);
                                String wallTexture = wallTextures.getString(j);
                                texList.add(floorTexture);
                                texList.add(wallTexture);
                            }
                            optionMaterialTextures1.add(texList);
                        }
                        optionMaterialTextureHashmap.put(layoutName, optionMaterialTextures1);
                    }
                }
            } catch (Exception e) {
                // Covers parse errors; the maps filled before the error stay, so precincts parsed
                // earlier remain usable.
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
        } catch (Exception e) {
            // Covers the HTTP request and its I/O. The maps then stay empty, and setUpContent
            // builds nothing.
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }
}
