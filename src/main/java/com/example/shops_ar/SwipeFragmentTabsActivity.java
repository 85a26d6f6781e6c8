/*
 * Hosts a three-tab shop screen (map, camera, list) in which a TabHost and a non-swipeable
 * ViewPager are kept on the same position by TabsAdapter. Tab clicks and the filter menu item move
 * both widgets together. A single-choice category dialog stores the chosen index in shared
 * preferences and public static fields, rebuilds the filtered shop list, and tells the map or list
 * tab to reload through local broadcasts, or the AR view through a JavaScript call. Most state is
 * public and static, so it is read and written by other screens and by the static dialog method.
 * onCreate must run first, because it sets mTabHost, mViewPager and settingsPref, which
 * showSortOption uses.
 */
package com.example.shops_ar;

import android.app.AlertDialog;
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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.resale.activities.NonSwipeableViewPager;
import com.example.shops.AbstractArchitectCamFragmentV4;
import com.example.shops.CategoryList;
import com.example.shops.SampleCamFragment;
import com.example.shops.model.ShopsCategory;
import com.example.util.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Fields are static so that the static showSortOption, the static nested TabsAdapter and other
 * screens can share one copy of the filter and refresh state.
 */
public class SwipeFragmentTabsActivity extends AppCompatActivity  {
	TabsAdapter mTabsAdapter;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    public static double latitude;
    public static double longitude;
    public static String layer = "flats";
    public static boolean isShopAr = true;
    /**
     * Category code of the active filter. An empty string means all categories, and it picks the
     * menu icon in onCreateOptionsMenu.
     */
    public static String filter = "";
    /**
     * Index into MainActivityShopsAR.categoryOption of the last chosen category.
     */
    public static int selectedFilter;
    MenuItem menuItem;
    Menu menu;
    public LocationManager locationManager;
    LocationListener locationListener;
    public static SharedPreferences settingsPref;
    public static int sortPref;
    public static TabHost mTabHost;
    static NonSwipeableViewPager mViewPager;
    static FirebaseAnalytics mFirebaseAnalytics;
    static Bundle params = new Bundle();
    /**
     * Set to true when the list tab must reload on its next tab click. That click sends
     * TAG_REFRESH and then clears the flag.
     */
    public static boolean refreshDataList = true;
    public static boolean refreshDataMap = true;
    /**
     * -1 means no filter has been applied to that tab yet. Real indices start at 0, so the first
     * pick always differs and forces a refresh.
     */
    public static int initial_filter_list = -1;
    public static int initial_filter_map = -1;
    public static ArrayList<ShopsCategory> filteredShopsCategoryArrayList;
    public static Location currentLocation, userSelectedLocation;
    public static double lng;
    public static double lat;
    public static boolean backPressed=false;
    /**
     * Index pre-checked in the dialog. With -1, the single-choice list opens with nothing checked.
     */
    public static int tempFilter= -1;
    public static boolean showPrompt=false;

    /**
     * All three are hidden on every tab change in TabsAdapter.onTabChanged.
     */
    public static ImageButton swapButtonList, swapButtonMap, swapButtonCam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShopAr = true;
        // The same key, "shop_category_preference", is written by showSortOption.
        settingsPref = getSharedPreferences("SORT_PREFERENCES", Context.MODE_PRIVATE);
        // The default here is 0 when the key is absent, while showSortOption reads the same key
        // with a default of -1. A first-time user therefore starts at index 0 but sees no row
        // checked in the dialog.
        sortPref = settingsPref.getInt("shop_category_preference", 0);
        selectedFilter = sortPref;
        // The initial filter comes from the category chosen on the previous screen, not from the
        // stored index.
        filter = CategoryList.selectedCategory;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle screenViewParams = new Bundle();
        screenViewParams.putString("screenName", "Where2Shop-Nearby Shops"+" - "+filter);
        screenViewParams.putString("environment", CommonData.site_environment);
        screenViewParams.putString("gtm_container_id_version", CommonData.GTM_ID);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("screenView", screenViewParams);

        setContentView(R.layout.fragment_tabs_pager_shops);

        swapButtonList = (ImageButton) findViewById(R.id.swapButtonList);
        swapButtonCam = (ImageButton) findViewById(R.id.swapButtonCam);
        swapButtonMap = (ImageButton) findViewById(R.id.swapButtonMap);

