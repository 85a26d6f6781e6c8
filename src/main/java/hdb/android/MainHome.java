/*
 * Runs the home screen: six fixed tiles that open features, and a list that shows either up to
 * four recently used services or a popular list. Each launch path records the service in a set of
 * SharedPreferences files keyed by title or service id (last-use time, id, url, file-upload flag).
 * onResume reads those files back to build the list, and onListItemClick reads them to route a
 * tapped row. onCreateView must run first, because it opens the preference handles that the
 * listeners, onResume and the loaders use. Two Retrofit calls run in the background: one refreshes
 * the tile-5 catalogue and one fetches the popular list, with AsyncClass seeding a built-in list
 * when offline.
 */
package hdb.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.example.ApplicationClass;
import com.example.augmented.ARLandingActivity;
import com.example.augmented_ease.activity.AugmentedEaseMainFragment;
import com.example.carpark_ar.MainActivityCarparkAR;
import com.example.eservices.TabbedActivity;
import com.example.eservices.WebViewFragment;
import com.example.eservices.WebviewActivity;
import com.example.eservices.adapter.LastUsedAdapter;
import com.example.eservices.adapter.ListOfServicesProvider;
import com.example.mapservices.ShowMapMain;
import com.example.new_mobile_concierge.activity.Acknowledgement_Activity;
import com.example.new_mobile_concierge.activity.AppointmentHistoryActivity;
import com.example.new_mobile_concierge.activity.ConciergeMainFragment;
import com.example.new_mobile_concierge.activity.GetQueueNumberScreenActivity;
import com.example.new_mobile_concierge.activity.MobileConciergeDocumentActivity;
import com.example.new_mobile_concierge.activity.MyAppointmentsList;
import com.example.new_mobile_concierge.activity.NotificationOnActivity;
import com.example.new_mobile_concierge.activity.WaitingScreenActivity;
import com.example.resale.MainActivityResale;
import com.example.shops.MainActivityShops;
import com.example.util.DBAdapter;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.model.Announcement;
import hdb.android.model.HomeCategory;
import hdb.android.retrofit.ApiClient;
import hdb.android.retrofit.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainHome extends ListFragment {
    /**
     * Rows of {title, value} for the popular list, rebuilt by loadServices from whichever map
     * favMap holds. For the popular map the value is the stored url.
     */
    static ArrayList<String[]> itemsPopular;
    /**
     * RECENT_PREFERENCES maps a title to the service id of its last launch; the file-upload row
     * paths store the row's second value here instead. All preference handles are static, so every
     * instance of this fragment shares them, and the background loaders reopen several of them.
     */
    static SharedPreferences mHDBSettings;
    /**
     * POPULAR_PREFERENCES maps a title to a url. It stays null until a popular load opens it, and
     * loadServices uses that null to fall back to RECENT_PREFERENCES.
     */
    static SharedPreferences mHDBPopular;
    /**
     * FILEUPLOAD_PREFERENCES maps a title to a flag. The value "yes" or "Y", in any case, sends
     * the launch through the external-browser dialog instead of the in-app web view.
     */
    static SharedPreferences mHDBFileupload;
    /**
     * SERVICES_LIST maps a service id to a title, the reverse of SERVICEID_PREFERENCES. It is
     * written on every launch and every popular load.
     */
    static SharedPreferences mHDBServices;
    /**
     * SERVICES_URL maps a title to a url, with an empty string for features that open as
     * fragments. onListItemClick reads it first when choosing a row's url.
     */
    static SharedPreferences mHDBServicesURL;
    /**
     * SERVICEID_PREFERENCES maps a title to a service id. onListItemClick routes on this value, so
     * a title missing here takes the generic web-view path.
     */
    static SharedPreferences mHDBServiceId;
    /**
     * ESERVICES is only read here, as the last url fallback for a title that SERVICES_URL lacks.
     */
    static SharedPreferences mHDBEservices;
    /**
     * RECENT_URLS maps a title to its last-use time in epoch millis. Every write in this class
     * uses putLong and sortrecentlySearch casts each value to Long, so only long values belong
     * here. An empty map means there is no history, and onResume then shows the popular list.
     */
    static SharedPreferences sortedUrlsLanding;
    /**
     * Dialog created by showLoading; it is static so that its own cancel listener can reach and
     * dismiss it.
     */
    static ProgressDialog progress;
    ImageView home1_image;
    ImageView home2_image;
    ImageView home3_image;
    ImageView home4_image;
    ImageView home5_image;
    ImageView home6_image;
    Bundle bundle;
    View view;
    /**
     * Catalogue filled by newExploreJSONDetails; a new list replaces it at the start of each
     * response with a body. Tile 5 reads only index 4.
     */
    private ArrayList<HomeCategory> homeCategoryList = new ArrayList<>();
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Titles chosen by sortrecentlySearch: newest first, no repeats, at most noOfFields of them.
     */
    static List<String> urlTitle = new ArrayList<>();
    static List<String> urls = new ArrayList<>();
    /**
     * {title, service id} rows for the LAST USED list, rebuilt by onResume from urlTitle.
     */
    static ArrayList<String[]> itemsRecent = new ArrayList<String[]>();
    private ApiInterface apiInterface;
    /**
     * Replaced on every onResume and loadServices; the list uses whichever adapter was set last.
     */
    private static LastUsedAdapter mAdapter;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * A single Bundle reused for the screenView event and for every OnTap event from GTMTracker.
     * Keys are overwritten but never cleared, so screenName set in onCreateView also goes out with
     * each tap event.
     */
    android.os.Bundle params = new android.os.Bundle();

    /**
     * Cap on LAST USED rows; sortrecentlySearch stops adding titles once four are collected.
     */
    private static final int noOfFields = 4;
    public static int announcementCount = 0;
    public ArrayList<Announcement> announcementList = new ArrayList<>();
    public ArrayList<Integer> announcementId = new ArrayList<>();
    String errorCode = "0000";
    /**
     * The title-keyed map the list was last built from; both onResume and loadServices set it.
     */
    private static Map<String, ?> favMap;
    /**
     * sortedFavMap is a snapshot of RECENT_URLS and serviceIdsByTitle a snapshot of
     * SERVICEID_PREFERENCES, both taken in onResume before the list is built.
     */
    private static Map<String, ?> sortedFavMap, serviceIdsByTitle;
    /**
     * Dialog for the offline AsyncClass load: shown in onPreExecute and dismissed once the
     * built-in list is stored.
     */
    static ProgressDialog progressDlg;

    /**
     * Inflates the home layout, logs one screenView event per view creation, binds the six tiles
     * and opens every preference handle. The handles must be set here, because onActivityCreated's
     * listeners and onResume use them without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.main_home, container, false);

        // Keeps the soft keyboard hidden whenever this window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        // Verbose tag logging is switched on for the whole TagManager instance, not just for this
        // screen.
        TagManager tagManager = TagManager.getInstance(getActivity());
        tagManager.setVerboseLoggingEnabled(true);
        tagManager.getDataLayer();
        // These three keys stay in params and are sent again with every later OnTap event.
        params.putString("screenName", "Home");
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", params);

        home1_image = view.findViewById(R.id.home1_image);

        home2_image = view.findViewById(R.id.home2_image);

        home3_image = view.findViewById(R.id.home3_image);

        home4_image = view.findViewById(R.id.home4_image);

        home5_image = view.findViewById(R.id.home5_image);

        home6_image = view.findViewById(R.id.home6_image);

        bundle = new Bundle();
        // All handles use MODE_PRIVATE files; the same file names are reopened by
        // sortrecentlySearch and the loaders, so they must stay in step.
        mHDBSettings = getActivity().getSharedPreferences("RECENT_PREFERENCES",
                Context.MODE_PRIVATE);
        mHDBEservices = getActivity().getSharedPreferences("ESERVICES",
                Context.MODE_PRIVATE);

        sortedUrlsLanding = getActivity().getSharedPreferences("RECENT_URLS",
                Context.MODE_PRIVATE);
        mHDBFileupload = getActivity().getSharedPreferences("FILEUPLOAD_PREFERENCES",
                Context.MODE_PRIVATE);
        mHDBServiceId = getActivity().getSharedPreferences("SERVICEID_PREFERENCES",
                Context.MODE_PRIVATE);
        mHDBServices = getActivity().getSharedPreferences("SERVICES_LIST",
                Context.MODE_PRIVATE);
        mHDBServicesURL = getActivity().getSharedPreferences("SERVICES_URL",
                Context.MODE_PRIVATE);


        return view;
    }

    /**
     * Hides any open soft keyboard using the view's window token, then attaches the tile
     * listeners. getView() is non-null here because onCreateView returned the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Tile 1 records id N0001 under its title in four preference files, with an empty url
        // because it opens a fragment. It then resumes a concierge sub-screen if
        // MainActivity.backNavigation names one. Each matched branch resets backNavigation to
        // "main_concierge", so a sub-screen is resumed once and the next tap opens the concierge
        // fragment.
        home1_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor recentTimesEditor = sortedUrlsLanding.edit();
                SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();

                String title = "Mobile Concierge";
                // Clears the drawer title that a previous fragment launch stored.
                MainActivity.mDrawerTitle = "";
                recentTimesEditor.putLong(title, System.currentTimeMillis());
                // commit writes synchronously, so the timestamp is on disk before the next screen
                // starts.
                recentTimesEditor.commit();
                settingsedit_recents.putString(title, "N0001");
                settingsedit_recents.commit();

                SharedPreferences.Editor settingsedit = mHDBServiceId.edit();
                settingsedit.putString(title, "N0001");
                settingsedit.commit();

                SharedPreferences.Editor mHDBSer = mHDBServices.edit();
                mHDBSer.putString("N0001", title);
                mHDBSer.commit();

                SharedPreferences.Editor mHDBSerUrl = mHDBServicesURL.edit();
                mHDBSerUrl.putString(title, "");
                mHDBSerUrl.commit();
                GTMTracker("Mobile Concierge");
                MainActivity activity = (MainActivity) getActivity();
                final Intent intent = activity.getIntent();
                TypeFaceUtil.overrideFont(activity, "SERIF", "fonts/Cabin-Regular.ttf");
                if (null != intent) {
                	
                	// A null backNavigation, or any value not matched below, opens
                	// ConciergeMainFragment with an empty title. loadFragmentManager turns an
                	// empty title into a transparent action bar with no text.
                	if(MainActivity.backNavigation !=null){
                	
                	if (MainActivity.backNavigation.equals("AppointmentList")) {
                        MainActivity.backNavigation="main_concierge";
                        Intent i = new Intent(getActivity(), MyAppointmentsList.class);
                        startActivity(i);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else if (MainActivity.backNavigation.equals("Reg_appointment_screen")) {
                        MainActivity.backNavigation="main_concierge";
                        Intent i = new Intent(getActivity(), GetQueueNumberScreenActivity.class);
						i.putExtra("date_time", CommonData.AppointmentDataTime);
                        i.putExtra("numCase", CommonData.AppointmentRefNo);
                        i.putExtra("date", CommonData.AppointmentDate);
                        i.putExtra("address", CommonData.AppointmentAddress);
                        i.putExtra("location", CommonData.AppointmentLocation);
                        i.putExtra("custType", CommonData.AppointmentCustype);
                        i.putExtra("codeApptm", CommonData.Appointmentcodeapptm);
                        i.putExtra("caseapptm", CommonData.Appointmentcaseapptm);
                        i.putExtra("listtype", CommonData.AppointmentListtype);
                        i.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                        i.putExtra("personName", CommonData.AppointmentPersonName);
                        i.putExtra("topic1", CommonData.AppointmentTopic1);
                        i.putExtra("mobileNo", CommonData.mobileNo);
                        startActivity(i);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else if (MainActivity.backNavigation.equals("got_queue_number")) {
                        MainActivity.backNavigation="main_concierge";

                        SharedPreferences pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        String notification_data_bundle = pref.getString("turn_on_notification_page_json_data", "");
                        ApplicationClass.isFromUpComingClass=false;
                        final Intent q_intent = new Intent(getActivity(), WaitingScreenActivity.class);
                        q_intent.putExtra("page", "1");
                        q_intent.putExtra("queue_no", CommonData.QueueNumber);
                        q_intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                        q_intent.putExtra("date_time", CommonData.AppointmentDataTime);
                        q_intent.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                        q_intent.putExtra("listtype", CommonData.AppointmentListtype);
                        activity.startActivity(q_intent);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else if (MainActivity.backNavigation.equals("Notification_current_screen")) {
                        MainActivity.backNavigation="main_concierge";
                        Intent i = new Intent(getActivity().getApplicationContext(), NotificationOnActivity.class);

                        i.putExtra("screen_name", "to_counter_screen");
                        i.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                        i.putExtra("date_time", CommonData.AppointmentDataTime);
                        i.putExtra("queueNo", CommonData.QueueNumber);
                        i.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                        i.putExtra("counterNo", CommonData.counterNumber);
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else if (MainActivity.backNavigation.equals("to_missed_queue")) {
                        MainActivity.backNavigation="main_concierge";
                        Intent i = new Intent(getActivity().getApplicationContext(), NotificationOnActivity.class);

                        i.putExtra("screen_name", "to_missed_queue");
                        i.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                        i.putExtra("date_time", CommonData.AppointmentDataTime);
                        i.putExtra("queueNo", CommonData.QueueNumber);
                        i.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                        i.putExtra("counterNo", CommonData.counterNumber);
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else if (MainActivity.backNavigation.equals("AppointmentListHistory")) {
                        MainActivity.backNavigation="main_concierge";
                        Intent i = new Intent(getActivity(), AppointmentHistoryActivity.class);
                        startActivity(i);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else if (MainActivity.backNavigation.equals("Acknowledgement_Activity_screen")) {
                        MainActivity.backNavigation="main_concierge";
                        Intent i = new Intent(getActivity(), Acknowledgement_Activity.class).putExtra("apptNo", CommonData.AppointmentRefNo);
                        startActivity(i);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else if (MainActivity.backNavigation.equals("DocumentListScreen")) {
                        MainActivity.backNavigation="main_concierge";
                        Intent i = new Intent(getActivity(), MobileConciergeDocumentActivity.class);
                        i.putExtra("numCase", CommonData.DocNumCase);
                        i.putExtra("custType", CommonData.DocCustomerTypeApptm);
                        i.putExtra("codeApptm", CommonData.DocCodeApptm);
                        i.putExtra("caseApptm", CommonData.DocCaseApptm);
                        i.putExtra("listtype", CommonData.DocListType);
                        i.putExtra("personName", CommonData.DocPersonName);
                        i.putExtra("topic1", CommonData.DocTopic1);
                        startActivity(i);
                        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    } else {
                        loadFragmentManager(new ConciergeMainFragment(),
                                "","Mobile Concierge", "N0001");
                    }
                	
                	}else{
                		loadFragmentManager(new ConciergeMainFragment(),
                                "","Mobile Concierge", "N0001");
                	}

                }else{
                	loadFragmentManager(new ConciergeMainFragment(),
                            "","Mobile Concierge", "N0001");
                }

            }
        });

        // Tile 2 records id N0002 with the web url from CommonData and opens WebViewFragment in
        // place on that url. Its preference keys use the string-resource text as the title, while
        // the fragment is given a fixed title.
        home2_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.ask_jamie);

                SharedPreferences.Editor recentTimesEditor = sortedUrlsLanding.edit();
                SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
                recentTimesEditor.putLong(title, System.currentTimeMillis());
                // Commit the edits!
                recentTimesEditor.apply();
                settingsedit_recents.putString(title, "N0002");
                settingsedit_recents.apply();

                SharedPreferences.Editor settingsedit = mHDBServiceId.edit();
                settingsedit.putString(title, "N0002");
                settingsedit.commit();

                SharedPreferences.Editor mHDBSer = mHDBServices.edit();
                mHDBSer.putString("N0002", title);
                mHDBSer.commit();

                SharedPreferences.Editor mHDBSerUrl = mHDBServicesURL.edit();
                mHDBSerUrl.putString(title, CommonData.ASK_JAMIE_URL);
                mHDBSerUrl.commit();

                GTMTracker("Ask Jamie");
                Bundle bundle = new Bundle();
                bundle.putString("title", "Ask Jamie @ HDB");
                bundle.putString("url", CommonData.ASK_JAMIE_URL);
                if (title.equalsIgnoreCase(getResources().getString(R.string.ask_jamie))) {
                    bundle.putBoolean("eservice", false);
                } else {
                    bundle.putBoolean("eservice", true);
                }
                Fragment frag = new WebViewFragment();
                frag.setArguments(bundle);


                // The title is a single space, not empty, so loadFragmentManager keeps the
                // coloured action bar and shows a blank title.
                loadFragmentManager(frag, " ", "Ask Jamie", "N0002");
            }
        });

        // Tile 3 opens the tabbed e-services fragment; loadFragmentManager records it under title
        // "e-Services" with id N0003.
        home3_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTMTracker("e-Services");
                loadFragmentManager(TabbedActivity.newInstance(),
                        "e-Services", "eServices", "N0003");

            }
        });

        // Tile 4 opens the map only if both location permissions are already held. Otherwise
        // initGPSQuery asks for them, and onRequestPermissionsResult opens the map once they are
        // granted.
        home4_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTMTracker("HDB Map Services");
                MainActivity.mainTag = "HDB Map Services ";

                initGPSQuery();
            }
        });

        // Tile 5 is driven by the fifth entry (index 4) of the list built by
        // newExploreJSONDetails. With fewer than five entries the tap only starts a reload
        // and opens nothing.
        home5_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeCategoryList.size() < 5) {
                    callJSONMethod("5");
                }
                else if(homeCategoryList!=null){
                	
                	// Routing matches the id of entry 4 case-insensitively. A fully parsed list
                	// ends with the AR000001 entry that newExploreJSONDetails appends. So with
                	// exactly four server entries, index 4 is that entry and the tap starts
                	// ARLandingActivity.
                	if(homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("E020040")){
                    	
                		
                		SharedPreferences.Editor recentTimesEditor = sortedUrlsLanding.edit();
                        SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
                        String title = "Car Park Information (with lots availability)";
                        recentTimesEditor.putLong(title, System.currentTimeMillis());
                        // Commit the edits!
                        recentTimesEditor.commit();
                        // The launch is stored under a fixed title, not the entry's own title, so
                        // LAST USED shows it under this fixed title.
                        settingsedit_recents.putString(title, homeCategoryList.get(4).geteServiceid());
                        settingsedit_recents.commit();

                    	Intent i = new Intent(getActivity(), MainActivityCarparkAR.class);
						startActivity(i);
                		
    				}else if(homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("AR000001")){
                    	
                		
                		SharedPreferences.Editor recentTimesEditor = sortedUrlsLanding.edit();
                        SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
                        String title = "AR for HIP";
                        recentTimesEditor.putLong(title, System.currentTimeMillis());
                        // Commit the edits!
                        recentTimesEditor.commit();
                        settingsedit_recents.putString(title, homeCategoryList.get(4).geteServiceid());
                        settingsedit_recents.commit();

                    	Intent i = new Intent(getActivity(), ARLandingActivity.class);
						startActivity(i);
                		
    				} else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("E010105")) {
                        SharedPreferences.Editor recentTimesEditor = sortedUrlsLanding.edit();
                        SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
                        String title = "Market Rental Rates";

                        recentTimesEditor.putLong(title, System.currentTimeMillis());
                        // Commit the edits!
                        recentTimesEditor.commit();
                        settingsedit_recents.putString(title, homeCategoryList.get(4).geteServiceid());
                        settingsedit_recents.commit();


                        // The two resale branches differ only in the layer extra passed to
                        // MainActivityResale.
                        Bundle bundle = new Bundle();
                        bundle.putString("layer", "marketList");
                        Intent intent = new Intent(getActivity(), MainActivityResale.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("E010034")) {
                        SharedPreferences.Editor recentTimesEditor = sortedUrlsLanding.edit();
                        SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
                        String title = "Resale Flat Prices";
                        recentTimesEditor.putLong(title, System.currentTimeMillis());
                        // Commit the edits!
                        recentTimesEditor.commit();
                        settingsedit_recents.putString(title, homeCategoryList.get(4).geteServiceid());
                        settingsedit_recents.commit();


                        Bundle bundle = new Bundle();
                        bundle.putString("layer", "resaleList");
                        Intent intent = new Intent(getActivity(), MainActivityResale.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("E020009")) {
                        // Copies the entry's flag under its title before loadIntentManager runs.
                        // loadIntentManager's flag lookup then finds an entry and picks the
                        // external browser or WebviewActivity from it.
                        SharedPreferences.Editor settingsedit_recents = mHDBFileupload.edit();
                        settingsedit_recents.putString(homeCategoryList.get(4).getTitle(), homeCategoryList.get(4).getFileupload());
                        settingsedit_recents.commit();

                        GTMTracker("Renewal of Season Parking");
                        loadIntentManager(WebviewActivity.class, "" + homeCategoryList.get(4).getTitle(), homeCategoryList.get(4).geteServiceid(), homeCategoryList.get(4).getUrl(), false);
                    } else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("N0001")) {
                        // Same concierge fragment as tile 1, but with a non-empty title and
                        // without the backNavigation resume checks.
                        loadFragmentManager(new ConciergeMainFragment(),
                                "Mobile Concierge " + "", "Mobile Concierge", homeCategoryList.get(4).geteServiceid());
                    } else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("N0002")) {
                        SharedPreferences.Editor settingsedit_recents = mHDBFileupload.edit();
                        settingsedit_recents.putString(homeCategoryList.get(4).getTitle(), homeCategoryList.get(4).getFileupload());
                        settingsedit_recents.commit();
                    } else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("N0003")) {
                        loadFragmentManager(TabbedActivity.newInstance(),
                                "e-Services", "eServices", homeCategoryList.get(4).geteServiceid());
                    } else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("N0004")) {
                        MainActivity.mainTag = "HDB Map Services ";
                        initGPSQuery();
                    }
                    else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("N0005")) {
                        SharedPreferences.Editor settingsedit_recents = mHDBFileupload.edit();
                        settingsedit_recents.putString(homeCategoryList.get(4).getTitle(), homeCategoryList.get(4).getFileupload());
                        settingsedit_recents.commit();
                        loadIntentManager(WebviewActivity.class, "" + homeCategoryList.get(4).getTitle(), homeCategoryList.get(4).geteServiceid(), homeCategoryList.get(4).getUrl(), false);

                    } else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("N0006")) {
                        SharedPreferences.Editor settingsedit_recents = mHDBFileupload.edit();
                        settingsedit_recents.putString(homeCategoryList.get(4).getTitle(), homeCategoryList.get(4).getFileupload());
                        settingsedit_recents.commit();
                        // Uses a fixed title, id and url, not the entry's, so loadIntentManager
                        // records and flags the launch under that fixed title.
                        loadIntentManager(WebviewActivity.class, "Ask HDB", "N0006", "https://askhdb.lanmerel.gov.sg/ifaq.aspx?topfaqs=0&n=0&category=60665", false);

                    }else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("N0007")) {

                        MainActivity.mainTag = "Where2Shop";
                        loadFragmentManager(new MainActivityShops(), "Where2Shop ", "Where2Shop", homeCategoryList.get(4).geteServiceid());

                    }else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("N9999")) {
                        // Opens the navigation drawer through MainActivity's static drawer fields;
                        // nothing is recorded.
                        MainActivity.mDrawerLayout.openDrawer(MainActivity.drawerListMenu);
                    } else if (homeCategoryList.get(4).geteServiceid().equalsIgnoreCase("AR000002")) {
                        loadFragmentManager(new AugmentedEaseMainFragment(),
                                "AR for EASE", "AR for EASE", homeCategoryList.get(4).geteServiceid());
                    } else {
                        SharedPreferences.Editor settingsedit_recents = mHDBFileupload.edit();
                        settingsedit_recents.putString(homeCategoryList.get(4).getTitle(), homeCategoryList.get(4).getFileupload());
                        settingsedit_recents.commit();
                        loadIntentManager(WebviewActivity.class, "" + homeCategoryList.get(4).getTitle(), homeCategoryList.get(4).geteServiceid(), homeCategoryList.get(4).getUrl(), true);
                    }

    			}
            }
        });

        // Tile 6 opens the AR fragment; its title makes loadFragmentManager clear the action bar
        // title and make the bar transparent.
        home6_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTMTracker("AR for EASE");

                loadFragmentManager(new AugmentedEaseMainFragment(),
                        "AR for EASE", "AR for EASE", "AR000002");
            }
        });
    }

    /**
     * Shows an indeterminate progress dialog themed through a ContextThemeWrapper, with the
     * message set in a custom font span. Back presses cannot cancel it because cancelable is
     * false, so the listener only runs when cancel() is called on the dialog.
     */
    public void showLoading() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);

        Spannable text = new SpannableString("Please wait while we load the information.");
        text.setSpan(new TypeFace(ctw, "fonts/Cabin-Regular.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progress = ProgressDialog.show(ctw, "", text, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }
        });

    }

    /**
     * Rebuilds the list on every resume. With no last-use times it shows POPULAR, fetched from the
     * server when connected or seeded by AsyncClass when not. Otherwise it shows LAST USED, up to
     * four titles ordered newest first by sortrecentlySearch. It also starts the tile-5 catalogue
     * refresh and restores the notification badges that the launch helpers hide.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The title written by the N0006 launches is removed from the last-use times on every
        // resume, so it cannot appear in LAST USED.
        SharedPreferences.Editor urls_insert = sortedUrlsLanding.edit();
        urls_insert.remove("Ask HDB");
        urls_insert.commit();
        // The snapshot is taken after the removal, so the emptiness test below sees it. Example:
        // if the removed title was the only one recorded, the map is empty and POPULAR is shown.
        sortedFavMap = sortedUrlsLanding.getAll(); // LAST USE MAP
        serviceIdsByTitle = mHDBServiceId.getAll();

        // Asynchronous; homeCategoryList fills later. A tile-5 tap before the response arrives
        // still sees fewer than five entries.
        callJSONMethod("1");

        TextView titleRecent = (TextView) view.findViewById(R.id.lastUsedLabel);
        mAdapter = new LastUsedAdapter(getActivity());
        // Emptiness of RECENT_URLS alone picks the label and the data source; RECENT_PREFERENCES
        // is not consulted for this choice.
        if (sortedFavMap.isEmpty()) {
            titleRecent.setText("POPULAR");
            // No active connected network means the built-in list is stored instead of the server
            // one.
            if (IsInternetConnectionAvailable()) {
                popularDataJSON();
            } else {
                AsyncClass task = new AsyncClass();
                task.execute("");
            }
        } else {
            titleRecent.setText("LAST USED");

            if (null != mHDBSettings) {
                favMap = mHDBSettings.getAll(); // LAST USE MAP
            }
            // Must run after the snapshots above and before the loop below, which reads the
            // urlTitle it fills.
            sortrecentlySearch();

            if (favMap != null) {
                itemsRecent = new ArrayList<String[]>();
                for (int i = 0; i < urlTitle.size(); i++) {
                    // The id comes from the snapshot taken before sortrecentlySearch wrote its
                    // ids, so it can be null for a title new to SERVICEID_PREFERENCES.
                    // onListItemClick copes with a null second value by keeping the preference
                    // url.
                    String[] temp = {urlTitle.get(i).trim(), (String) serviceIdsByTitle.get(urlTitle.get(i))};
                    if (!itemsRecent.contains(temp) && !temp[0].equalsIgnoreCase("Ask HDB")) {
                        itemsRecent.add(temp);
                    }

                }
            }

            // Rows are added in urlTitle order, newest first, so the adapter shows the latest use
            // at the top.
            for (int i = 0; i < itemsRecent.size(); i++) {
                mAdapter.addItem(itemsRecent.get(i));
            }
            if (mAdapter != null) {

                // The adapter is set before being invalidated so the list redraws from the new
                // rows.
                setListAdapter(mAdapter);

                mAdapter.notifyDataSetInvalidated();
            }
        }

        Spannable text = new SpannableString("");
        text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        try {
            // The badges are hidden by each launch helper and shown again here. Any exception from
            // these static views is logged, not thrown.
            if (MainActivity.alert != null) {
                MainActivity.alert.setVisibility(View.VISIBLE);
            }
            if (MainActivity.unreadAnnouncement > 0) {
                MainActivity.notifCount.setVisibility(View.VISIBLE);
                MainActivity.notifCount.setText(String.valueOf(MainActivity.unreadAnnouncement));
            }
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Records the launch in five preference files, then opens url. If the title's file-upload flag
     * is "yes" or "Y" in any case, a dialog sends it to the external browser; otherwise it opens
     * activityClass with title, url and isEService extras. A title missing from
     * FILEUPLOAD_PREFERENCES makes the flag lookup throw, and the catch below then opens
     * activityClass with the same extras.
     */
    private void loadIntentManager(Class activityClass, String title, final String serviceId, final String url,
                                   boolean isEService) {
        try {
            // Hides the badges while another screen is on top; onResume shows them again.
            MainActivity.alert.setVisibility(View.GONE);
            MainActivity.notifCount.setVisibility(View.GONE);
            SharedPreferences.Editor recentTimesEditor = sortedUrlsLanding.edit();
            SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
            recentTimesEditor.putLong(title, System.currentTimeMillis());
            // Commit the edits!
            recentTimesEditor.commit();
            // The title is the key in every file written here, so callers must pass the same title
            // they use elsewhere for the service.
            settingsedit_recents.putString(title, serviceId);
            settingsedit_recents.apply();

            SharedPreferences.Editor settingsedit = mHDBServiceId.edit();
            settingsedit.putString(title, serviceId);
            settingsedit.apply();


            SharedPreferences.Editor mHDBSer = mHDBServices.edit();
            mHDBSer.putString(serviceId, title);
            mHDBSer.apply();


            SharedPreferences.Editor mHDBSerUrl = mHDBServicesURL.edit();
            mHDBSerUrl.putString(title, url);
            mHDBSerUrl.apply();

            // Read after the writes above, none of which touch this file; callers that need a
            // particular flag store it before calling.
            Map<String, ?> fileupld = mHDBFileupload.getAll();

            if ((fileupld.get(title).toString().equalsIgnoreCase("yes") || fileupld.get(title).toString().equalsIgnoreCase("Y"))) {
                Spannable text1 = new SpannableString(getResources().getString(R.string.app_name));
                text1.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Spannable text = new SpannableString("As this service requires you to upload photos or documents, you will be redirected to Google Chrome for a better transactional experience.");
                text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog).setIcon(null)
                        .setTitle(text1).setMessage(text).setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent i = new Intent(
                                                Intent.ACTION_VIEW, Uri
                                                .parse(url));
                                        // setPackage limits the intent to one browser package; if
                                        // that package is absent, startActivity throws and the
                                        // user gets a toast instead.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.setPackage("com.android.chrome");
                                        try {
                                            startActivity(i);
                                        } catch (Exception e) {
                                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                                            Spannable text = new SpannableString("For best viewing experience, please download Google Chrome.");
                                            text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                                        }

                                    }
                                });
                alertDialog.create();
                alertDialog.show();
            } else {
                Intent intent = new Intent(getActivity(), activityClass);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("url", url);
                bundle.putBoolean("eservice", isEService);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } catch (Exception e) {
            // Also reached when a badge view or a preference write above throws. The remaining
            // writes are then skipped, but the activity still opens.
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

            Intent intent = new Intent(getActivity(), activityClass);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putBoolean("eservice", isEService);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Records the launch like loadIntentManager but with an empty url, swaps the fragment into
     * main_content under tag fragmentId with a back-stack entry, and sets the action bar title.
     * The title string is also the preference key. An empty title or "AR for EASE" gives a
     * transparent bar with no title; any other title, even a single space, keeps the
     * action_bar_color background.
     */
    private void loadFragmentManager(Fragment fragment, String title, String fragmentId, final String Id) {
        // Resets the drawer selection to -1 and has the activity rebuild its options menu for the
        // new content.
        MainActivity.menuPosition = -1;
        getActivity().invalidateOptionsMenu();
        SharedPreferences.Editor recentTimesEditor = sortedUrlsLanding.edit();
        SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
        recentTimesEditor.putLong(title, System.currentTimeMillis());
        // Commit the edits!
        recentTimesEditor.commit();
        settingsedit_recents.putString(title, Id);
        settingsedit_recents.apply();

        SharedPreferences.Editor settingsedit = mHDBServiceId.edit();
        settingsedit.putString(title, Id);
        settingsedit.apply();


        SharedPreferences.Editor mHDBSer = mHDBServices.edit();
        mHDBSer.putString(Id, title);
        mHDBSer.apply();


        SharedPreferences.Editor mHDBSerUrl = mHDBServicesURL.edit();
        mHDBSerUrl.putString(title, "");
        mHDBSerUrl.apply();


        MainActivity.alert.setVisibility(View.GONE);
        MainActivity.notifCount.setVisibility(View.GONE);

        // The back-stack entry lets Back return to the home list. The commit is asynchronous, so
        // the fragment is attached after this method returns.
        getFragmentManager().beginTransaction().replace(R.id.main_content, fragment, fragmentId).addToBackStack(null).commit();

        SpannableString s = new SpannableString(title);
        s.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.otf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(s);
        // MainActivity keeps the spanned title; the empty-title branch below overwrites it with
        // "".
        MainActivity.mDrawerTitle = s;

        if (s.toString().equals("") || s.toString().equalsIgnoreCase("AR for EASE")) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            MainActivity.mDrawerTitle = "";
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.action_bar_color)));

            MainActivity.alert.setVisibility(View.GONE);
            MainActivity.notifCount.setVisibility(View.GONE);
        }
    }

    /**
     * Fills urlTitle with up to noOfFields titles from RECENT_URLS, newest first, and stores each
     * title's service id in SERVICEID_PREFERENCES. Timestamps become keys of an ascending TreeMap,
     * whose key list is then reversed. Example: RECENT_URLS {A:100, B:300, C:200} gives keys [300,
     * 200, 100] and titles B, C, A. Two titles stamped in the same millisecond share one key, and
     * only the last one put survives.
     */
    private void sortrecentlySearch() {

        urlTitle = new ArrayList<>();
        urls = new ArrayList<>();

        // Reopens the file and takes a fresh snapshot rather than relying on the one taken in
        // onResume.
        sortedUrlsLanding = getActivity().getSharedPreferences("RECENT_URLS",
                Context.MODE_PRIVATE);
        sortedFavMap = sortedUrlsLanding.getAll();

        Map<Long, String> mapLong = new TreeMap<Long, String>();
        TreeMap<Long, String> sortedPatientsByVal = new TreeMap<Long, String>();

        if (sortedFavMap != null) {
            for (Map.Entry<String, ?> entry : sortedFavMap.entrySet()) {
                mapLong.put((Long) entry.getValue(), entry.getKey().toString());
            }
        }

        // Most recently used first
        List<Long> keys = new ArrayList<Long>(mapLong.keySet());
        Collections.reverse(keys);

        // master only supplies the loop count, which equals keys.size().
        Object[] master = mapLong.entrySet().toArray();

        for (int i = 0; i < master.length; i++) {

            // Once four titles are collected, the remaining entries are skipped. Rejected or
            // repeated titles do not count, so more than four entries may be read.
            if (urlTitle.size() < noOfFields) {
                String serviceId;
                String title;
                try {
                    // A new DBAdapter is opened for each entry and closed in the finally block,
                    // even when getService throws.
                    DBAdapter dbAdapter = new DBAdapter(getContext());
                    dbAdapter.open();
                    ListOfServicesProvider.Service record;
                    try {
                        record = dbAdapter.getService(mapLong.get(keys.get(i)));
                    } finally {
                        dbAdapter.close();
                    }

                    serviceId = record.serviceid;
                    title = record.title;

                } catch (Exception e) {
                    // Any failure in the lookup, including a null record, falls back to the raw
                    // title and its RECENT_PREFERENCES id, or "0000" if it has none.
                    serviceId = mHDBSettings.getString(mapLong.get(keys.get(i)), "0000");
                    title = mapLong.get(keys.get(i)).trim();

                }

                try {
                    // Skips a title already taken, "NA" in any case, or a blank title.
                    if (!(urlTitle.contains(title)) && (!((title.trim()).equalsIgnoreCase("NA"))&&!(title.trim()).equalsIgnoreCase(""))) {

                        urlTitle.add(title.trim());
                        mHDBServiceId = getActivity().getSharedPreferences(
                                "SERVICEID_PREFERENCES",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor settingsedit = mHDBServiceId.edit();

                        settingsedit.putString(title.trim(),
                                serviceId);
                        settingsedit.apply();
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }

        }
    }

    /**
     * Offline fallback for the popular list. onPreExecute shows progressDlg, doInBackground writes
     * a built-in list into the preference files, and onPostExecute dismisses the dialog and builds
     * the list through loadServices. doInBackground returns null, and onPostExecute does not use
     * its argument.
     */
    class AsyncClass extends AsyncTask<String, ArrayList<String>, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            Spannable text = new SpannableString("Loading. Please waiting...");
            text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Unlike showLoading, this dialog can be cancelled with Back.
            progressDlg = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog), "", text, true, true);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            mHDBSettings = getActivity().getSharedPreferences("RECENT_PREFERENCES",
                    Context.MODE_PRIVATE);
            mHDBServices = getActivity().getSharedPreferences("SERVICES_LIST",
                    Context.MODE_PRIVATE);
            mHDBServicesURL = getActivity().getSharedPreferences("SERVICES_URL",
                    Context.MODE_PRIVATE);
            mHDBFileupload = getActivity().getSharedPreferences("FILEUPLOAD_PREFERENCES",
                    Context.MODE_PRIVATE);
            mHDBServiceId = getActivity().getSharedPreferences("SERVICEID_PREFERENCES",
                    Context.MODE_PRIVATE);
            // The flag snapshot is taken once, before any writes, and decides below which titles
            // already have a flag.
            Map<String, ?> fileupld = mHDBFileupload.getAll();
            try {
                mHDBPopular = getActivity().getSharedPreferences(
                        "POPULAR_PREFERENCES",
                        Context.MODE_PRIVATE);
                try {
                    // Built-in popular list used while offline
                    String json = "[ { \"eserviceid\": \"E010034\", \"title\": \"Resale Flat Prices in AR\", \"category\": \"popular\", \"fileupload\": \"\", \"url\": \"https://services2.lanmerel.gov.sg/webapp/BB33RTIS/BB33PReslTrans.jsp\" },{ \"eserviceid\": \"P000001\", \"title\": \"My HDBPage\", \"category\": \"popular\", \"fileupload\": \"Yes\", \"url\": \"https://services2.lanmerel.gov.sg/webapp/FI10PPORTAL/FI10PAtAGlance.jsp\" },{ \"eserviceid\": \"E020004\", \"title\": \"Renewal of Season Parking\", \"category\": \"popular\", \"fileupload\": \"Yes\", \"url\": \"https://services2.lanmerel.gov.sg/webapp/BN22ERENEW/BN22PRenewTerms.jsp\" } ]";
                    // Each entry needs eserviceid, title, fileupload and url. A missing key throws
                    // JSONException, which is caught below; the entries already written stay in
                    // place.
                    JSONArray array = new JSONArray(json);
                    itemsPopular = new ArrayList<String[]>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        jsonObject.getString("title");
                        jsonObject.getString("url");
                        SharedPreferences.Editor popularEditor = mHDBPopular
                                .edit();
                        popularEditor.putString(jsonObject.getString("title"),
                                jsonObject.getString("url"));
                        popularEditor.commit();
                        // A title that already has a flag keeps it; only titles new to the file
                        // take the built-in flag.
                        if (fileupld!=null &&  !fileupld.containsKey(jsonObject.getString("title")) ) {
                        	SharedPreferences.Editor settingsedit_fileupld = mHDBFileupload.edit();
                            settingsedit_fileupld.putString(
                                    jsonObject.getString("title"),
                                    jsonObject.getString("fileupload"));
                            settingsedit_fileupld.commit();
                        }
                        // Writes the same three mappings as popularDataJSON: title to id, id to
                        // title, and title to url.
                        SharedPreferences.Editor settingsedit = mHDBServiceId
                                .edit();
                        settingsedit.putString(jsonObject.getString("title"),
                                jsonObject.getString("eserviceid"));
                        settingsedit.commit();

                        SharedPreferences.Editor mHDBSer = mHDBServices.edit();

                        mHDBSer.putString(jsonObject.getString("eserviceid"),
                                jsonObject.getString("title"));
                        mHDBSer.commit();

                        SharedPreferences.Editor mHDBSerUrl = mHDBServicesURL.edit();

                        mHDBSerUrl.putString(jsonObject.getString("title"),
                                jsonObject.getString("url"));
                        mHDBSerUrl.commit();
                        // Dismisses after the first stored entry; onPostExecute checks isShowing
                        // so a second dismiss is skipped.
                        if (progressDlg.isShowing()) {
                            progressDlg.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);

                }
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (progressDlg.isShowing()) {
                progressDlg.dismiss();
            }

            // By now mHDBPopular is open, so loadServices builds from the popular map rather than
            // RECENT_PREFERENCES.
            loadServices();

            super.onPostExecute(result);

        }
    }

    /**
     * Fetches the popular list through Retrofit and writes each entry's title-to-url into
     * POPULAR_PREFERENCES, along with the id, reverse-id, url and, for new titles, flag mappings.
     * It rebuilds the list after each entry. The callback returns early once the fragment has no
     * activity. A parse error stops at the failing entry and keeps the writes of earlier entries.
     */
    private void popularDataJSON() {
        apiInterface.popularDataJson().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (getActivity() == null) {
                    return;
                }
                mHDBSettings = getActivity().getSharedPreferences("RECENT_PREFERENCES",
                        Context.MODE_PRIVATE);
                mHDBServices = getActivity().getSharedPreferences("SERVICES_LIST",
                        Context.MODE_PRIVATE);
                mHDBServicesURL = getActivity().getSharedPreferences("SERVICES_URL",
                        Context.MODE_PRIVATE);
                mHDBFileupload = getActivity().getSharedPreferences("FILEUPLOAD_PREFERENCES",
                        Context.MODE_PRIVATE);
                mHDBServiceId = getActivity().getSharedPreferences("SERVICEID_PREFERENCES",
                        Context.MODE_PRIVATE);
                Map<String, ?> fileupld = mHDBFileupload.getAll();
                mHDBServiceId.getAll();
                try {
                    mHDBPopular = getActivity().getSharedPreferences(
                            "POPULAR_PREFERENCES",
                            Context.MODE_PRIVATE);
                    JSONArray array = null;
                    try {
                        // Strip the JSONP wrapper around the array
                        String json = response.body().string().replace("polr(", "").replace("])", "]");
                        // Example: a body polr([{..}]) loses polr( to give [{..}]), then ])
                        // becomes ], leaving [{..}] for JSONArray. A body without the wrapper
                        // passes through unchanged unless it contains ]).
                        array = new JSONArray(json);
                        itemsPopular = new ArrayList<String[]>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            jsonObject.getString("title");
                            jsonObject.getString("url");
                            SharedPreferences.Editor popularEditor = mHDBPopular
                                    .edit();
                            popularEditor.putString(jsonObject.getString("title"),
                                    jsonObject.getString("url"));
                            popularEditor.apply();
                            if (fileupld != null && !fileupld.containsKey(jsonObject.getString("title"))) {
                                SharedPreferences.Editor settingsedit_fileupld = mHDBFileupload.edit();
                                settingsedit_fileupld.putString(
                                        jsonObject.getString("title"),
                                        jsonObject.getString("fileupload"));
                                settingsedit_fileupld.apply();
                            }

                            SharedPreferences.Editor settingsedit = mHDBServiceId.edit();
                            // commit writes each id synchronously, so the loadServices call below
                            // reads the ids already stored.
                            settingsedit.putString(jsonObject.getString("title"), jsonObject.getString("eserviceid"));
                            settingsedit.commit();

                            SharedPreferences.Editor mHDBSer = mHDBServices.edit();

                            mHDBSer.putString(jsonObject.getString("eserviceid"), jsonObject.getString("title"));
                            mHDBSer.commit();

                            SharedPreferences.Editor mHDBSerUrl = mHDBServicesURL.edit();

                            mHDBSerUrl.putString(jsonObject.getString("title"), jsonObject.getString("url"));
                            mHDBSerUrl.commit();

                            // Runs after every entry, so the list is rebuilt once per entry and
                            // ends up showing all of them. With an empty array it never runs and
                            // no adapter is set.
                            loadServices();
                        }
                    } catch (Exception e) {
                        LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                }
            }

            // Nothing is done on failure; no new adapter is set, and the stored data stays as it
            // was.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Builds itemsPopular from POPULAR_PREFERENCES once a popular load has opened it, else from
     * RECENT_PREFERENCES, and sets a fresh LastUsedAdapter. Each row is {title, stored value}. The
     * map is first inverted to value-to-title in a LinkedHashMap, so titles sharing a value
     * collapse into one row, and the title iterated last wins. Example: {A:u1, B:u1, C:u2} gives
     * two rows.
     */
    private void loadServices() {

        if (mHDBPopular != null) {
            favMap = mHDBPopular.getAll(); // POPULAR MAP
        } else {
            if (mHDBSettings != null) {
                favMap = mHDBSettings.getAll(); // LAST USE MAP
            }
        }

        if (favMap != null) {
            itemsPopular = new ArrayList<String[]>();

            LinkedHashMap<String, String> map_url = new LinkedHashMap<String, String>();
            // Row order follows the first appearance of each value in getAll's iteration order.
            for (Map.Entry<String, ?> entry : favMap.entrySet()) {
                map_url.put((String) entry.getValue(), entry.getKey().toString());
            }

            List<String> keys_popular = new ArrayList<String>(map_url.keySet());

            for (int i = 0; i < keys_popular.size(); i++) {
                String id = mHDBServiceId.getString(map_url.get(keys_popular.get(i)), "0000");
                String urlNew = mHDBServices.getString(id, "NA");
                // The second field is looked up again by title, so it is that title's own stored
                // value.
                String[] temp = {map_url.get(keys_popular.get(i)), (String) favMap.get(map_url.get(keys_popular.get(i)))};
                itemsPopular.add(temp);
            }
        }
        mAdapter = new LastUsedAdapter(getActivity());


        // itemsPopular is null only if no popular load or rebuild has run yet; the adapter is then
        // set empty.
        if (itemsPopular != null) {

            for (int i = 0; i < itemsPopular.size(); i++) {
                mAdapter.addItem(itemsPopular.get(i));
            }

        }
        if (mAdapter != null) {

            setListAdapter(mAdapter);

            mAdapter.notifyDataSetInvalidated();
        }
    }


    /**
     * Routes a tapped row. service[0] is the title, and service[1] is a service id for LAST USED
     * rows or a url for POPULAR rows. The tap is recorded in RECENT_URLS, then routing follows the
     * title's id in SERVICEID_PREFERENCES. A title with no id, or an id not matched below, goes
     * through the file-upload check to the browser dialog or WebviewActivity. Any failure inside
     * is logged, and the tap then does nothing more.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final String[] service = (String[]) l.getItemAtPosition(position);
        String url;

        Map<String, ?> fileupld = mHDBFileupload.getAll();
        Map<String, ?> idServicelist = mHDBServiceId.getAll();
        // URL priority: a row value containing "http", then a stored id containing "http", then
        // SERVICES_URL, then the catalogue's (ESERVICES). A null row value keeps that one.
        url = mHDBServicesURL.getString(service[0], mHDBEservices.getString(service[0], ""));
        // Example: row {X, E1}, with X missing from SERVICES_URL and mapped to E1 in
        // SERVICEID_PREFERENCES, keeps X's ESERVICES url, or "" if X has none.
        if (service[1] != null) {
            if (service[1].contains("http")) {
                url = service[1];
            } else {
                if (idServicelist.get(service[0]) != null && idServicelist.get(service[0]).toString().contains("http")) {
                    url = idServicelist.get(service[0]).toString();
                }
            }
        }

        try {
            SharedPreferences.Editor recentPrefs = sortedUrlsLanding.edit();
            // The new timestamp moves this title to the top of LAST USED and, from POPULAR, makes
            // the next resume show LAST USED.
            recentPrefs.putLong(service[0], System.currentTimeMillis());
            recentPrefs.commit();
            // A final copy, so the dialog listeners below can read the url.
            final String finalNavUrl = url;
            // A title with no SERVICEID_PREFERENCES entry falls through to the branches below.
            if (idServicelist.get(service[0]) != null) {
                if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0001")) {
                    bundle.putString("Explore", "explore");
                    bundle.putString("Explore", "explore_concierge");
                    // Logs the concierge tap as the explore_concierge screen and sends an explore
                    // event with the shared bundle field.
                    mFirebaseAnalytics.setCurrentScreen(getActivity(), "explore_concierge", null /* class override */);
                    mFirebaseAnalytics.logEvent("explore", bundle);
                    MainActivity activity = (MainActivity) getActivity();
                    final Intent intent = activity.getIntent();
                    TypeFaceUtil.overrideFont(activity, "SERIF", "fonts/Cabin-Regular.ttf");
                    // Same backNavigation routing as tile 1, but here a null intent and a null
                    // backNavigation fall into one else branch.
                    if (null != intent && MainActivity.backNavigation != null) {

                        if (MainActivity.backNavigation.equals("AppointmentList")) {
                            MainActivity.backNavigation = "main_concierge";
                            Intent i = new Intent(getActivity(), MyAppointmentsList.class);
                            startActivity(i);
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else if (MainActivity.backNavigation.equals("Reg_appointment_screen")) {
                            MainActivity.backNavigation = "main_concierge";
                            Intent i = new Intent(getActivity(), GetQueueNumberScreenActivity.class);
                            i.putExtra("date_time", CommonData.AppointmentDataTime);
                            i.putExtra("numCase", CommonData.AppointmentRefNo);
                            i.putExtra("date", CommonData.AppointmentDate);
                            i.putExtra("address", CommonData.AppointmentAddress);
                            i.putExtra("location", CommonData.AppointmentLocation);
                            i.putExtra("custType", CommonData.AppointmentCustype);
                            i.putExtra("codeApptm", CommonData.Appointmentcodeapptm);
                            i.putExtra("caseapptm", CommonData.Appointmentcaseapptm);
                            i.putExtra("listtype", CommonData.AppointmentListtype);
                            i.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                            i.putExtra("personName", CommonData.AppointmentPersonName);
                            i.putExtra("topic1", CommonData.AppointmentTopic1);
                            i.putExtra("mobileNo", CommonData.mobileNo);
                            startActivity(i);
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else if (MainActivity.backNavigation.equals("got_queue_number")) {
                            MainActivity.backNavigation = "main_concierge";

                            SharedPreferences pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            String notification_data_bundle = pref.getString("turn_on_notification_page_json_data", "");
                            ApplicationClass.isFromUpComingClass = false;
                            final Intent q_intent = new Intent(getActivity(), WaitingScreenActivity.class);
                            q_intent.putExtra("page", "1");
                            q_intent.putExtra("queue_no", CommonData.QueueNumber);
                            q_intent.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                            q_intent.putExtra("date_time", CommonData.AppointmentDataTime);
                            q_intent.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                            q_intent.putExtra("listtype", CommonData.AppointmentListtype);
                            activity.startActivity(q_intent);
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else if (MainActivity.backNavigation.equals("Notification_current_screen")) {
                            MainActivity.backNavigation = "main_concierge";
                            Intent i = new Intent(getActivity().getApplicationContext(), NotificationOnActivity.class);

                            i.putExtra("screen_name", "to_counter_screen");
                            i.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                            i.putExtra("date_time", CommonData.AppointmentDataTime);
                            i.putExtra("queueNo", CommonData.QueueNumber);
                            i.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                            i.putExtra("counterNo", CommonData.counterNumber);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else if (MainActivity.backNavigation.equals("to_missed_queue")) {
                            MainActivity.backNavigation = "main_concierge";
                            Intent i = new Intent(getActivity().getApplicationContext(), NotificationOnActivity.class);

                            i.putExtra("screen_name", "to_missed_queue");
                            i.putExtra("AppointmentRefNo", CommonData.AppointmentRefNo);
                            i.putExtra("date_time", CommonData.AppointmentDataTime);
                            i.putExtra("queueNo", CommonData.QueueNumber);
                            i.putExtra("officeNo", CommonData.AppointmentOfficeNo);
                            i.putExtra("counterNo", CommonData.counterNumber);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else if (MainActivity.backNavigation.equals("AppointmentListHistory")) {
                            MainActivity.backNavigation = "main_concierge";
                            Intent i = new Intent(getActivity(), AppointmentHistoryActivity.class);
                            startActivity(i);
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else if (MainActivity.backNavigation.equals("Acknowledgement_Activity_screen")) {
                            MainActivity.backNavigation = "main_concierge";
                            Intent i = new Intent(getActivity(), Acknowledgement_Activity.class).putExtra("apptNo", CommonData.AppointmentRefNo);
                            startActivity(i);
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else if (MainActivity.backNavigation.equals("DocumentListScreen")) {
                            MainActivity.backNavigation = "main_concierge";
                            Intent i = new Intent(getActivity(), MobileConciergeDocumentActivity.class);
                            i.putExtra("numCase", CommonData.DocNumCase);
                            i.putExtra("custType", CommonData.DocCustomerTypeApptm);
                            i.putExtra("codeApptm", CommonData.DocCodeApptm);
                            i.putExtra("caseApptm", CommonData.DocCaseApptm);
                            i.putExtra("listtype", CommonData.DocListType);
                            i.putExtra("personName", CommonData.DocPersonName);
                            i.putExtra("topic1", CommonData.DocTopic1);
                            startActivity(i);
                            activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        } else {
                            loadFragmentManager(new ConciergeMainFragment(),
                                    "", "Mobile Concierge", "N0001");
                        }

                    } else {
                        loadFragmentManager(new ConciergeMainFragment(),
                                "", "Mobile Concierge", "N0001");
                    }

                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0002")) {
                    SharedPreferences.Editor settingsedit_f = mHDBFileupload.edit();
                    // Stores "NA" as the web fragment title's flag, a value that is neither "yes"
                    // nor "Y".
                    settingsedit_f.putString("Ask Jamie @ HDB", "NA");
                    settingsedit_f.commit();

                    GTMTracker("Ask Jamie");
                    Fragment frag = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Ask Jamie @ HDB");
                    bundle.putString("url", CommonData.ASK_JAMIE_URL);
                    bundle.putBoolean("eservice", false);
                    frag.setArguments(bundle);
                    loadFragmentManager(frag, " ", "Ask Jamie", "N0002");
                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0003")) {
                    loadFragmentManager(TabbedActivity.newInstance(),
                            "e-Services", "eServices", "N0003");

                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0005")) {
                    // The N0005, N0006 and N0008 rows open fixed urls under fixed titles, which
                    // loadIntentManager records and checks for a flag.
                    loadIntentManager(WebviewActivity.class, "Sales Launch", "N0005", "https://esales.lanmerel.gov.sg", false);

                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0006")) {
                    loadIntentManager(WebviewActivity.class, "Ask HDB", "N0006", "https://askhdb.lanmerel.gov.sg/ifaq.aspx?topfaqs=0&n=0&category=60665", false);

                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0007")) {
                    loadFragmentManager(new MainActivityShops(),
                            "Where2Shop", "Where2Shop", "N0007");
                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("AR000002")) {
                    loadFragmentManager(new AugmentedEaseMainFragment(),
                            "AR for EASE", "AR for EASE", "AR000002");
                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0008")) {
                    loadIntentManager(WebviewActivity.class, "HDB InfoWEB", "N0008", "https://www.lanmerel.gov.sg", false);

                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("E010105") ||
                        idServicelist.get(service[0]).toString().contains("webapp/BR12AWRentalEnq")) {
                    TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Regular.ttf");
                    SharedPreferences.Editor settingsedit = mHDBSettings.edit();
                    // Replaces the stored value with the plain id, so later lookups of this title
                    // see the id.
                    settingsedit.putString(service[0], "E010105");
                    settingsedit.commit();

                    Bundle bundle = new Bundle();
                    bundle.putString("layer", "marketList");
                    Intent intent = new Intent(getActivity(), MainActivityResale.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("E020040")) {
                    SharedPreferences.Editor settingsedit = mHDBSettings.edit();
                    settingsedit.putString(service[0], "E020040");
                    settingsedit.commit();

                    startActivity(new Intent(getActivity(), MainActivityCarparkAR.class));


                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("AR000001")) {
                    SharedPreferences.Editor settingsedit = mHDBSettings.edit();
                    settingsedit.putString(service[0], "AR000001");
                    settingsedit.commit();
                    startActivity(new Intent(getActivity(), ARLandingActivity.class));
                } else if (idServicelist.get(service[0]).toString().contains("webapp/BB33RTIS/BB33PReslTrans.jsp") ||
                        idServicelist.get(service[0]).toString().equalsIgnoreCase("E010034")) {
                    SharedPreferences.Editor settingsedit = mHDBSettings.edit();
                    settingsedit.putString(service[0], "E010034");
                    settingsedit.commit();

                    Bundle bundle = new Bundle();
                    bundle.putString("layer", "resaleList");
                    Intent intent = new Intent(getActivity(), MainActivityResale.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0003")) {
                    loadFragmentManager(TabbedActivity.newInstance(),
                            "e-Services", "eServices", "N0003");
                } else if (idServicelist.get(service[0]).toString().equalsIgnoreCase("N0004") ||
                        idServicelist.get(service[0]).toString().equalsIgnoreCase("https://services2.lanmerel.gov.sg/web/fi10/emap.html")) {

                    // initGPSQuery sets mainTag itself when both permissions are held; otherwise
                    // it only requests them.
                    initGPSQuery();

                } else {
                    // No stored flag, or a flag other than "yes"/"Y", opens the url in
                    // WebviewActivity with eservice true.
                    if (fileupld.get(service[0]) != null) {
                        if (fileupld.get(service[0]).toString().equalsIgnoreCase("yes") || fileupld.get(service[0]).toString().equalsIgnoreCase("Y")) {

                            SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
                            // Stores the row's second value, so after a POPULAR row
                            // RECENT_PREFERENCES holds a url under the title.
                            settingsedit_recents.putString(service[0], service[1]);
                            settingsedit_recents.commit();

                            Spannable text = new SpannableString(getResources().getString(R.string.app_name));
                            text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Spannable text1 = new SpannableString("As this service requires you to upload photos or documents, you will be redirected to Google Chrome for a better transactional experience.");
                            text1.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog).setIcon(null)
                                    .setTitle(text).setMessage(text1).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // With a null second value, the OK button closes the
                                                    // dialog without opening anything.
                                                    if (service[1] != null) {
                                                        Intent i = new Intent(
                                                                Intent.ACTION_VIEW, Uri
                                                                .parse(finalNavUrl));
                                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        i.setPackage("com.android.chrome");
                                                        try {
                                                            startActivity(i);
                                                        } catch (Exception e) {
                                                            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                                                            Spannable text = new SpannableString("For best viewing experience, please download Google Chrome.");
                                                            text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }
                                            });
                            alertDialog.create();
                            alertDialog.show();

                        } else {

                            Intent intent = new Intent(getActivity(), WebviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", service[0]);
                            bundle.putString("url", url);
                            bundle.putBoolean("eservice", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", service[0]);
                        bundle.putString("url", url);
                        bundle.putBoolean("eservice", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            } else {
                // Path for titles with no id: the same flag checks apply, but the OK button here
                // opens finalNavUrl without a null check on the row value.
                if (fileupld.get(service[0]) != null) {
                    if (fileupld.get(service[0]).toString().equalsIgnoreCase("yes") || fileupld.get(service[0]).toString().equalsIgnoreCase("Y")) {

                        SharedPreferences.Editor settingsedit_recents = mHDBSettings.edit();
                        settingsedit_recents.putString(service[0], service[1]);
                        settingsedit_recents.commit();

                        Spannable text = new SpannableString(getResources().getString(R.string.app_name));
                        text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Bold.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Spannable text1 = new SpannableString(getResources().getString(R.string.app_name));
                        text1.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw).setIcon(null)
                                .setTitle(text).setMessage(text1).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent i = new Intent(
                                                        Intent.ACTION_VIEW, Uri
                                                        .parse(finalNavUrl));
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                i.setPackage("com.android.chrome");
                                                try {
                                                    startActivity(i);
                                                } catch (Exception e) {
                                                    LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                                                    Spannable text = new SpannableString("For best viewing experience, please download Google Chrome.");
                                                    text.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                        alertDialog.create();
                        alertDialog.show();

                    } else {

                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", service[0]);
                        bundle.putString("url", url);
                        bundle.putBoolean("eservice", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", service[0]);
                    bundle.putString("url", url);
                    bundle.putBoolean("eservice", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
        }
    }

    private void displayFirebaseRegId() {
        SharedPreferences pref = getActivity().getSharedPreferences("one_signal", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
    }

    /**
     * Starts the asynchronous catalogue refresh; homeCategoryList changes only when the response
     * arrives.
     */
    private void callJSONMethod(String checkTab) {
        newExploreJSONDetails();
    }

    /**
     * Logs an OnTap event naming the tapped feature. Example: menu "e-Services" gives the label
     * "Home - Explore Our Services - e-Services". It writes into the shared params Bundle, so keys
     * from earlier events are sent along too.
     */
    private void GTMTracker(String menu) {
        params.putString("navigation", "Explore Our Services - " + menu);
        params.putString("environment", CommonData.site_environment);
        params.putString("gtm_container_id_version", CommonData.GTM_ID);
        params.putString("event_category", "Mobile@HDB");
        params.putString("event_action", "Tap");
        params.putString("event_label", "Home - Explore Our Services - " + menu);
        params.putString("screen_name", "Home");
        mFirebaseAnalytics.logEvent("OnTap", params);
    }

    /**
     * Replaces homeCategoryList with the server's entries, each needing eServiceid, Title,
     * ImageCategory, Url and Fileupload, all trimmed, and then appends a fixed AR000001 entry. A
     * null body returns early, and onFailure also leaves the old list. A missing key or read error
     * stops parsing: the new list, already swapped in, keeps what was parsed so far and has no
     * appended entry. Example: three server entries give four items, so tile 5 only reloads.
     */
    private void newExploreJSONDetails() {

        apiInterface.newExploreJson().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    homeCategoryList = new ArrayList<>();

                    JSONArray array = new JSONArray(response.body().string());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        HomeCategory homeCategory = new HomeCategory();
                        homeCategory.seteServiceid(jsonObject.getString("eServiceid").trim());

                        homeCategory.setTitle(jsonObject.getString("Title").trim());
                        homeCategory.setImageCategory(jsonObject.getString("ImageCategory").trim());
                        homeCategory.setUrl(jsonObject.getString("Url").trim());
                        homeCategory.setFileupload(jsonObject.getString("Fileupload").trim());
                        homeCategoryList.add(homeCategory);
                    }
                    HomeCategory homeCategory = new HomeCategory();
                    homeCategory.seteServiceid("AR000001");
                    homeCategory.setTitle("AR for HIP");
                    homeCategory.setImageCategory("NA");
                    homeCategory.setUrl("NA");
                    homeCategory.setFileupload("NA");
                    homeCategoryList.add(homeCategory);


                } catch (IOException | JSONException e) {
                    e.getMessage();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * True only when an active network exists and reports itself both available and connected;
     * with no active network it returns false.
     */
    public boolean IsInternetConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without location permission, the request is made; the map opens once it is granted, and
     * with location off the map asks to turn it on.
     */
    public void initGPSQuery() {
        // Both location permissions are required; if either is missing, both are requested again.
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            MainActivity.mainTag = "HDB Map Services ";

            loadFragmentManager(new ShowMapMain(),
                    "HDB Map Services ", "HDB Map Services ", "N0004");
        }
    }


    /**
     * True only when both the coarse and the fine location permission are granted.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) &&
                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * The request goes through the activity with REQUEST_PERMISSIONS_REQUEST_CODE, the value
     * onRequestPermissionsResult matches.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }


    /**
     * True when either the GPS or the network location provider is enabled.
     */
    private boolean isLocationEnabled() {

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Handles the location request's result. Only the first result decides, which is the coarse
     * permission in the order requested; if granted, the map fragment opens. If denied and, from
     * API 23 on, the system would show no rationale, the app's details settings page opens so the
     * user can grant it there. Otherwise a toast asks for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFragmentManager(new ShowMapMain(),
                        "HDB Map Services ", "HDB Map Services ", "N0004");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !shouldShowRequestPermissionRationale(permissions[0])) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
                } else {
                    Toast.makeText(getActivity(), "Please enable permission to use this feature.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed with Back. Its OK button opens the settings details
     * page of the package from context.
     */
    private static void showErrorAlert(String title, String msg, final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog).setIcon(null)
                .setTitle(title).setCancelable(false).setMessage(msg).setPositiveButton("OK",
                        (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        });
        alertDialog.create();
        alertDialog.show();
    }
}
