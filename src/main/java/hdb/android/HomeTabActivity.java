/*
 * Hosts the e-services home screen: an activity that opens the platform search dialog, and a list
 * fragment that shows featured and popular services fetched over the network and opens a tapped
 * service in the right screen. When the fragment's view is created it fetches the featured list
 * and stores each row in several SharedPreferences files keyed by title, service id and URL. It
 * then chains to the popular fetch, whose reply ends in loadServices building the adapter.
 * onResume rebuilds the adapter from the same static fields and preference files without a network
 * call, so the list shows the last stored data until the replies arrive. Taps record a time in
 * RECENT_URLS, which sortrecentlySearch later reads to rank recently used titles.
 */
package hdb.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.example.augmented.ARLandingActivity;
import com.example.carpark_ar.MainActivityCarparkAR;
import com.example.eservices.WebviewActivity;
import com.example.eservices.adapter.ListOfServicesProvider;
import com.example.resale.MainActivityResale;
import com.example.eservices.adapter.LastUsedAdapter;
import com.example.util.DBAdapter;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.retrofit.ApiClient;
import hdb.android.retrofit.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity only seeds a HomeMenuFragment and handles the search request. The static members
 * below are the one store that the nested fragment and its network callbacks all read and
 * overwrite, so every fragment instance shares them.
 */
public class HomeTabActivity extends AppCompatActivity {

    public static HomeTabActivity group;
    public ActionBarDrawerToggle mDrawerToggle;
    static ProgressDialog progressDlg;
    String word = "";
    static View rootView;
    static SharedPreferences mHDBSettings;
    static SharedPreferences mHDBServices;
    static SharedPreferences mHDBServicesURL;
    static SharedPreferences mHDBFileupload;
    static SharedPreferences mHDBServiceId;
    static SharedPreferences mHDBFeatured;
    static SharedPreferences mHDBPopular;
    /**
     * Scratch map reused by loadServices. It holds the recent file first, then the featured file,
     * then the popular file, so each block's lookups must come right after its own getAll.
     */
    private static  Map<String,?> favMap;
    /**
     * Snapshot of RECENT_URLS, mapping title to last-tap time in milliseconds, as written by
     * onListItemClick.
     */
    private static  Map<String,?> sortedFavMap;
    /**
     * Two-element header rows set in onResume. Element 0 is the label that loadServices adds to
     * sectionHeader, and element 1 is empty.
     */
    static String[] headerRecent;
    static String[] headerPopular;
    static String[] headerFeatured;
    /**
     * Rows of {title, url}. The featured reply empties this list, and loadServices refills it from
     * featuredLinkHashMap.
     */
    static ArrayList<String[]> itemsFeatured;
    static String[] itemsTemp1;
    static ArrayList<String[]> itemsPopular;
    /**
     * Labels of the headers in the current adapter. onListItemClick ignores rows whose first
     * element is in this list, so taps on header rows do nothing.
     */
    static ArrayList<String> sectionHeader = new ArrayList<>();

    private static LastUsedAdapter mAdapter;
    /**
     * Maps URL to title in server order. A repeated URL keeps one entry holding the later title,
     * and the fixed AR row is keyed by "NA".
     */
    private static LinkedHashMap<String, String> featuredLinkHashMap;
    private static LinkedHashMap<String, String> popularLinkHashMap;
    /**
     * Snapshot of the file-upload and service-id files, taken in the featured reply before that
     * reply's writes. The popular reply reads favouritesFU from it.
     */
    static Map<?, ?> favouritesFU;
    static Map<?, ?> favouritesServiceId;
    TreeSet<Long> sortedSet = new TreeSet<>();
    /**
     * Titles of at most noOfFields recently tapped services, newest first, rebuilt by
     * sortrecentlySearch. urls is only reset there.
     */
    static List<String> urlTitle =new ArrayList<>();
    static List<String> urls =new ArrayList<>();
    static ArrayList<String[]> itemsRecent = new ArrayList<>();
    static String query = "";
    private static String initialQuery = "";
    static SharedPreferences sortedUrls;

    /**
     * Upper bound on how many recent titles sortrecentlySearch collects. With fewer stored taps,
     * the extra passes do nothing.
     */
    private static final int noOfFields =4;

