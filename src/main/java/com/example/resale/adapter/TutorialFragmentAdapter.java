/*
 * Pages through tutorial slides, one TutorialFragment per position, with one title for each entry
 * of the text list given at construction.
 */
package com.example.resale.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.mobile_concierge.adapter.TutorialFragment;
import com.example.swipefragmentslibrary.IconPagerAdapter;

import hdb.android.R;

import java.util.ArrayList;

public class TutorialFragmentAdapter extends FragmentPagerAdapter  implements
IconPagerAdapter{
	
	/**
	 * This field is static, so every instance shares it, and the latest constructor's list
	 * replaces the titles for all of them.
	 */
	protected static String[] CONTENT;
	
	protected static final int[] ICONS = new int[] {
		R.drawable.perm_group_calendar,
		R.drawable.perm_group_camera,
		R.drawable.perm_group_device_alarms,
		R.drawable.perm_group_location };

	private int mCount ;

	public TutorialFragmentAdapter(FragmentManager fm, ArrayList<String> textList) {
		super(fm);
		mCount = textList.size();
		CONTENT = textList.toArray(new String[textList.size()]);
	}
	
	@Override
	public Fragment getItem(int position) {
		// Every page gets a fragment that shows the slide of its own position.
		return TutorialFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Wraps by the number of titles: if setCount raises the count to 6 with 4 titles, position
		// 5 shows the second title.
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	public void setCount(int count) {
		// Only 1 to 10 is accepted; other values leave the count unchanged.
		if (count > 0 && count <= 10) {
			mCount = count;
		}
	}
}
