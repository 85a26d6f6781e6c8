package com.example.mobile_concierge.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.swipefragmentslibrary.IconPagerAdapter;

import hdb.android.R;

import java.util.ArrayList;

public class TutorialFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	static protected String[] CONTENT;
	protected static final int[] ICONS = new int[] {
		R.drawable.perm_group_calendar,
		R.drawable.perm_group_camera,
		R.drawable.perm_group_device_alarms,
		R.drawable.perm_group_location
	};

	private int mCount;

	Double lat;
	Double lng=0.0;

	String postal;
	String name = "";

	/**
	 * Page count equals the tab list size. CONTENT is static, so each new adapter replaces the
	 * title array for all instances with the tab list's entries.
	 */
	public TutorialFragmentAdapter(FragmentManager fm,ArrayList<String> tabNames) {
		super(fm);

		this.mCount = tabNames.size();
		CONTENT = tabNames.toArray(new String[tabNames.size()]);

	}

	@Override
	public Fragment getItem(int position) {
		// Every page gets a new fragment that shows the slide of its own position.
		return TutorialFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored and the previous count stays.
		if (count > 0 && count <= 10) {
			mCount = count;
		}
	}
}