    /**
     * Stores the text that onSearchRequested pre-fills. The field is static, so the last value set
     * through any instance is the one used.
     */
    public void setQuery(String query)
    {
        initialQuery = query;
    }
   @Override
    public boolean onSearchRequested() {
       // Paints the logo and icon with transparent drawables before the search UI opens, then
       // restyles the bar with the app colour and a back-button description.
       getSupportActionBar().setDisplayUseLogoEnabled(false);
       getSupportActionBar().setLogo(new ColorDrawable(getApplication().getResources().getColor(android.R.color.transparent)));
       getSupportActionBar().setIcon(new ColorDrawable(getApplication().getResources().getColor(android.R.color.transparent)));


       getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
       getSupportActionBar().setHomeActionContentDescription(getApplication().getResources().getString(R.string.back_button));

       // Opens search with initialQuery pre-selected, so typing replaces it. It passes no app data
       // and uses local rather than global search.
       startSearch(initialQuery, true, null, false);
        return false;
    }
    /*
     * Starts the GPS query and shows the home menu fragment if it is not already present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new MainActivity().initGPSQuery();


        // After a configuration change the fragment manager restores the existing fragment into
        // main_content. Adding one only when the slot is empty keeps a single HomeMenuFragment
        // instead of stacking duplicates.
        if (getSupportFragmentManager().findFragmentById(R.id.main_content) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            HomeMenuFragment homeMenuFragment = new HomeMenuFragment();


            ft.replace(R.id.main_content, homeMenuFragment, "HomeTab");
            ft.commit();
            // Runs the commit at once, so the fragment is attached before onCreate returns rather
            // than later from the message queue.
            getSupportFragmentManager().executePendingTransactions();

        }



    }

    /**
     * Logs an OnTap analytics event whose navigation value and label carry menuName. For example,
     * "My HDBPage" gives the label "e-Services - Search - My HDBPage". Environment and container
     * id come from CommonData.
     */
    public static void GTMTracker(String menuName, Context mContext) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        Bundle bundle = new Bundle();

        bundle.putString("navigation",menuName);
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
        bundle.putString("event_category", "Mobile@HDB");
        bundle.putString("event_action", "Tap");
        bundle.putString("event_label", "e-Services - Search - "+menuName);
        bundle.putString("screen_name", "e-Services - Search");

