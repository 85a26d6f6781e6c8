/*
 * Hosts three pager pages (map, camera, list) behind a TabHost, keeps the chosen shop category in
 * shared preferences and static fields, and tells the pages to reload through local broadcasts.
 * onCreate reads the saved category index, builds TabsAdapter, which keeps tab index and pager
 * page in step, and opens the camera tab unless a saved tab tag is restored. Picking a row in the
 * options-menu dialog filters the shop list, stores the choice and runs AsyncGetBlocksByCategory,
 * which sends both refresh broadcasts and pushes the stored JSON into the camera's architect view.
 * The refreshDataMap and refreshDataList flags let the map and list tab clicks send their
 * broadcast once per change. onDestroy clears the shared view references only when this activity
 * is still the adapter's context.
 */
package com.example.shops;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.resale.activities.NonSwipeableViewPager;
import com.example.shops_ar.MapBoxTabActivity;
import com.example.shops.adapter.ShopsCategoryAdapter;
import com.example.shops.model.ShopsCategory;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.MainActivity;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class SwipeFragmentTabsActivity extends AppCompatActivity
 {

    TabsAdapter mTabsAdapter;
    static NonSwipeableViewPager mViewPager;
    public static TabHost mTabHost;
    /**
     * Row index of the chosen category, used to index MainActivityShops.categoryOption and
     * sortedCategory; set from preferences in onCreate and to the picked row in showSortOption.
     */
    public static int selectedFilter;
    public static int sortPref;
    public static SharedPreferences settingsPref;
    /**
     * -1 means no category has been applied yet. Each is compared with selectedFilter after a
     * pick: choosing row 3 first gives -1 != 3, so the flag becomes true and the field becomes 3;
     * choosing row 3 again sets the flag false.
     */
    public static int initial_filter_map=-1;
    public static int initial_filter_list=-1;
    /**
     * Read and cleared by the map and list tab click listeners in TabsAdapter; set back to true on
     * back or home so the next opening reloads both pages.
     */
    public static boolean refreshDataList = true;
    public static boolean refreshDataMap = true;
    public static ImageButton swapButtonList,swapButtonCam,swapButtonMap;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    static FirebaseAnalytics mFirebaseAnalytics;
    public static boolean isShopAr = true;
    public static int tempFilter = -1;
    /**
     * Category code of the current choice; an empty string means all categories and picks the
     * plain filter icon in the menu.
     */
    public static String filter = "";
    public static Location currentLocation;
    public static Location userSelectedLocation;
    public static boolean backPressed;
    /**
     * Interrupted and cleared when the loading dialog is cancelled; nothing shown here starts it.
     */
    Thread loadLocationThread;
    public static boolean showPrompt;
    public static double latitude,longitude,lat,lng;
    public static String layer = "flats";
    /**
     * One bundle shared by every tab click; each click overwrites the same three keys before
     * logging a screen view.
     */
    static Bundle params = new Bundle();
    /**
     * Rebuilt from MainActivityShops.shopsCategoryArrayList on every dialog pick.
     */
    public static ArrayList<ShopsCategory> filteredShopsCategoryArrayList;
    private ProgressDialog progress;
    LocationListener locationListener ;
    public LocationManager locationManager;
    Menu menu;
    MenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShopAr = true;
        settingsPref = getSharedPreferences("SORT_PREFERENCES", MODE_PRIVATE);
        // Both fields start at the stored row index, or 0 when nothing has been saved.
        selectedFilter = sortPref = settingsPref.getInt("shop_category_preference", 0);
        // Taken from the category chosen before this screen opened, so the first menu icon matches
        // it.
        filter = CategoryList.selectedCategory;
        Bundle bundle = new Bundle();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle.putString("screenName", "Where2Shop-Nearby Shops - " + filter);
        bundle.putString("environment", CommonData.site_environment);
        bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics.logEvent("screenView", bundle);

        setContentView(R.layout.fragment_tabs_pager_shops);
        // The swap buttons are looked up before the tabs are built because onTabChanged, run by
        // the tab switches during setup, hides them.
        swapButtonList = (ImageButton) findViewById(R.id.swapButtonList);
        swapButtonCam = (ImageButton) findViewById(R.id.swapButtonCam);
        swapButtonMap = (ImageButton) findViewById(R.id.swapButtonMap);


        // If any view lookup or tab creation throws, the user gets a toast and the activity stays
        // open, and the action bar is still set up below.
        try {
            mTabHost = (TabHost) findViewById(android.R.id.tabhost);
            mTabHost.setup();
            mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
            // Constructing the adapter clears the static tab list and attaches it to pager and
            // host, so it has to come before addTab.
            mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

            // The order of these calls fixes the indexes: 0 map, 1 camera, 2 list. The tab click
            // listeners in onTabChanged use these fixed indexes.
            mTabsAdapter.addTab(mTabHost.newTabSpec("map").setIndicator("Map"), MapBoxTabActivity.class, null);
            mTabsAdapter.addTab(mTabHost.newTabSpec("camera").setIndicator("Camera"), SampleCamFragment.class, null);
            mTabsAdapter.addTab(mTabHost.newTabSpec("list").setIndicator("List"), RecentTabActivity.class, null);

            // Restores the tab by the tag written in onSaveInstanceState; a fresh start opens the
            // camera tab at index 1.
            if (savedInstanceState != null) {
                mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            } else {
                mTabHost.setCurrentTab(1);
            }
            //Customize tab bar here
            final TabWidget tabWidget = mTabHost.getTabWidget();
            // Every title is first set dark; the current tab's title is then turned white below.
            for (int i = 0; i < tabWidget.getTabCount(); i++) {
                View child = tabWidget.getChildTabViewAt(i);
                child.setBackground(getResources().getDrawable(R.drawable.tab_bar_background));
                TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor("#383838"));
            }

            TextView currentTabTitle = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
            currentTabTitle.setTextColor(Color.parseColor("#FFFFFF"));

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
            LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
        }

        // ACTION BAR CUSTOMIZATION
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // The up arrow reports android.R.id.home, handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        SpannableString s = new SpannableString("Where2Shop");
        // The TypeFace span covers the whole title, from 0 to its length.
        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by setCurrentTabByTag in onCreate.
        outState.putString("tab", mTabHost.getCurrentTabTag());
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // menuItem is kept because the dialog click listener in showSortOption changes its icon
        // later.
        this.menu = menu;
        menu.clear();

        // Both branches add the same item id, so onOptionsItemSelected handles either; only the
        // icon differs, filter_x when a category is set.
        if (!filter.trim().equalsIgnoreCase("")) {
           menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, getResources().getString(R.string.wcag_filter));
            menuItem.setIcon(R.drawable.filter_x);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        }else{
            menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, getResources().getString(R.string.wcag_filter));
            menuItem.setIcon(R.drawable.filter);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Resets the category in the map and list pages and marks both for refresh, so the
                // next opening starts from all categories and reloads.
                RecentTabActivity.tempCategory = 0;
                MapBoxTabActivity.tempCategory = 0;
                refreshDataList = true;
                refreshDataMap = true;
                finish();
                return true;
            case R.id.sortButton:
                // Passes the current tab so the page shown before the dialog is selected again
                // after a pick.
                showSortOption(mTabHost.getCurrentTab());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the category list dialog. The picked row index is used against categoryOption,
     * categoryMap, sortedCategory and the saved preference alike, so those lists must share one
     * order.
     */
    public void showSortOption(int currentTab) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mTabHost.getContext(), R.style.Theme_AppCompat_Light_Dialog);

        final SharedPreferences.Editor editor = settingsPref.edit();
        // Defaults to -1 here rather than 0 as in onCreate, so no row is highlighted when nothing
        // was saved.
        tempFilter = settingsPref.getInt("shop_category_preference", -1);


        final ShopsCategoryAdapter adapter = new ShopsCategoryAdapter(getApplicationContext(), MainActivityShops.sortedCategory);
        adapter.setSelectedIndex(tempFilter);


        alertDialogBuilder.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {

                // Turns the row into a category code through categoryOption and categoryMap.
                filter = MainActivityShops.categoryMap.get(MainActivityShops.categoryOption[which]);

                if (!filter.trim().equalsIgnoreCase("")) {
                    menuItem.setIcon(R.drawable.filter_x);
                } else {
                    menuItem.setIcon(R.drawable.filter);
                }

                // An empty filter copies every shop; otherwise only shops whose category code
                // equals the filter, ignoring case, are kept. With shops coded A, B, A and filter
                // "a", two shops are kept.
                filteredShopsCategoryArrayList = new ArrayList<>();

                if (filter.equalsIgnoreCase("")) {
                    for (int i = 0; i < MainActivityShops.shopsCategoryArrayList.size(); i++) {
                        filteredShopsCategoryArrayList.add(MainActivityShops.shopsCategoryArrayList.get(i));
                    }
                } else {
                    for (int i = 0; i < MainActivityShops.shopsCategoryArrayList.size(); i++) {                        
                        if (MainActivityShops.shopsCategoryArrayList.get(i).getCategoryCode().equalsIgnoreCase(filter)) {
                            filteredShopsCategoryArrayList.add(MainActivityShops.shopsCategoryArrayList.get(i));
                        }
                    }
                }

                // Selects the same tab in both pager and host, so the view stays on the page it
                // was on.
                final TabsAdapter.TabInfo tab = TabsAdapter.mTabs.get(currentTab);
                Fragment.instantiate(TabsAdapter.mContext, tab.clss.getName(), tab.args);
                mViewPager.setCurrentItem(currentTab);
                mTabHost.setCurrentTab(currentTab);

                CategoryList.selectedCategory = MainActivityShops.categoryMap.get(MainActivityShops.categoryOption[which]);
                selectedFilter = which;
                adapter.setSelectedIndex(selectedFilter);

                // A page is marked for refresh only when the new row differs from the last one
                // applied to it; the last applied row is then updated just below.
                if (initial_filter_map != selectedFilter) {
                    refreshDataMap = true;
                } else {
                    refreshDataMap = false;
                }

                if (initial_filter_list != selectedFilter) {
                    refreshDataList = true;
                } else {
                    refreshDataList = false;
                }


                tempFilter = which;
                initial_filter_list = which;
                initial_filter_map = which;

                // apply writes in the background; the next onCreate and the next dialog read this
                // row back.
                editor.putInt("shop_category_preference", which);
                editor.apply();

                // Keeps the category list screen's static adapter highlighting the same row.
                CategoryList.adapter.setSelectedIndex(which);
                CategoryList.adapter.notifyDataSetChanged();
                CategoryList.selectedCategory = MainActivityShops.categoryMap.get(MainActivityShops.categoryOption[which]);
                CategoryList.selectedCategoryName = MainActivityShops.sortedCategory.get(which);

                // The task shows the loading dialog, then sends the refresh broadcasts; the picker
                // dialog closes right after starting it.
                new AsyncGetBlocksByCategory().execute();
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.cancel();
            }
        });

        AlertDialog alertFilter = alertDialogBuilder.create();
        alertFilter.show();

        // The window size is set after show(), from a copy of the current attributes, to fixed
        // pixel sizes of 1000 by 1200.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertFilter.getWindow().getAttributes());
        lp.width = 1000;

        lp.height = 1200;

        alertFilter.getWindow().setAttributes(lp);
    }

    /**
     * Fetches shops near MainActivity.currentLocation within radius 200: the longitude follows the
     * resource prefix directly, the latitude goes to coordY, and a category is added only when one
     * is selected. The XML reply is converted to JSON and stored in CategoryList.jsonObject and
     * jsonObjectString before the items are read, so that JSON is kept even if item parsing fails.
     */
    public ArrayList<ShopsCategory> retrieveShopsByBlock() {
        String tempXML;
        // The shared list is replaced before the fetch. If the network read or parsing throws, the
        // catch below logs the exception and the method returns an empty list.
        CategoryList.shopsCategoryArrayList = new ArrayList<>();

        try {

            if (CategoryList.selectedCategory.equalsIgnoreCase("")) {
                tempXML = NewFunctionXML.convertInputStream(NewFunctionXML.loadXmlFromNetwork(getString(R.string.map_service_shop)
                        + MainActivity.currentLocation.getLongitude() + "&coordY=" + MainActivity.currentLocation.getLatitude() + "&radius=200")).toString();
            } else {
                tempXML = NewFunctionXML.convertInputStream(NewFunctionXML.loadXmlFromNetwork(getString(R.string.map_service_shop_filter)
                        + MainActivity.currentLocation.getLongitude() + "&coordY=" + MainActivity.currentLocation.getLatitude() + "&radius=200" + "&category=" + CategoryList.selectedCategory)).toString();
            }

            CategoryList.jsonObject = XML.toJSONObject(tempXML);
            CategoryList.jsonObjectString = CategoryList.jsonObject.toString();

            // parsing JSON items
            JSONObject shopListObj = CategoryList.jsonObject.getJSONObject("POIComShopList");
            // Expects a POIComShopList root holding a SHOP array; the longitude key is read as
            // spelled, "Longtitude".
            JSONArray shopCategoryArray = shopListObj.getJSONArray("SHOP");
            for (int i = 0; i < shopCategoryArray.length(); i++) {
                ShopsCategory shopCategory = new ShopsCategory();
                JSONObject shopCategoryObj = shopCategoryArray.getJSONObject(i);

                // JSON object key value parsing
                double blockLongitude = shopCategoryObj.getDouble("Longtitude");
                double blockLatitude = shopCategoryObj.getDouble("Latitude");

                // pushing latlng to model item
                shopCategory.setLongitude(blockLongitude);
                shopCategory.setLatitude(blockLatitude);
                shopCategory.setBlkNum(shopCategoryObj.getString("BlkNum"));
                shopCategory.setStreet(shopCategoryObj.getString("Street"));
                shopCategory.setPostalCode(shopCategoryObj.getString("PostalCode"));
                shopCategory.setBldgNum(shopCategoryObj.getString("BldgGlNum"));
                // A shop with BlkNum "12" and Street "X Road" gets the title "BLOCK 12 X Road".
                shopCategory.setShopTitle("BLOCK " + shopCategory.getBlkNum() + " " + shopCategory.getStreet());

                // adding model to main array list
                CategoryList.shopsCategoryArrayList.add(shopCategory);
            }
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
            // Clearing drops any shops added before the failure, so callers get either a complete
            // list or an empty one.
            CategoryList.shopsCategoryArrayList.clear();
        }
        return CategoryList.shopsCategoryArrayList;
    }

    /**
     * doInBackground performs no fetch and returns CategoryList.filteredShopsCategoryArrayList as
     * it is; the visible work happens in onPreExecute and onPostExecute on the UI thread.
     */
    private class AsyncGetBlocksByCategory extends AsyncTask<String, Void, ArrayList<ShopsCategory>> {
        @Override
        protected ArrayList<ShopsCategory> doInBackground(String... params) {
            return CategoryList.filteredShopsCategoryArrayList;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showLoading();

        }

        @Override
        protected void onPostExecute(ArrayList<ShopsCategory> result) {

            // show all shops data inside map
            LocalBroadcastManager.getInstance(TabsAdapter.mContext).sendBroadcast(new Intent("TAG_REFRESH"));
            LocalBroadcastManager.getInstance(TabsAdapter.mContext).sendBroadcast(new Intent("MAP_REFRESH"));
            String worldPath;
            // Camera work runs only while the architect view exists; otherwise only the broadcasts
            // are sent.
            if (AbstractArchitectCamFragmentV4.architectView != null) {
            try {
                // The path holds no escapes, so decoding returns it unchanged; the checked
                // exceptions from decode and load are logged, and the JSON push below still runs.
                worldPath = URLDecoder.decode("sample/4_ObtainShopData_3_FromWebservice/index.html", "UTF-8");
                AbstractArchitectCamFragmentV4.architectView.load(worldPath);
                // Hides the category detail panel after the page reload.
                LinearLayout categoryDetails = (LinearLayout) AbstractArchitectCamFragmentV4.architectView.findViewById(R.id.shopCategoryDetailLayout);
                categoryDetails.setVisibility(View.GONE);

            } catch (UnsupportedEncodingException e) {
                LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
            } catch (IOException e) {
                LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
            }
            // escape the JSON text so it stays a single-quoted JavaScript string literal
            String jsonLiteral = CategoryList.jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");
            AbstractArchitectCamFragmentV4.architectView.callJavascript("World.getDataFromNative('" + jsonLiteral + "');");
            }
            // The loading dialog shown in onPreExecute is closed only after the camera view, if its
            // startup succeeded, has been reloaded and given the new data.
            dismissLoading();
        }
    }

    /**
     * Pager adapter that ties TabHost tabs to pager pages. Its fields are static so the activity's
     * dialog and listeners can reach the tabs and views; the constructor resets them for each new
     * host.
     */
    public static class TabsAdapter extends FragmentStatePagerAdapter
            implements TabHost.OnTabChangeListener {
        /**
         * The position in this list is both the tab index and the pager page.
         */
        public static final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        public static Context mContext;
        public static TabHost mTabHost;
        public static NonSwipeableViewPager mViewPager;

        /**
         * Holds a tab's tag, the fragment class and its arguments; getItem instantiates the class
         * by name with those arguments, which are null for all three tabs here.
         */
        final static class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * TabHost needs content for every tab; this gives an empty, zero-size view because the
         * pager shows the real page.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabsAdapter(FragmentActivity activity, TabHost tabHost, NonSwipeableViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            // the list is static: a new host starts it again, or a second visit would show 6 pages
            mTabs.clear();
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            // With three pages, a limit of 2 keeps all of them alive: from page 0 it keeps pages 1
            // and 2, so switching tabs does not recreate fragments.
            mViewPager.setOffscreenPageLimit(2);

        }

        /**
         * The entry is added to mTabs before the host gets the tab, because the host's first
         * addTab selects tab 0 and onTabChanged then looks up mTabs at that index.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            // Tells the pager its count has grown, so the new page can be shown.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment each time the pager asks for a page at this position.
            TabInfo info = mTabs.get(position);

            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void onTabChanged(String tabId) {

            TabWidget tabWidget = mTabHost.getTabWidget();
            for (int i = 0; i < tabWidget.getTabCount(); i++) {
                TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor("#383838"));
            }

            try {
                //Customize tab bar here
                mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TabWidget tabWidget = mTabHost.getTabWidget();
                        View mapTab = tabWidget.getChildTabViewAt(0);
                        mapTab.setPressed(true);
                        mapTab.setBackground(mContext.getResources().getDrawable(R.drawable.tab_bar_background));

                        TextView mapTabTextView = (TextView) tabWidget.getChildAt(0).findViewById(android.R.id.title);
                        mapTabTextView.setTextColor(Color.parseColor("#383838"));

                        final TabInfo tab = TabsAdapter.mTabs.get(0);
                        Fragment.instantiate(TabsAdapter.mContext, tab.clss.getName(), tab.args);
                        mViewPager.setCurrentItem(0);
                        mTabHost.setCurrentTab(0);

                        params.putString("screenName", "Where2Shop - Nearby Shops - " + CategoryList.selectedCategoryName + " - Map");
                        params.putString("environment", CommonData.site_environment);
                        params.putString("gtm_container_id_version", CommonData.GTM_ID);
                        mFirebaseAnalytics.logEvent("screenView", params);

                        // Sends MAP_REFRESH only once per change; clearing the flag stops repeated
                        // clicks from reloading the map.
                        if (refreshDataMap) {
                            LocalBroadcastManager.getInstance(TabsAdapter.mContext).sendBroadcast(new Intent("MAP_REFRESH"));
                            refreshDataMap = false;
                        }
                    }
                });

                //Customize tab bar here
                mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabWidget tabWidget = mTabHost.getTabWidget();
                        View mapTab = tabWidget.getChildTabViewAt(1);
                        mapTab.setPressed(true);
                        mapTab.setBackground(mContext.getResources().getDrawable(R.drawable.tab_bar_background));
                        TextView mapTabTextView = (TextView) tabWidget.getChildAt(1).findViewById(android.R.id.title);
                        mapTabTextView.setTextColor(Color.parseColor("#383838"));
                        final TabInfo tab = TabsAdapter.mTabs.get(1);
                        Fragment.instantiate(TabsAdapter.mContext, tab.clss.getName(), tab.args);
                        mViewPager.setCurrentItem(1);
                        mTabHost.setCurrentTab(1);

                        params.putString("screenName", "Where2Shop - Nearby Shops - " + CategoryList.selectedCategoryName + " - Camera");
                        params.putString("environment", CommonData.site_environment);
                        params.putString("gtm_container_id_version", CommonData.GTM_ID);
                        mFirebaseAnalytics.logEvent("screenView", params);

                    }
                });


                //Customize tab bar here
                mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabWidget tabWidget = mTabHost.getTabWidget();
                        View mapTab = tabWidget.getChildTabViewAt(2);
                        mapTab.setPressed(true);
                        mapTab.setBackground(mContext.getResources().getDrawable(R.drawable.tab_bar_background));
                        TextView mapTabTextView = (TextView) tabWidget.getChildAt(2).findViewById(android.R.id.title);
                        mapTabTextView.setTextColor(Color.parseColor("#383838"));
                        final TabInfo tab = TabsAdapter.mTabs.get(2);
                        Fragment.instantiate(TabsAdapter.mContext, tab.clss.getName(), tab.args);
                        mViewPager.setCurrentItem(2);
                        mTabHost.setCurrentTab(2);

                        params.putString("screenName", "Where2Shop - Nearby Shops - " + CategoryList.selectedCategoryName + " - List");
                        params.putString("environment", CommonData.site_environment);
                        params.putString("gtm_container_id_version", CommonData.GTM_ID);
                        mFirebaseAnalytics.logEvent("screenView", params);

                        // Sends TAG_REFRESH once per change, in the same way the map tab sends
                        // MAP_REFRESH.
                        if (refreshDataList) {
                            LocalBroadcastManager.getInstance(TabsAdapter.mContext).sendBroadcast(new Intent("TAG_REFRESH"));
                            refreshDataList = false;
                        }
                    }
                });
            } catch (Exception e) {
                LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
            }


            TextView currentTabTextView = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
            currentTabTextView.setTextColor(Color.parseColor("#FFFFFF"));

            int position = mTabHost.getCurrentTab();
            final TabInfo tab = mTabs.get(position);
            Fragment.instantiate(mContext, tab.clss.getName(), tab.args);
            // Hides all three swap buttons on every switch; these static fields are null after
            // onDestroy clears them.
            swapButtonList.setVisibility(View.GONE);
            swapButtonMap.setVisibility(View.GONE);
            swapButtonCam.setVisibility(View.GONE);
            // Keeps the pager on the host's tab, so switches made in code, such as restoring a tab
            // by tag, also move the pager.
            mViewPager.setCurrentItem(position);
        }
    }


    public void showLoading() {
        SpannableString s = new SpannableString("Please wait while we load the information.");

        s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The dialog is indeterminate and not cancelable, so the back key does not dismiss it; its
        // cancel listener runs only when cancel is called on it.
        progress = ProgressDialog.show(new ContextThemeWrapper(SwipeFragmentTabsActivity.this, R.style.Theme_AppCompat_Light_Dialog), "", s, true, false, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (null != loadLocationThread) {
                        // The field is cleared before the interrupt, so a second cancel finds null
                        // and does not interrupt again.
                        Thread tempThread = loadLocationThread;
                        loadLocationThread = null;
                        tempThread.interrupt();
                    }
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
                }
            }
        });
    }

    public void dismissLoading() {
        // The null check covers a call made before showLoading has ever run.
        if (null != progress)
            progress.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Marks both pages for reload on the next opening and sets the shared backPressed flag.
        refreshDataList = true;
        refreshDataMap = true;
        backPressed = true;
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (AbstractArchitectCamFragmentV4.architectView != null) {
                AbstractArchitectCamFragmentV4.architectView.onPause();

                if (AbstractArchitectCamFragmentV4.sensorAccuracyListener != null) {
                    AbstractArchitectCamFragmentV4.architectView.unregisterSensorAccuracyChangeListener(AbstractArchitectCamFragmentV4.sensorAccuracyListener);
                }
            }
            if (AbstractArchitectCamFragmentV4.locationProvider != null) {
                AbstractArchitectCamFragmentV4.locationProvider.onPause();
            }
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (AbstractArchitectCamFragmentV4.architectView != null) {
                // The architect view's own onDestroy is called first, with any exception logged.
                AbstractArchitectCamFragmentV4.architectView.onDestroy();
            }
        } catch (Exception e) {
            LogUtils.error(getClass().getSimpleName(),"Exception : ",e);
        }
        // Only the activity that last built a TabsAdapter clears the statics; an older instance
        // destroyed after a newer one has started leaves the newer one's references in place.
        if (TabsAdapter.mContext == this) {
            AbstractArchitectCamFragmentV4.architectView = null;
            TabsAdapter.mContext = null;
            TabsAdapter.mTabHost = null;
            TabsAdapter.mViewPager = null;
            mTabHost = null;
            mViewPager = null;
            swapButtonList = null;
            swapButtonCam = null;
            swapButtonMap = null;
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory signal on to the architect view while it exists.
        if (AbstractArchitectCamFragmentV4.architectView != null) {
            AbstractArchitectCamFragmentV4.architectView.onLowMemory();
        }
    }


}
