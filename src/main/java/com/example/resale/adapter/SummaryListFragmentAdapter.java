/*
 * Supplies the pages of a swipeable summary for one location: a Lots page, plus an Amenities page
 * unless SampleCirclesDefault2.displayLayer is marketList. Each page is a SummaryListFragment2
 * built from the stored latitude, longitude, postal code, name and page position. The page count
 * is fixed at construction, while titles read the display layer on every call. The layer therefore
 * has to be set before the adapter is built and left unchanged while it is shown.
 */
package com.example.resale.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.esri.android.map.MapView;
import com.example.resale.activities.SampleCirclesDefault2;
import com.example.swipefragmentslibrary.IconPagerAdapter;

import hdb.android.R;

/**
 * Summary List fragment adapter
 */
public class SummaryListFragmentAdapter extends FragmentPagerAdapter implements
IconPagerAdapter{
	
	protected static final String[] CONTENT_MARKET = new String[] { "Lots" };
	protected static final String[] CONTENT = new String[] { "Lots","Amenities"};
	
	protected static final int[] ICONS = new int[] {
		R.drawable.perm_group_calendar,
		R.drawable.perm_group_camera,
		R.drawable.perm_group_device_alarms,
		R.drawable.perm_group_location };

	private int mCount ;

	Double lat;
	Double lng = 0.0;
	String postal;
	String name = "";
	MapView oneMap;
	com.mapbox.mapboxsdk.maps.MapView mapBox;
	
	public SummaryListFragmentAdapter(FragmentManager fm, Double latitude, Double longitude, String postal, String name, MapView map) {
		super(fm);
		mCount = CONTENT.length;
		this.lat = latitude;
		this.lng = longitude;
		this.postal = postal;
		this.name = name;
		this.oneMap = map;
		// Replaces the default set just above: marketList gives one page, any other layer two.
		if (SampleCirclesDefault2.displayLayer.equalsIgnoreCase("marketList")){
			mCount = CONTENT_MARKET.length;
		}else{
			mCount = CONTENT.length;
		}
	}

	public SummaryListFragmentAdapter(FragmentManager fm, Double latitude, Double longitude, String postal, String name, com.mapbox.mapboxsdk.maps.MapView map) {
		super(fm);
		mCount = CONTENT.length;
		this.lat = latitude;
		this.lng = longitude;
		this.postal = postal;
		this.name = name;
		this.mapBox = map;
		if (SampleCirclesDefault2.displayLayer.equalsIgnoreCase("marketList")){
			mCount = CONTENT_MARKET.length;
		}else{
			mCount = CONTENT.length;
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		// The position tells the fragment which page it is; the map passed on is the Mapbox view
		// kept by the second constructor.
		return SummaryListFragment2.newInstance(lat, lng, postal, name,position, mapBox);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (SampleCirclesDefault2.displayLayer.equalsIgnoreCase("marketList")){
			// The modulo wraps titles, so with one market title every position reads Lots.
			return CONTENT_MARKET[position % CONTENT_MARKET.length];
		}else{
			return CONTENT[position % CONTENT.length];
		}
	}

	@Override
	public int getIconResId(int index) {
		return ICONS[index % ICONS.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored, and the previous count stays.
		if (count > 0 && count <= 10) {
			mCount = count;
		}
	}

}
