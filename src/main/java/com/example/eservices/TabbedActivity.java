/*
 * Builds a fragment holding a two-page ViewPager with a TabLayout on top. Page 0 is the home menu
 * fragment and page 1 the list of all services, with tab labels from string resources.
 */
package com.example.eservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hdb.android.HomeTabActivity;
import hdb.android.R;

/**
 * The e-Services page of the home screen: a tab of featured and popular services (with search)
 * and a tab of all service categories.
 */
public class TabbedActivity extends Fragment {

    public static Fragment newInstance() {
        return new TabbedActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eservices_tabs, container, false);
        final String[] titles = {getString(R.string.eservices_tab_home), getString(R.string.eservices_tab_list)};
        ViewPager pager = view.findViewById(R.id.eservicesPager);
        // Uses the child fragment manager because the pages are nested inside this fragment and
        // must follow its lifecycle.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new HomeTabActivity.HomeMenuFragment() : new ListServiceActivityMain();
            }

            @Override
            public int getCount() {
                // The page count follows titles, so a third page needs both a title here and a
                // case in getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.eservicesTabs)).setupWithViewPager(pager);
        return view;
    }
}