        firebaseAnalytics.logEvent("OnTap",bundle);

    }

    /**
     * Logs a screenView event with the name prefixed, so "Resale Flat Prices" is sent as
     * "e-Services - Resale Flat Prices".
     */
    public static void GTMScreenView(String screenName, Context mContext)  {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        Bundle bundle = new Bundle();

        bundle.putString("screenName","e-Services - "+screenName);
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version", CommonData.GTM_ID);

        firebaseAnalytics.logEvent("screenView",bundle);

    }

    /**
     * List fragment that owns the search box, the two network fetches and the click routing. Every
     * list it fills lives in HomeTabActivity's static fields.
     */
    public static class HomeMenuFragment extends ListFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // rootView is kept in a static field so onViewCreated can find the SearchView after
            // this method returns.
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Bold.ttf");
            final SearchManager searchManager
                    = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            setHasOptionsMenu(false);

            Button searchButton = (Button) rootView.findViewById(R.id.searchButton);


                    // A tap logs a screenView event with its own label, then asks the activity to
                    // open search pre-filled with initialQuery. Any exception, such as a null
                    // activity once the fragment is detached, is only logged.
                    searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

                        Bundle bundle = new Bundle();

                        bundle.putString("screenName","e-Service - Search");
                        bundle.putString("environment", CommonData.site_environment);
                        bundle.putString("gtm_container_id_version", CommonData.GTM_ID);

                        firebaseAnalytics.logEvent("screenView",bundle);

                        getActivity().onSearchRequested();
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Exception : ", e);
                    }
                }
            });

            return rootView;
        }

        /**
         * Rebuilds the adapter from stored data. It ranks recent titles, turns the featured and
         * popular URL-to-title maps into {title, url} rows using the matching preference file, and
         * adds each non-empty group under its header. It is called from onResume and at the end of
         * the popular reply, so it must cope with maps that are still empty.
         */
        private void loadServices() {
            // A fresh header list, so labels from an earlier adapter do not linger and block taps.
            sectionHeader = new ArrayList<>();
            if (HomeTabActivity.mHDBSettings != null) {
                favMap = HomeTabActivity.mHDBSettings.getAll();
            }
            // Fills urlTitle with at most noOfFields recent titles and assigns sortedUrls, which
            // the next line needs to be non-null.
            sortrecentlySearch();
            sortedFavMap = sortedUrls.getAll();


            // Each recent row pairs a title with the value stored for it in RECENT_PREFERENCES.
            // onListItemClick writes that value as the row's URL or as a fixed service code.
            if (favMap != null) {
                HomeTabActivity.itemsRecent = new ArrayList<>();


                for (int i = 0; i < urlTitle.size(); i++) {
                    String[] temp = {urlTitle.get(i), (String) favMap.get(urlTitle.get(i))};
                    if (!HomeTabActivity.itemsRecent.contains(temp)) {
                        HomeTabActivity.itemsRecent.add(temp);
                    }
                }
            }

            // favMap now switches to the featured file, which maps title to URL, for the lookups
            // below.
            if (HomeTabActivity.mHDBFeatured != null) {
                favMap = HomeTabActivity.mHDBFeatured.getAll();
            }

            if (HomeTabActivity.featuredLinkHashMap != null) {
                HomeTabActivity.itemsFeatured = new ArrayList<>();
                List<String> featuredKeys = new ArrayList<>(HomeTabActivity.featuredLinkHashMap.keySet());
                for (int i = 0; i < featuredKeys.size(); i++) {
                    // The map value is the title, so each row comes out as {title, url}. For
                    // example, map entry u1→A with A=u1 in the featured file gives {"A","u1"}, and
                    // the AR entry gives {"AR for HIP","NA"}.
                    String[] temp = {HomeTabActivity.featuredLinkHashMap.get(featuredKeys.get(i)), (String) favMap.get(HomeTabActivity.featuredLinkHashMap.get(featuredKeys.get(i)))};
                    HomeTabActivity.itemsFeatured.add(temp);
                }
            }
            // Same switch for the popular file. If mHDBPopular is null, favMap still holds the
            // featured file for the popular lookups.
            if (HomeTabActivity.mHDBPopular != null) {
                favMap = HomeTabActivity.mHDBPopular.getAll();
            }
            if (HomeTabActivity.popularLinkHashMap != null) {
                HomeTabActivity.itemsPopular = new ArrayList<>();
                List<String> popularKeys = new ArrayList<>(HomeTabActivity.popularLinkHashMap.keySet());
                for (int i = 0; i < popularKeys.size(); i++) {
                    String[] temp = {HomeTabActivity.popularLinkHashMap.get(popularKeys.get(i)), (String) favMap.get(HomeTabActivity.popularLinkHashMap.get(popularKeys.get(i)))};
                    HomeTabActivity.itemsPopular.add(temp);
                }
            }

            // A new adapter on each call, so rows from the previous build are not appended a
            // second time.
            HomeTabActivity.mAdapter = new LastUsedAdapter(getActivity());


            // The header goes first only when there is at least one row and onResume has set the
            // header. The rows are added even when there is no header.
            if (HomeTabActivity.itemsFeatured != null) {
                if(HomeTabActivity.itemsFeatured.size()>0 && HomeTabActivity.headerFeatured!=null)
                {
                    HomeTabActivity.mAdapter.addSectionHeaderItem(HomeTabActivity.headerFeatured);
                    sectionHeader.add(HomeTabActivity.headerFeatured[0]);
                }

                for (int i = 0; i < HomeTabActivity.itemsFeatured.size(); i++) {
                    HomeTabActivity.mAdapter.addItem(HomeTabActivity.itemsFeatured.get(i));
                }

            }

            if (HomeTabActivity.itemsPopular != null) {
                if(HomeTabActivity.itemsPopular.size()>0 && HomeTabActivity.headerPopular!=null)
                {
                    HomeTabActivity.mAdapter.addSectionHeaderItem(HomeTabActivity.headerPopular);
                    sectionHeader.add(HomeTabActivity.headerPopular[0]);
                }

                for (int i = 0; i < HomeTabActivity.itemsPopular.size(); i++) {
                    HomeTabActivity.mAdapter.addItem(HomeTabActivity.itemsPopular.get(i));
                }

            }
            // setListAdapter swaps in the new adapter, and the invalidate makes the list redraw
            // from it.
            if (HomeTabActivity.mAdapter != null) {
                setListAdapter(HomeTabActivity.mAdapter);
                HomeTabActivity.mAdapter.notifyDataSetInvalidated();
            }

        }

        /**
         * Wires the search views, then starts the fetch chain. mAdapter is created here so that
         * onResume, which runs after this, has an adapter to invalidate.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final SearchManager searchManager =
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // When the search dialog is dismissed, the action bar's home button is shown again and
            // given the back-button description.
            searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ActionBar actionBar =  ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayShowHomeEnabled(true);
                        actionBar.setHomeActionContentDescription(getResources().getString(R.string.back_button));
                    }
                }
            });
            final SearchView search = (SearchView) rootView.findViewById(R.id.searchView1);
            // Binds the embedded SearchView to the searchable configuration of the hosting
            // activity.
            search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
	        // Returning false leaves the SearchView's default close behaviour in place.
	        search.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return false;
                }
            });


            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Returning true marks the submit as handled, so the SearchView does not fire
                    // its own search. Here the only effect is hiding the keyboard.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false keeps the default behaviour, such as showing suggestions.
                    return false;
                }
            });

            mAdapter = new LastUsedAdapter(getActivity());

            featuredList();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);


        }

        /**
         * Fetches the featured list. On success it rewrites the featured file, updates the shared
         * lookup files, appends a fixed AR row, then calls popularList. The popular fetch
         * therefore starts only after a featured reply has parsed without error.
         */
        private void featuredList() {

            Call<ResponseBody> call= ApiClient.getApiClient().create(ApiInterface.class).featuredDataJson();

            // The map is replaced before the request goes out. Until the reply arrives,
            // loadServices sees an empty featured map and shows no featured rows.
            HomeTabActivity.featuredLinkHashMap = new LinkedHashMap<>();

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try
                    {
                        // Preference handles are opened here too, so this callback does not depend
                        // on onResume having run. If the fragment is detached, getActivity gives
                        // null and the exception is logged below.
                        mHDBFeatured = getActivity().getSharedPreferences("FEATURED_PREFERENCES", Context.MODE_PRIVATE);
                        mHDBSettings = getActivity().getSharedPreferences("RECENT_PREFERENCES", Context.MODE_PRIVATE);
                        mHDBServices=getActivity().getSharedPreferences("SERVICES_LIST",Context.MODE_PRIVATE);
                        mHDBServicesURL=getActivity().getSharedPreferences("SERVICES_URL",Context.MODE_PRIVATE);
                        mHDBFileupload=getActivity().getSharedPreferences("FILEUPLOAD_PREFERENCES",Context.MODE_PRIVATE);
                        mHDBServiceId = getActivity().getSharedPreferences("SERVICEID_PREFERENCES",Context.MODE_PRIVATE);//serviceId
                        // These snapshots are taken before this reply writes anything. popularList
                        // consults favouritesFU so it does not overwrite file-upload flags set
                        // here.
                        favouritesFU = mHDBFileupload.getAll();
                        favouritesServiceId = mHDBServiceId.getAll();//serviceId


                        // strip the JSONP wrapper around the array
                        String newString   = response.body().string().replace("futr(","").replace("])","]");
                        // Text that is still not a JSON array after the wrapper is stripped throws
                        // here, before the featured file is cleared, so stored data survives a
                        // malformed reply.
                        JSONArray jsonarray = new JSONArray(newString);
                        HomeTabActivity.itemsFeatured = new ArrayList<>();

                        // Clearing drops featured titles the server no longer sends. The other
                        // files below are only added to, so they keep titles across fetches.
                        if(mHDBFeatured!=null) {
                            SharedPreferences.Editor editor = mHDBFeatured.edit();
                            editor.clear();
                            editor.commit();
                        }


                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject row = jsonarray.getJSONObject(i);

                            // These reads throw JSONException if a row lacks a title or url. That
                            // aborts the loop before this row's writes, while earlier rows stay
                            // written.
                            row.getString("title");
                            row.getString("url");

                            // Each row writes five lookups for different readers: featured
                            // title→url for the list; title→fileupload and title→eserviceid for
                            // click routing; eserviceid→title for sortrecentlySearch's fallback;
                            // and title→url again in SERVICES_URL. commit writes synchronously.
                            SharedPreferences.Editor editor = mHDBFeatured.edit();
                            editor.putString(row.getString("title"),row.getString("url"));
                            editor.commit();

                            SharedPreferences.Editor editor1 = mHDBFileupload.edit();
                            editor1.putString(row.getString("title"),row.getString("fileupload"));
                            editor1.commit();

                            SharedPreferences.Editor editor2=mHDBServiceId.edit();
                            editor2.putString(row.getString("title"),row.getString("eserviceid"));
                            editor2.commit();

                            SharedPreferences.Editor editor3=mHDBServices.edit();
                            editor3.putString(row.getString("eserviceid"),row.getString("title"));
                            editor3.commit();

                            SharedPreferences.Editor editor4=mHDBServicesURL.edit();
                            editor4.putString(row.getString("title"),row.getString("url"));
                            editor4.commit();

                            // Keyed by URL, so two rows sharing a URL leave one entry with the
                            // later title.
                            HomeTabActivity.featuredLinkHashMap.put(row.getString("url"),row.getString("title"));

                        }

                        // Appends a fixed entry after the server rows, with URL "NA" and service
                        // id AR000001. It is put into featuredLinkHashMap last, so it lists after
                        // the server rows, and onListItemClick routes its id to ARLandingActivity.
                        String[] arEntry= {"AR for HIP","NA"};
                        SharedPreferences.Editor editor = mHDBFeatured.edit();
                        editor.putString(arEntry[0],"NA");
                        editor.commit();
                        HomeTabActivity.featuredLinkHashMap.put(arEntry[1], arEntry[0]);

                        SharedPreferences.Editor editor1 = mHDBFileupload.edit();
                        editor1.putString(arEntry[0],"NA");
                        editor1.commit();

                        SharedPreferences.Editor editor2=mHDBServiceId.edit();
                        editor2.putString(arEntry[0],"AR000001");
                        editor2.commit();

                        SharedPreferences.Editor editor3=mHDBServices.edit();
                        editor3.putString("AR000001",arEntry[0]);
                        editor3.commit();

                        SharedPreferences.Editor editor4=mHDBServicesURL.edit();
                        editor4.putString(arEntry[0],"NA");
                        editor4.commit();

                        // Starting the popular fetch only here orders the two replies, so the
                        // loadServices call in popularList sees the featured map already filled.
                        popularList();

                    }catch (Exception e){
                        Log.e(getClass().getSimpleName(), "Exception : ", e);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        }

        /**
         * Fetches the popular list, rewrites the popular file, fills popularLinkHashMap and adds
         * lookups for its titles. It then rebuilds the adapter with loadServices.
         */
        private void popularList() {

            Call<ResponseBody> call= ApiClient.getApiClient().create(ApiInterface.class).popularDataJson();

            // Replaced before the request, so until the reply arrives loadServices shows no
            // popular rows.
            HomeTabActivity.popularLinkHashMap = new LinkedHashMap<>();

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try{
                            // strip the JSONP wrapper around the array
                            String newString   = response.body().string().replace("polr(","").replace("])","]");

                    try
                    {
                        // Parse errors are caught by the inner block, so loadServices below still
                        // runs and shows whatever is stored. Only a failure reading the body skips
                        // it.
                        JSONArray jsonarray = new JSONArray(newString);
                        HomeTabActivity.itemsPopular = new ArrayList<>();

                        // Uses the mHDBPopular handle assigned in onResume; this reply never opens
                        // that file itself.
                        if(mHDBPopular!=null) {
                            SharedPreferences.Editor editor2 = mHDBPopular.edit();
                            editor2.clear();
                            editor2.commit();
                        }

                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject row = jsonarray.getJSONObject(i);
                            row.getString("title");
                            row.getString("url");
                            SharedPreferences.Editor editor = mHDBPopular.edit();
                            editor.putString(row.getString("title"),row.getString("url"));
                            editor.commit();


                            // Keyed by URL, so a repeated URL keeps one entry with the later
                            // title.
                            HomeTabActivity.popularLinkHashMap.put(row.getString("url"),row.getString("title"));

                            // url fileupload
                            if (HomeTabActivity.favouritesFU != null
                                    && !HomeTabActivity.favouritesFU.containsKey(row.getString("title"))) {
                                // A file-upload flag is written only for titles the featured
                                // snapshot lacks, so a featured row's flag wins over a popular row
                                // with the same title. If the snapshot is null, no flag is
                                // written.
                                SharedPreferences.Editor editorFU = mHDBFileupload.edit();
                                editorFU.putString(row.getString("title"),row.getString("fileupload"));
                                editorFU.commit();
                            }

                            // url eserviceid
                            SharedPreferences.Editor editorID = mHDBServiceId.edit();
                            // Service id, reverse id-to-title and URL lookups are overwritten
                            // unconditionally. For a title in both lists, the popular values
                            // replace the featured ones.
                            editorID.putString(row.getString("title"),row.getString("eserviceid"));
                            editorID.commit();
                            //store eservices
                            SharedPreferences.Editor editorES = mHDBServices.edit();
                            editorES.putString(row.getString("eserviceid"),row.getString("title"));
                            editorES.commit();
                            //store surl
                            SharedPreferences.Editor editorSURL=mHDBServicesURL.edit();
                            editorSURL.putString(row.getString("title"),row.getString("url"));
                            editorSURL.commit();

                        }

                    }catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Exception : ", e);
                    }
                    // Runs after the inner try, whether parsing succeeded or not.
                    loadServices();

                        }
                        catch (IOException e) {
                            // A failure reading the body is swallowed: nothing is written and the
                            // adapter is not rebuilt.
                            String errorMessage = e.getMessage();
                        }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        }

        /**
         * Rebuilds the list from stored data each time the fragment returns to the foreground. The
         * first line relies on onViewCreated having created mAdapter, and the adapter made here is
         * replaced again inside loadServices.
         */
        @Override
        public void onResume() {
            super.onResume();
            mAdapter.notifyDataSetInvalidated();
            mAdapter = new LastUsedAdapter(getActivity());

            // Headers are set here, so they exist before the first loadServices. Element 0 doubles
            // as the label that marks header rows in sectionHeader.
            HomeTabActivity.headerFeatured = new String[]{"FEATURED",""};
            HomeTabActivity.headerPopular = new String[]{"POPULAR",""};
            HomeTabActivity.headerRecent = new String[]{"RECENTLY USED",""};

            try {
                // All handles, including POPULAR_PREFERENCES, which only this method opens, are
                // set before loadServices reads them.
                HomeTabActivity.mHDBSettings = getActivity().getSharedPreferences("RECENT_PREFERENCES", Context.MODE_PRIVATE);
                HomeTabActivity.mHDBServices = getActivity().getSharedPreferences("SERVICES_LIST", Context.MODE_PRIVATE);
                HomeTabActivity.mHDBServicesURL = getActivity().getSharedPreferences("SERVICES_URL", Context.MODE_PRIVATE);
                HomeTabActivity.mHDBFileupload = getActivity().getSharedPreferences("FILEUPLOAD_PREFERENCES", Context.MODE_PRIVATE);
                HomeTabActivity.mHDBServiceId = getActivity().getSharedPreferences("SERVICEID_PREFERENCES", Context.MODE_PRIVATE);//serviceId

                HomeTabActivity.mHDBFeatured = getActivity().getSharedPreferences("FEATURED_PREFERENCES", Context.MODE_PRIVATE);
                HomeTabActivity.mHDBPopular = getActivity().getSharedPreferences("POPULAR_PREFERENCES", Context.MODE_PRIVATE);

                loadServices();
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Exception : ", e);
            }

        }




        /**
         * Ranks the titles in RECENT_URLS by last-tap time and keeps at most noOfFields of them,
         * newest first, in urlTitle. Each title is resolved through the local database, with
         * preference lookups as the fallback when that fails. Example: stored times A=100, B=300,
         * C=200 give keys [300, 200, 100] after the reverse, so urlTitle becomes B, C, A.
         */
        private void sortrecentlySearch()
        {
            urlTitle =new ArrayList<>();
            urls =new ArrayList<>();
            sortedUrls  = getActivity().getSharedPreferences("RECENT_URLS", Context.MODE_PRIVATE);
            sortedFavMap = sortedUrls.getAll();

            // Maps time to title in ascending order. Two titles with the same time collapse into
            // one, and the later one in iteration wins. Values must be Longs, as onListItemClick
            // writes them with putLong.
            TreeMap<Long,String> whereToGo = new TreeMap<>();
            Map<String,Long> whereToGoLongs = new TreeMap<>();

            if (sortedFavMap != null) {
                for(Map.Entry<String,?> entry:sortedFavMap.entrySet()){
                    whereToGo.put((Long) entry.getValue(),entry.getKey().toString());

                }
            }
            List<Long> keys = new ArrayList<Long>(whereToGo.keySet());
            Collections.reverse(keys);

            // get entry set back
            Object[] entrySet = whereToGo.entrySet().toArray();
            // Always makes noOfFields passes. Passes beyond the number of stored titles are
            // skipped by the bound check.
            for (int i = 0; i < noOfFields; i++) {

                // Defaults kept if neither lookup below sets the values.
                String serviceId="0000";
                String serviceTitle = "0";
                if (i < entrySet.length) {
                    try{
                        HomeTabActivity homeTabActivity = new HomeTabActivity();
                        DBAdapter dbAdapter = new com.example.util.DBAdapter(getContext());

                        dbAdapter.open();
                        ListOfServicesProvider.Service service;
                        try {
                            // Looks the service up by title. The database is closed in finally
                            // even when the lookup throws.
                            service= dbAdapter.getService(whereToGo.get(keys.get(i)));
                        } finally {
                            dbAdapter.close();
                        }
                        serviceId = service.serviceid;
                        serviceTitle = service.title;

                    }catch (Exception e){
                        LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
                        // Fallback: the id comes from SERVICEID_PREFERENCES by title, defaulting
                        // to "0000", and the title comes from SERVICES_LIST by that id, defaulting
                        // to the stored title itself. A title unknown everywhere is therefore kept
                        // as it is.
                        serviceId = HomeTabActivity.mHDBServiceId.getString(whereToGo.get(keys.get(i)), "0000");
                        serviceTitle=HomeTabActivity.mHDBServices.getString(serviceId, whereToGo.get(keys.get(i)));
                    }


                    try{
                        // Skips duplicates and titles that are blank or "NA" in any case. It then
                        // writes the resolved id back under the title so click routing can find
                        // it.
                        if (!urlTitle.contains(serviceTitle)&& !serviceTitle.trim().equalsIgnoreCase("NA")&& !serviceTitle.trim().equalsIgnoreCase(""))
                        {
                            urlTitle.add(serviceTitle);
                            HomeTabActivity.mHDBServiceId = getActivity().getSharedPreferences("SERVICEID_PREFERENCES", Context.MODE_PRIVATE);//serviceId
                            SharedPreferences.Editor editor1 = HomeTabActivity.mHDBServiceId.edit();
                            editor1.putString(serviceTitle, serviceId);
                            editor1.commit();
                        }

                    }catch (Exception e){
                        Log.e(getClass().getSimpleName(), "Exception : ", e);
                    }



                }
            }



        }


        /**
         * Routes a tapped row by its stored service id or file-upload flag. Some ids open native
         * screens, flagged services open in an external browser after a notice, and the rest open
         * in WebviewActivity. Every routed tap is recorded in RECENT_PREFERENCES, and non-header
         * taps also get a timestamp in RECENT_URLS for ranking.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Rows are {title, url} arrays. Header rows are the header arrays, whose first element
            // is in sectionHeader.
            String[] listContent = (String[])(l.getItemAtPosition(position));
            // Maps are read fresh at tap time rather than from the static snapshots, so routing
            // sees the latest fetch.
            mHDBFileupload = getActivity().getSharedPreferences("FILEUPLOAD_PREFERENCES", Context.MODE_PRIVATE);
            mHDBServiceId = getActivity().getSharedPreferences("SERVICEID_PREFERENCES", Context.MODE_PRIVATE);//serviceId
            Map<String, ?> favouritesFU = mHDBFileupload.getAll();
            Map<String, ?> favouritesServiceId = mHDBServiceId.getAll();//serviceId

            mHDBSettings = getActivity().getSharedPreferences("RECENT_PREFERENCES", Context.MODE_PRIVATE);
            sortedUrls  = getActivity().getSharedPreferences("RECENT_URLS", Context.MODE_PRIVATE);


            try
            {
                if(!sectionHeader.contains(listContent[0])){
                    SharedPreferences.Editor editor2 = sortedUrls.edit();
                    // apply writes asynchronously. The millisecond timestamp is the value
                    // sortrecentlySearch sorts on.
                    editor2.putLong(listContent[0],System.currentTimeMillis());
                    editor2.apply();


                    // A title with no stored service id falls through to the branches below.
                    if((favouritesServiceId.get(listContent[0])!=null)){
                        // Matches either the id or a URL path stored in place of an id. The tap is
                        // recorded under the code E010105, not the URL, and written with apply.
                        if(favouritesServiceId.get(listContent[0]).toString().equalsIgnoreCase("E010105")||favouritesServiceId.get(listContent[0]).toString().contains("webapp/BR12AWRentalEnq")){
                            TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Regular.ttf");
                            GTMScreenView("Market Rental Rates", getContext());
                            SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                            editor.putString(listContent[0], "E010105");
                            editor.apply();
                            Bundle bundle = new Bundle();
                            bundle.putString("layer","marketList");
                            Intent intent = new Intent(getActivity(), MainActivityResale.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        else if(favouritesServiceId.get(listContent[0]).toString().contains("webapp/BB33RTIS/BB33PReslTrans.jsp")||favouritesServiceId.get(listContent[0]).toString().equalsIgnoreCase("E010034")){
                            // Same pattern for the resale prices screen, recorded under E010034.
                            GTMScreenView("Resale Flat Prices", getContext());
                            SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                            editor.putString(listContent[0], "E010034");
                            editor.commit();
                            Bundle bundle = new Bundle();
                            bundle.putString("layer","resaleList");
                            Intent intent = new Intent(getActivity(), MainActivityResale.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        else if(favouritesServiceId.get(listContent[0]).toString().equalsIgnoreCase("E020040")){//carAR

                            // The car-park id opens its own screen, recorded under E020040.
                            GTMScreenView("Car Park Information (with lots availability)", getContext());
                            SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                            editor.putString(listContent[0], "E020040");
                            editor.commit();
                            startActivity(new Intent(getActivity(), MainActivityCarparkAR.class));
                        }

                        else if(favouritesServiceId.get(listContent[0]).toString().equalsIgnoreCase("AR000001")){//ARcall
                            // AR000001 is the id that featuredList gives the fixed AR row.
                            SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                            editor.putString(listContent[0], "AR000001");
                            editor.commit();
                            startActivity(new Intent(getActivity(), ARLandingActivity.class));
                        }
                        else if (favouritesFU.get(listContent[0]) != null) {
                            // A flag of "yes" or "Y", in any case, selects the external browser
                            // path. Any other value goes to the webview.
                            if (favouritesFU.get(listContent[0]).toString().equalsIgnoreCase("yes") ||favouritesFU.get(listContent[0]).toString().equalsIgnoreCase("Y")) {
                                // Season-parking renewal gets its own analytics name; every other
                                // flagged service shares a generic one.
                                if(favouritesServiceId.get(listContent[0]).toString().equals("E020004")||favouritesServiceId.get(listContent[0]).toString().equalsIgnoreCase("/BN22ERENEW/BN22PRenewTerms.jsp")){
                                    GTMScreenView("Renewal of Season Parking", getContext());
                                    GTMTracker("Renewal of Season Parking", getContext());
                                }else{
                                    GTMTracker("My HDBPage", getContext());
                                    GTMScreenView("My HDBPage", getContext());
                                }


                                SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                                editor.putString(listContent[0], listContent[1]);
                                editor.commit();


                                SpannableString spanTitle = new SpannableString(getResources().getString(  R.string.app_name  ) );
                                spanTitle.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Bold.ttf"), 0 , spanTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                                SpannableString span = new SpannableString("As this service requires you to upload photos or documents, you will be redirected to Google Chrome for a better transactional experience.");
                                span.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Regular.ttf"), 0 , span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // The browser is launched only from the OK button. Dismissing the
                                // dialog opens nothing, though the tap is already recorded.
                                new AlertDialog.Builder( getActivity(), R.style.Theme_AppCompat_Light_Dialog )
                                        .setIcon(null)
                                        .setTitle(spanTitle)
                                        .setMessage(span)

                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The intent is pinned to one browser package. If
                                                // that package is missing, startActivity throws
                                                // ActivityNotFoundException and a toast asks the
                                                // user to install it.
                                                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(listContent[1]));
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                i.setPackage("com.android.chrome");
                                                try {
                                                    startActivity(i);
                                                } catch (Exception e) {

                                                    Log.e(getClass().getSimpleName(), "Exception : ", e);
                                                    SpannableString span = new SpannableString("For best viewing experience, please download Google Chrome.");
                                                    span.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Regular.ttf"), 0 , span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    Toast.makeText(getActivity(), span, Toast.LENGTH_LONG).show();


                                                }
                                            }

                                        })

                                        .create()
                                        .show();



                                // Open in Chrome
                            }
                            else {
                                SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                                editor.putString(listContent[0], listContent[1]);
                                editor.commit();
                                // The webview receives the title, the url and an eservice flag set
                                // to true.
                                Intent intent1 = new Intent(getActivity(), WebviewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("title", listContent[0]);
                                bundle.putString("url", listContent[1]);
                                bundle.putBoolean("eservice", true);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                            }
                        }
                        else {
                            // No file-upload entry for this title, so the row opens in the
                            // webview.
                            SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                            editor.putString(listContent[0], listContent[1]);
                            editor.commit();
                            Intent intent = new Intent(getActivity(), WebviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", listContent[0]);
                            bundle.putString("url", listContent[1]);
                            bundle.putBoolean("eservice", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }


                    }

                    else if (favouritesFU.get(listContent[0]) != null) {
                        // Here only "yes", in any case, selects the browser; "Y" goes to the
                        // webview.
                        if (favouritesFU.get(listContent[0]).toString().equalsIgnoreCase("yes")) {
                            SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                            editor.putString(listContent[0], listContent[1]);
                            editor.commit();


                            SpannableString spanTitle = new SpannableString(getResources().getString(  R.string.app_name  ) );
                            spanTitle.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Bold.ttf"), 0 , spanTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            SpannableString span = new SpannableString(getResources().getString(  R.string.app_name  ) );
                            span.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Regular.ttf"), 0 , span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // This dialog is themed through a wrapper context rather than the
                            // builder's theme argument.
                            ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.Theme_AppCompat_Light_Dialog);
                            new AlertDialog.Builder( ctw )
                                    .setIcon(null)
                                    .setTitle(spanTitle)
                                    .setMessage(span)

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(listContent[1]));
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.setPackage("com.android.chrome");
                                            try {
                                                startActivity(i);
                                            } catch (Exception e) {

                                                Log.e(getClass().getSimpleName(), "Exception : ", e);
                                                SpannableString span = new SpannableString("For best viewing experience, please download Google Chrome.");
                                                span.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Regular.ttf"), 0 , span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                Toast.makeText(getActivity(), span, Toast.LENGTH_LONG).show();


                                            }
                                        }

                                    })

                                    .create()
                                    .show();



                            // Open in Chrome
                        }
                        else {
                            SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                            editor.putString(listContent[0], listContent[1]);
                            editor.commit();
                            Intent intent = new Intent(getActivity(), WebviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", listContent[0]);
                            bundle.putString("url", listContent[1]);
                            bundle.putBoolean("eservice", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else {
                        // Neither a service id nor a file-upload flag is stored, so the row opens
                        // in the webview.
                        SharedPreferences.Editor editor = HomeTabActivity.mHDBSettings.edit();
                        editor.putString(listContent[0], listContent[1]);
                        editor.commit();
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", listContent[0]);
                        bundle.putString("url", listContent[1]);
                        bundle.putBoolean("eservice", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }


                }
            }
            catch (Exception e) {
                // Any failure, such as a short row array or a detached fragment, is only logged
                // and nothing opens.
                Log.e(getClass().getSimpleName(), "Exception : ", e);
            }
        }

    }
}