        // Any failure in this block shows the "no shops" toast and leaves the tabs only partly
        // built. The rest of onCreate still runs.
        try {
            mTabHost = (TabHost) findViewById(android.R.id.tabhost);
            mTabHost.setup();
            mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
            // The adapter must be built before addTab, because addTab uses the TabHost and context
            // that the constructor stores in static fields.
            mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

            // Adding order fixes the positions: 0 map, 1 camera, 2 list. showSortOption and
            // onTabChanged rely on those hard-coded indices.
            mTabsAdapter.addTab(mTabHost.newTabSpec("map").setIndicator("Map"), MapBoxTabActivity.class, null);
            mTabsAdapter.addTab(mTabHost.newTabSpec("camera").setIndicator("Camera"), SampleCamFragment.class, null);
            mTabsAdapter.addTab(mTabHost.newTabSpec("list").setIndicator("List"), RecentTabActivity.class, null);
            // Restores the tab by the tag that onSaveInstanceState stored. A fresh start opens the
            // camera tab at index 1.
            if (savedInstanceState != null) {
                mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            }
            else
            {
                mTabHost.setCurrentTab(1);
            }

            // Greys every tab title and then whitens the current one, the same colouring that
            // onTabChanged applies on each switch.
            TabWidget tabWidget = mTabHost.getTabWidget();
            for(int i = 0 ; i < tabWidget.getTabCount() ;i++){
                tabWidget.getChildTabViewAt(i).setBackground(getResources().getDrawable(R.drawable.tab_bar_background));
                TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor("#383838"));
            }

            TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "There are no shops near you. Please try again later.", Toast.LENGTH_LONG).show();
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

        // The TypeFace span covers the whole title, from 0 to its length, so every character uses
        // the bold Cabin font.
        SpannableString s = new SpannableString("Where2Shop");
        final TypeFace font = new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf");
        s.setSpan(font, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }
	 
    @Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Read back in onCreate through setCurrentTabByTag.
	    outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
	}
   
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	 /**
	  * Builds one filter item with id sortButton. Its icon is filter_x while a category code is
	  * set and plain filter when the code is blank after trimming.
	  */
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
		 
		 	this.menu = menu;
		 	menu.clear();

            if (!filter.trim().equalsIgnoreCase("")) {
                menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
                menuItem.setIcon(R.drawable.filter_x);
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            }
            else {
                menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
                menuItem.setIcon(R.drawable.filter);
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            }

	        return super.onCreateOptionsMenu(menu);
	    } 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            	 
            	RecentTabActivity.tempCategory = 0;
    			MapBoxTabActivity.tempCategory = 0;
            	refreshDataList = true;
        		refreshDataMap = true;
        		MainActivityShopsAR.backPressed = true;
            	finish();
                return true;
            // Opens the category dialog for the tab now showing, then rebuilds the menu item with
            // the same icon rule as onCreateOptionsMenu.
            case R.id.sortButton:
                showSortOption(mTabHost.getCurrentTab());
                menu.clear();
                if (!filter.trim().equalsIgnoreCase("")) {
                    menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
                    menuItem.setIcon(R.drawable.filter_x);
                    MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                }
                else {
                    menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
                    menuItem.setIcon(R.drawable.filter);
                    MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
	    }
	}

    /**
     * Static so it can be called without an activity reference. It depends on mTabHost,
     * settingsPref and mViewPager set in onCreate, and uses the TabHost's context for the dialog.
     * position is the tab to return to and, for 0 or 2, to refresh.
     */
    public static void showSortOption(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mTabHost.getContext(), R.style.Theme_AppCompat_Light_Dialog);

        SharedPreferences.Editor editor = settingsPref.edit();
        tempFilter = settingsPref.getInt("shop_category_preference", -1);

        // There is no confirm button: a tap applies the choice at once. The listener's
        // selectedFilter argument is the tapped row index and hides the static field of the same
        // name.
        builder.setSingleChoiceItems(MainActivityShopsAR.categoryOption, tempFilter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedFilter) {
                // Maps the row label to its category code. An empty code means show every
                // category.
                filter = MainActivityShopsAR.categoryMap.get(MainActivityShopsAR.categoryOption[selectedFilter]);
                filteredShopsCategoryArrayList = new ArrayList<>();
                // With an empty code every shop is copied. Otherwise only shops whose code matches
                // ignoring case are kept; for example, the code "food" keeps entries coded "FOOD"
                // or "food".
                if(filter.equalsIgnoreCase("")) {
                    for (int i = 0; i < MainActivityShopsAR.shopsCategoryArrayList.size(); i++) {
                        filteredShopsCategoryArrayList.add(MainActivityShopsAR.shopsCategoryArrayList.get(i));
                    }
                } else {
                    for (int i = 0; i < MainActivityShopsAR.shopsCategoryArrayList.size(); i++) {
                        if(MainActivityShopsAR.shopsCategoryArrayList.get(i).getCategoryCode().equalsIgnoreCase(filter)){
                            filteredShopsCategoryArrayList.add(MainActivityShopsAR.shopsCategoryArrayList.get(i));
                        }
                    }
                }

                // Moves both the pager and the tab host to the tab the dialog was opened from, so
                // they stay in step.
                TabsAdapter.TabInfo tabInfo = TabsAdapter.mTabs.get(position);
                Fragment.instantiate(TabsAdapter.mContext, tabInfo.clss.getName(), tabInfo.args);
                mViewPager.setCurrentItem(position);
                mTabHost.setCurrentTab(position);
                SwipeFragmentTabsActivity.selectedFilter = selectedFilter;

                // A refresh is needed only when the pick differs from the index last applied. For
                // example, with initial_filter_map at -1, picking 3 sets refreshDataMap true, and
                // picking 3 again later sets it false.
                if(initial_filter_map == selectedFilter) {
                    refreshDataMap = false;
                } else {
                    refreshDataMap = true;
                }
                if(initial_filter_list == selectedFilter) {
                    refreshDataList = false;
                } else {
                    refreshDataList = true;
                }

                // Records the pick as applied to both tabs and stores it, so the next dialog
                // pre-checks it and onCreate reads it back.
                tempFilter = selectedFilter;
                initial_filter_list = selectedFilter ;
                initial_filter_map = selectedFilter;
                editor.putInt("shop_category_preference", selectedFilter);
                editor.apply();
                // Keeps the category list screen's highlight and display name in step.
                // sortedCategory is indexed by the same row index.
                CategoryList.adapter.setSelectedIndex(selectedFilter);
                CategoryList.adapter.notifyDataSetChanged();

                CategoryList.selectedCategoryName = (MainActivityShopsAR.sortedCategory.get(selectedFilter));

                // Only the tab now showing is told to reload here. The other tab keeps its refresh
                // flag, and its tab click in onTabChanged sends the broadcast later. The camera
                // tab, position 1, triggers neither broadcast.
                if(position==2) {
                    initial_filter_list = selectedFilter;
                    if(refreshDataList) {
                        LocalBroadcastManager.getInstance(TabsAdapter.mContext).sendBroadcast(new Intent("TAG_REFRESH"));
                        RecentTabActivity.tempCategory = selectedFilter;
                    }
                }

                if(position==0) {
                    initial_filter_map = selectedFilter;
                    if(refreshDataMap) {
                        LocalBroadcastManager.getInstance(TabsAdapter.mContext).sendBroadcast(new Intent("MAP_REFRESH"));
                        MapBoxTabActivity.tempCategory = selectedFilter;
                    }
                }

                // The AR page is reloaded and then receives the trimmed category code through
                // World.getDataFromNative, with an empty string for all categories. The JavaScript
                // call runs after the load attempt whether or not load threw.
                if (AbstractArchitectCamFragmentV4.architectView != null) {
                try {
                    String path = "sample/4_ObtainShopData_3_FromWebservice/index.html";
                    // The path has no percent escapes, so decoding leaves it unchanged. UTF-8 is
                    // always supported, so the first catch is not expected to fire.
                    path = URLDecoder.decode(path, "UTF-8");
                    AbstractArchitectCamFragmentV4.architectView.load(path);
                    LinearLayout shopCategoryDetailLayout = (LinearLayout) AbstractArchitectCamFragmentV4.architectView.findViewById(R.id.shopCategoryDetailLayout);
                    shopCategoryDetailLayout.setVisibility(View.GONE);
                } catch (UnsupportedEncodingException e1) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e1);
                } catch (IOException e) {
                    LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
                }
                AbstractArchitectCamFragmentV4.architectView.callJavascript("World.getDataFromNative('" + filter.trim() + "');");
                }

                // Closes the dialog right after a pick, so one tap both applies and dismisses.
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });

        // Size is applied after show, copying the current window attributes and then forcing the
        // window to 1000 by 1200 pixels.
        AlertDialog dialog=builder.create();
        dialog.show();
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams ();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width=1000;
        lp.height=1200;

        dialog.getWindow().setAttributes(lp);
    }


	/**
	 * Like the Up button, this marks both tabs for reload and flags the back press for the main
	 * screen. Unlike Up, it does not reset the tabs' tempCategory.
	 */
	@Override
	 public void onBackPressed() {
        refreshDataList = true;
        refreshDataMap = true;
        MainActivityShopsAR.backPressed = true;
        backPressed = true;
        finish();
		super.onBackPressed();
	 }

    /**
     * Pauses the shared AR view and location provider owned by AbstractArchitectCamFragmentV4, and
     * unregisters the sensor accuracy listener. Errors are logged and not rethrown, so the pause
     * still completes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (AbstractArchitectCamFragmentV4.architectView != null) {
                AbstractArchitectCamFragmentV4.architectView.onPause();
                if (AbstractArchitectCamFragmentV4.sensorAccuracyListener!=null) {
                    AbstractArchitectCamFragmentV4.architectView.unregisterSensorAccuracyChangeListener(AbstractArchitectCamFragmentV4.sensorAccuracyListener);
                }
            }

            if (AbstractArchitectCamFragmentV4.locationProvider!=null) {
                AbstractArchitectCamFragmentV4.locationProvider.onPause();
            }
        } catch (Exception e) {
            LogUtils.error(SwipeFragmentTabsActivity.this.getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Destroys the shared AR view after the activity's own teardown. Errors are only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (AbstractArchitectCamFragmentV4.architectView != null) {
                AbstractArchitectCamFragmentV4.architectView.onDestroy();
            }
        } catch (Exception e) {
            LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
        }
    }

    /**
     * Passes the low-memory signal to the AR view when one exists.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (AbstractArchitectCamFragmentV4.architectView != null) {
            AbstractArchitectCamFragmentV4.architectView.onLowMemory();
        }
    }

	/**
	 * Builds the filtered list off the main thread into the shared static field. Unlike the
	 * dialog, an empty filter here keeps only shops whose code is empty, because it has no
	 * all-categories branch.
	 */
	private class AsyncLocalSearch extends AsyncTask<String,Void,ArrayList<ShopsCategory>> {

		@Override
		protected ArrayList<ShopsCategory> doInBackground(String... params) {
			filteredShopsCategoryArrayList = new ArrayList<>();

			for(int i = 0; i < MainActivityShopsAR.shopsCategoryArrayList.size(); i++) {
			if(MainActivityShopsAR.shopsCategoryArrayList.get(i).getCategoryCode().equalsIgnoreCase(filter)){
				filteredShopsCategoryArrayList.add(MainActivityShopsAR.shopsCategoryArrayList.get(i));
			}
		}
			return filteredShopsCategoryArrayList;
	}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

}
	
    /**
     * Feeds the pager one fragment per tab and, as the TabHost's change listener, moves the pager
     * whenever the selected tab changes. Tab data sits in static fields that showSortOption reads
     * directly.
     */
    public static class TabsAdapter extends FragmentStatePagerAdapter implements TabHost.OnTabChangeListener {
        /**
         * Cleared in the constructor so that re-creating the activity does not append to old
         * entries. Without the clear, a second onCreate would leave six tabs for three pages.
         */
        public static final ArrayList<TabInfo> mTabs = new ArrayList<>();
        public static Context mContext;
        public static TabHost mTabHost;
        public static NonSwipeableViewPager mViewPager;

        public TabsAdapter(FragmentActivity activity, TabHost tabHost, NonSwipeableViewPager pager){
            super(activity.getSupportFragmentManager());

            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            mTabs.clear();

            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            // With three pages and a limit of 2, every page lies within two positions of any
            // other, so all three fragments stay alive.
            mViewPager.setOffscreenPageLimit(2);
        }

        /**
         * TabHost needs a content view for each tab spec. The real content lives in the pager, so
         * each tab gets an empty view with zero minimum size.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory{
            private final Context mContext;

            public DummyTabFactory(Context context){
                mContext = context;
            }

            @Override
            public View createTabContent(String tag){
                View view = new View(mContext);
                view.setMinimumWidth(0);
                view.setMinimumHeight(0);
                return view;
            }
        }

        /**
         * clss must name a Fragment subclass, because getItem and the tab click handlers
         * instantiate it by class name.
         */
        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            //a tab has a tag. the name of a class. a Bundle...so that we can pass multiple data
            //from our activity to each of its concerning tabs
            TabInfo(String _tag,Class<?> _class,Bundle _args){
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * Position in mTabs matches the tab index in the TabHost because both are appended
         * together. notifyDataSetChanged makes the pager pick up the new count.
         */
        public void addTab(TabHost.TabSpec tabSpec,Class<?> clss,Bundle args){
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount(){
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position){
            TabInfo info = mTabs.get(position);

            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void onTabChanged(String tabId) {
            TabWidget tabW = mTabHost.getTabWidget();
            for(int i = 0 ; i < tabW.getTabCount() ;i++){
                TextView tv = (TextView) tabW.getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor("#383838"));
            }
            try {
                // Setting a click listener replaces the one TabWidget puts on the tab view, so
                // this handler selects the tab itself. The camera tab at index 1 keeps the default
                // behaviour.
                mTabHost.getTabWidget().getChildAt(0)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                TabWidget tabW = mTabHost.getTabWidget();
                                View childTabView = tabW.getChildTabViewAt(0);
                                childTabView.setPressed(true);
                                childTabView.setBackground(mContext.getResources().getDrawable(R.drawable.tab_bar_background));
                                TextView tv = (TextView) tabW.getChildAt(0).findViewById(android.R.id.title);
                                tv.setTextColor(Color.parseColor("#383838"));

                                TabInfo tabInfo = mTabs.get(0);
                                Fragment.instantiate(mContext, tabInfo.clss.getName(), tabInfo.args);
                                mViewPager.setCurrentItem(0);
                                mTabHost.setCurrentTab(0);

                                // params is a shared static Bundle, so each click overwrites the
                                // same three keys before logging.
                                params.putString("screenName", "Where2Shop - Nearby Shops" + " - " + CategoryList.selectedCategoryName + " - Map");
                                params.putString("environment", CommonData.site_environment);
                                params.putString("gtm_container_id_version", CommonData.GTM_ID);

                                mFirebaseAnalytics.logEvent("screenView", params);
                                // The flag is cleared after one broadcast, so a second tap on the
                                // map tab does not reload again until a new filter or a back press
                                // sets it.
                                if(refreshDataMap) {
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("MAP_REFRESH"));
                                    refreshDataMap = false;
                                }
                            }
                        });

            mTabHost.getTabWidget().getChildAt(2)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabWidget tabW = mTabHost.getTabWidget();
                    View childTabView = tabW.getChildTabViewAt(2);
                    childTabView.setPressed(true);
                    childTabView.setBackground(mContext.getResources().getDrawable(R.drawable.tab_bar_background));
                    TextView tv = (TextView) tabW.getChildAt(2).findViewById(android.R.id.title);
                    tv.setTextColor(Color.parseColor("#383838"));

                    TabInfo tabInfo = mTabs.get(2);
                    Fragment.instantiate(mContext, tabInfo.clss.getName(), tabInfo.args);
                    mViewPager.setCurrentItem(2);
                    mTabHost.setCurrentTab(2);

                    params.putString("screenName", "Where2Shop - Nearby Shops"+ " - "+CategoryList.selectedCategoryName +" - List");
                    params.putString("environment", CommonData.site_environment);
                    params.putString("gtm_container_id_version", CommonData.GTM_ID);

                    mFirebaseAnalytics.logEvent("screenView", params);
                    // The list tab follows the same rule as the map tab, sending TAG_REFRESH once
                    // per pending refresh.
                    if(refreshDataList) {
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("TAG_REFRESH"));
                        refreshDataList = false;
                    }
                }
            });
            } catch (Exception e) {
                LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
            }

            TextView tv = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFF"));

            // Uses the TabHost's index, which matches the pager's because both were built in the
            // same order by addTab.
            int current = mTabHost.getCurrentTab();
            TabInfo tabInfo = mTabs.get(current);
            Fragment.instantiate(mContext, tabInfo.clss.getName(), tabInfo.args);

            swapButtonList.setVisibility(View.GONE);
            swapButtonMap.setVisibility(View.GONE);
            swapButtonCam.setVisibility(View.GONE);

            // The pager follows the tab host here. When a click handler also set the pager, this
            // repeats the same position.
            mViewPager.setCurrentItem(current);

        }
    }

}
