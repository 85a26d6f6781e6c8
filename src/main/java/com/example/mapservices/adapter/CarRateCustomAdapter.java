package com.example.mapservices.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hdb.android.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Car rate list mixing section header rows and plain item rows. Each entry is a String array.
 */
public class CarRateCustomAdapter extends BaseAdapter {

	Context mContext;
	/** The values to be displayed in the customized ListView items with carRateStrHeader as index 0. */
    private ArrayList<String[]> mData = new ArrayList<String[]>();
    /**
     * Positions in mData of header rows. These stay valid because entries are only ever appended,
     * so stored indexes never shift.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    String type = "";
 
    private LayoutInflater mInflater;
 
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
 
    public CarRateCustomAdapter(Context ctx) {
        mContext = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    /** Adds the row item to the nicely customized ListView */
    public void addItem(final String[] item) {
        // Item arrays need at least two elements: index 0 is the timing and index 1 the rate text.
        mData.add(item);
    }
 
    /** Adds the row item with carRateStrHeader as index 0 to the nicely customized ListView */
    public void addSectionHeaderItem(final String[] item) {
        mData.add(item);
        // The header's index is the position just added, so headers and items must be added in
        // display order.
        sectionHeader.add(mData.size() - 1);
    }
 
    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }
 
    @Override
    public int getViewTypeCount() {
        // Must match TYPE_ITEM and TYPE_SEPARATOR, because view types have to lie between 0 and
        // this count minus one.
        return 2;
    }
 
    @Override
    public int getCount() {
        return mData.size();
    }
 
    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }
 
    @Override
	public long getItemId(int position) {
        // Ids are just positions. They stay stable only because entries are appended and never
        // removed.
        return position;
    }
	
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        ViewHolder holder = new ViewHolder();
        int rowType = getItemViewType(position);
        Typeface type = null;
        
        switch (rowType) {
             
// #1 Row items for ListView
            case TYPE_ITEM:
                convertView = mInflater.inflate(R.layout.car_rate_item, null);
                // get the textview
                
                holder.label = (TextView)convertView.findViewById(R.id.carparkTiming);
                // set the text
                holder.label.setText(mData.get(position)[0]);                
                
                // get the urlview
                holder.labelUrl = (TextView)convertView.findViewById(R.id.carparkRateDuration);
                // set the text
                holder.labelUrl.setText(mData.get(position)[1]);
                
                type = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cabin-Regular.ttf");
				holder.label.setTypeface(type);
                break;
// #2 Section header rows for ListView
            case TYPE_SEPARATOR:
            	convertView = mInflater.inflate(R.layout.car_rate_header, null);
               
                holder.label = (TextView)convertView.findViewById(R.id.carRateListHeader);
                // Header arrays need only index 0.
                holder.label.setText(mData.get(position)[0]);
                
                type = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cabin-Bold.ttf");
				holder.label.setTypeface(type);
                break;
        }
 
        return convertView;
    }
 
// #3 Class for holding view items for better handling...
    static class ViewHolder
    {
        TextView label;
        TextView labelUrl;
    }
}
