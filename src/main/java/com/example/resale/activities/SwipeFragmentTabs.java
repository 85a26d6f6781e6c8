/*
 * Builds three tab pages and keeps a TabHost and a pager in step through TabsAdapter: tapping a
 * tab moves the pager, while the pager itself ignores touches. Before the pages exist, it copies
 * the layer and the stored user position into static fields so the fragments can read them once
 * they are created. The selected tab is saved across recreation and restored, and it defaults to
 * the list tab.
 */
package com.example.resale.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.resale.MainActivityResale;

import java.util.ArrayList;

import hdb.android.R;
import hdb.android.TypeFace;

/**
 * Tab host of the nearby resale (or rental) transactions: Map, Camera and List tabs over a pager
 * that only the tabs move. The tab fragments read the "layer" extra from this activity's intent;
 * the summary and detail screens read the layer from displayLayer. lat/lng hold the user's
 * position (WGS84, 4 decimals) that the tabs search around; latitude/longitude the SVY21 pair.
 */
public class SwipeFragmentTabs extends AppCompatActivity {
    public static String displayLayer = "resaleList";
    public static double lat, lng, latitude, longitude;
    public static Location userSelectedLocation;

    TabHost mTabHost;
    NonSwipeableViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or layer value falls back to "resaleList".
        displayLayer = extras != null && extras.getString("layer") != null ? extras.getString("layer") : "resaleList";
        userSelectedLocation = MainActivityResale.userSelectedLocation;
        // Without a stored position, lat and lng keep whatever an earlier screen left, or 0.0 on
        // first use. As a rounding example, 1.352083 * 10000 = 13520.83, Math.round gives 13521,
        // and dividing by 10000.0 gives 1.3521.
        if (userSelectedLocation != null) {
            lat = Math.round(userSelectedLocation.getLatitude() * 10000) / 10000.0;
            lng = Math.round(userSelectedLocation.getLongitude() * 10000) / 10000.0;
        }

        setContentView(R.layout.fragment_tabs_pager_resale);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = findViewById(R.id.pager);
        TabsAdapter tabs = new TabsAdapter(this, mTabHost, mViewPager);
        // Tab order must match page order, because the adapter maps tab index i to page i: Map is
        // page 0, Camera is 1 and List is 2.
        tabs.addTab(mTabHost.newTabSpec("map").setIndicator("Map"), MapBoxTabActivity.class);
        tabs.addTab(mTabHost.newTabSpec("camera").setIndicator("Camera"), SampleCamFragment.class);
        tabs.addTab(mTabHost.newTabSpec("list").setIndicator("List"), RecentTabActivity.class);
        // With no saved state the list tab opens first; onSaveInstanceState stores the current tag
        // under the same "tab" key.
        mTabHost.setCurrentTabByTag(savedInstanceState != null ? savedInstanceState.getString("tab") : "list");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
        SpannableString title = new SpannableString(getString("marketList".equalsIgnoreCase(displayLayer) ? R.string.market_title : R.string.resale_title));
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

    /** Keeps the tabs and the pager on the same page; the tabs' own content is an empty view. */
    public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {
        private final Context context;
        private final TabHost tabHost;
        private final NonSwipeableViewPager pager;
        private final ArrayList<Class<? extends Fragment>> pages = new ArrayList<>();

        public TabsAdapter(FragmentActivity activity, TabHost tabHost, NonSwipeableViewPager pager) {
            super(activity.getSupportFragmentManager());
            this.context = activity;
            this.tabHost = tabHost;
            this.pager = pager;
            tabHost.setOnTabChangedListener(this);
            // A limit of 2 with three pages keeps every page's fragment alive, so switching tabs
            // does not rebuild the map or camera page.
            pager.setOffscreenPageLimit(2);
            pager.setAdapter(this);
        }

        public void addTab(TabHost.TabSpec spec, Class<? extends Fragment> page) {
            // The pager shows the real content, so each tab gets an empty View. The page is added
            // and the adapter notified before tabHost.addTab, because adding the first tab selects
            // it and calls onTabChanged, which moves the pager to that index.
            spec.setContent(tag -> new View(context));
            pages.add(page);
            notifyDataSetChanged();
            tabHost.addTab(spec);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page class needs a public no-argument constructor for this to work. The pager
            // asks for a position only when its fragment is not already held by the fragment
            // manager.
            return Fragment.instantiate(context, pages.get(position).getName());
        }

        @Override
        public void onTabChanged(String tabId) {
            pager.setCurrentItem(tabHost.getCurrentTab());
        }
    }
}
