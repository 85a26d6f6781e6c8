/*
 * Supplies fragments for a pager of up to three tabs: positions 0, 1 and 2 each get a new Tab1,
 * Tab2 or Tab3, and the page count is the tabCount given to the constructor. setPrimaryItem
 * records the current position only once that fragment's view exists.
 */
package com.example.mapservices.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.example.mapservices.Tab1;
import com.example.mapservices.Tab2;
import com.example.mapservices.Tab3;
import com.example.resale.activities.NonSwipeableViewPager;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {  
	
	int tabCount;  
	
	/**
	 * Starts at -1 so the first setPrimaryItem call, at any valid position, counts as a change.
	 */
	private int mCurrentPosition = -1;
	

	public ViewPagerAdapter(FragmentManager fragmentManager, int tabCount) {  
		super(fragmentManager);  
		
		
		this.tabCount = tabCount;  

	}  

	@Override  
	public Fragment getItem(int position) {  

		switch (position) {  
		case 0:  
			return new Tab1();  

		case 1:  
			return new Tab2();  

		case 2:  
			return new Tab3();  

		}  

		// Any position above 2 gets null, so tabCount must not be more than 3.
		return null;  
	}  

	@Override  
	public int getCount() {  
		return tabCount;  
	}  
	
    /**
     * Remembers the position of the currently shown fragment once its view exists.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
      super.setPrimaryItem(container, position, object);

      if (position != mCurrentPosition)
      {
        Fragment fragment = (Fragment) object;
        NonSwipeableViewPager pager = (NonSwipeableViewPager) container;
        // The position is recorded only once the view exists, so later calls for the same position
        // keep checking until it does.
        if (fragment != null && fragment.getView() != null)
        {
          mCurrentPosition = position;
        }
      }
    }
}
