/*
 * Hosts a Map tab and a List tab over a pager that does not swipe, wired through
 * SwipeFragmentTabs.TabsAdapter so that a tab click changes the page. onCreate first copies the
 * user's selected location into the static lat/lng. It then builds the tabs, restores or picks the
 * opening tab, and styles the action bar. The current tab's tag is saved across recreation and
 * restored by tag.
 */
package com.example.carpark_ar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.resale.activities.NonSwipeableViewPager;
import com.example.resale.activities.SwipeFragmentTabs;

import hdb.android.R;
import hdb.android.TypeFace;

/**
 * Nearby car parks: a Map tab (MapBoxTabActivity) and a List tab (RecentTabActivity) over a pager,
 * the same tab host as Where2Shop's. lat/lng is the point the tabs search around; it starts at the
 * landing's location fix and the camera fragment base moves it with later fixes.
 */
public class SwipeFragmentTabsActivity extends AppCompatActivity {
    /**
     * Static, so the tab fragments can read the search point without a reference to this activity.
     */
    public static double lat, lng;
    TabHost mTabHost;
    NonSwipeableViewPager mViewPager;
    SwipeFragmentTabs.TabsAdapter mTabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no selected location, lat/lng keep whatever was set before (0.0 on first use).
        if (MainActivityCarparkAR.userSelectedLocation != null) {
            lat = MainActivityCarparkAR.userSelectedLocation.getLatitude();
            lng = MainActivityCarparkAR.userSelectedLocation.getLongitude();
        }
        setContentView(R.layout.fragment_tabs_pager_shops);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = findViewById(R.id.pager);
        mTabsAdapter = new SwipeFragmentTabs.TabsAdapter(this, mTabHost, mViewPager) {
            // Recolours every tab title before delegating: white for the current tab and dark grey
            // for the rest. For example, with List current, tab 1 is white and tab 0 grey.
            @Override
            public void onTabChanged(String tabId) {
                TabWidget tabWidget = mTabHost.getTabWidget();
                for (int i = 0; i < tabWidget.getTabCount(); i++) {
                    TextView tv = tabWidget.getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Color.parseColor(i == mTabHost.getCurrentTab() ? "#FFFFFF" : "#383838"));
                }
                super.onTabChanged(tabId);
            }
        };
        mTabsAdapter.addTab(mTabHost.newTabSpec("map").setIndicator("Map"), MapBoxTabActivity.class);
        mTabsAdapter.addTab(mTabHost.newTabSpec("list").setIndicator("List"), RecentTabActivity.class);
        TabWidget tabWidget = mTabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            tabWidget.getChildTabViewAt(i).setBackground(getResources().getDrawable(R.drawable.tab_bar_background));
        }
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        } else {
            // A fresh start opens the List tab, index 1, the second tab added.
            mTabHost.setCurrentTab(1);
        }
        // Called once by hand so the opening tab gets its title colours, since only onTabChanged
        // applies them.
        mTabsAdapter.onTabChanged(mTabHost.getCurrentTabTag());

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        SpannableString title = new SpannableString("Nearby Car Parks");
        // Applies the bold font span over the whole title, from 0 to its length.
        title.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tag rather than the index; onCreate reads it back with setCurrentTabByTag.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
