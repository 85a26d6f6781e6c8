package com.example.carpark_ar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.example.resale.activities.NonSwipeableViewPager;

import java.util.ArrayList;

import hdb.android.R;
import hdb.android.TypeFace;

/**
 * Nearby car parks: a Map tab (MapBoxTabActivity) and a List tab (RecentTabActivity) over a pager,
 * the same tab host as Where2Shop's. lat/lng is the point the tabs search around; it starts at the
 * landing's location fix and the camera fragment base moves it with later fixes.
 */
public class SwipeFragmentTabsActivity extends AppCompatActivity {
    public static double lat, lng;
    TabHost mTabHost;
    NonSwipeableViewPager mViewPager;
    TabsAdapter mTabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivityCarparkAR.userSelectedLocation != null) {
            lat = MainActivityCarparkAR.userSelectedLocation.getLatitude();
            lng = MainActivityCarparkAR.userSelectedLocation.getLongitude();
        }
        setContentView(R.layout.fragment_tabs_pager_shops);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = findViewById(R.id.pager);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter.addTab(mTabHost.newTabSpec("map").setIndicator("Map"), MapBoxTabActivity.class);
        mTabsAdapter.addTab(mTabHost.newTabSpec("list").setIndicator("List"), RecentTabActivity.class);
        TabWidget tabWidget = mTabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            tabWidget.getChildTabViewAt(i).setBackground(getResources().getDrawable(R.drawable.tab_bar_background));
        }
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        } else {
            mTabHost.setCurrentTab(1);
        }
        mTabsAdapter.onTabChanged(mTabHost.getCurrentTabTag());

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        SpannableString title = new SpannableString("Nearby Car Parks");
        title.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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

    /** Keeps the pager on the page of the chosen tab. */
    static class TabsAdapter extends FragmentStatePagerAdapter implements TabHost.OnTabChangeListener {
        private final ArrayList<Class<?>> tabs = new ArrayList<>();
        private final FragmentActivity activity;
        private final TabHost tabHost;
        private final NonSwipeableViewPager pager;

        TabsAdapter(FragmentActivity activity, TabHost tabHost, NonSwipeableViewPager pager) {
            super(activity.getSupportFragmentManager());
            this.activity = activity;
            this.tabHost = tabHost;
            this.pager = pager;
            tabHost.setOnTabChangedListener(this);
            pager.setAdapter(this);
            pager.setOffscreenPageLimit(1);
        }

        void addTab(TabHost.TabSpec spec, Class<?> fragment) {
            spec.setContent(tag -> new View(activity));
            tabs.add(fragment);
            tabHost.addTab(spec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return Fragment.instantiate(activity, tabs.get(position).getName(), null);
        }

        @Override
        public void onTabChanged(String tabId) {
            TabWidget tabWidget = tabHost.getTabWidget();
            for (int i = 0; i < tabWidget.getTabCount(); i++) {
                TextView tv = tabWidget.getChildAt(i).findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor(i == tabHost.getCurrentTab() ? "#FFFFFF" : "#383838"));
            }
            pager.setCurrentItem(tabHost.getCurrentTab());
        }
    }
}
