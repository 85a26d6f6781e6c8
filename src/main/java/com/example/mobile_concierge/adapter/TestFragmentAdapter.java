/*
 * Supplies one TestFragment page per CalendarEvent in the given list, passing each event's fields
 * plus the shared uin and location name to TestFragment.newInstance. The page count is fixed from
 * the list size at construction, and icons are cycled from a static array.
 */
package com.example.mobile_concierge.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.mobile_concierge.model.CalendarEvent;
import com.example.swipefragmentslibrary.IconPagerAdapter;

import hdb.android.R;

import java.util.ArrayList;

public class TestFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	/**
	 * CONTENT is final and null, so getPageTitle always falls back to the superclass title.
	 */
	protected static final String[] CONTENT = null;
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
	String uin = "";
	String locName = "";

	ArrayList<CalendarEvent> appointments = new ArrayList<CalendarEvent>();

	public TestFragmentAdapter(FragmentManager fm,ArrayList<CalendarEvent> appointments,String uin,String locName) {
		super(fm);
		
		this.appointments = appointments;
		this.uin = uin;
		this.locName = locName;

		// The count is taken once, so later changes to the list do not change the page count
		// unless setCount is called.
		mCount = appointments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return TestFragment.newInstance(appointments.get(position).getAppointNumber()
				, appointments.get(position).getAppointmentDate(),appointments.get(position).getAppointmentTime(), appointments.get(position).getLocOfAppt(), appointments.get(position).getTypeOfAppt(),appointments.get(position).getRole(),uin,appointments.get(position).getApptCode(), locName,appointments.get(position).getAppintmentTimeFormatted());
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		if (CONTENT == null || CONTENT.length == 0) {
			return super.getPageTitle(position);
		}
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		// Icons cycle by index; with four icons, index 5 gives 5 % 4 = 1, the camera icon.
		return ICONS[index % ICONS.length];
	}

	public void setCount(int count) {
		// Only counts from 1 to 10 are accepted; for example setCount(0) or setCount(11) keeps the
		// current count.
		if (count > 0 && count <= 10) {
			mCount = count;
		}
	}
}
