/*
 * Backs a list of searched locations that mixes bold section headers with entry rows, each carried
 * as a String array. Callers add rows in display order through addItem and addSectionHeaderItem. A
 * header call records the index it lands at in sectionHeader, and getItemViewType reads that set
 * so getView picks one of two layouts. Entry arrays are read as label at index 0, description at
 * index 1 and category at index 2, which picks the row icon.
 */
package com.example.resale.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.LogUtils;

import hdb.android.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Searched location listing
 */
public class CustomAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<String[]> mData = new ArrayList<String[]>();

	/**
	 * Positions in mData that are headers. They stay in step with mData only because each header
	 * is recorded as it is inserted, so removing or reordering mData entries would point these
	 * indexes at the wrong rows.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	private LayoutInflater mInflater;

	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;

	public CustomAdapter(Context c) {
		mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final String[] item) {
		mData.add(item);
	}

	/**
	 * Records the index just used: after two items a header lands at index 2, so position 2
	 * renders as a separator.
	 */
	public void addSectionHeaderItem(final String[] item) {
		mData.add(item);
		sectionHeader.add(mData.size() - 1);
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two distinct values getItemViewType returns, so the list keeps a separate
		// recycling pool for headers and entries.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);

		switch (type) {

		case TYPE_ITEM:
			convertView = mInflater.inflate(R.layout.list_item_resale, null);

			holder = new ViewHolder();
			holder.desc = (TextView) convertView
					.findViewById(R.id.lblListItemDesc);
			holder.label = (TextView) convertView.findViewById(R.id.lblListItem);
			holder.icon = (ImageView) convertView.findViewById(R.id.amenitiesType);
			
			// The category is matched against fixed labels, ignoring case; any other value,
			// including an empty string, hides the icon. An array shorter than three elements
			// throws here, outside the try block.
			if(mData.get(position)[2].equalsIgnoreCase("Community Centre")){
				holder.icon.setImageResource(R.drawable.new_community_centre_list);
			}else if(mData.get(position)[2].equalsIgnoreCase("Market / Hawker Centre")){
				holder.icon.setImageResource(R.drawable.new_hawker_list);
			}else if(mData.get(position)[2].equalsIgnoreCase("Child Care Centre")){
				holder.icon.setImageResource(R.drawable.new_childcare_list);
			}else if(mData.get(position)[2].equalsIgnoreCase("Kindergarten")){
				holder.icon.setImageResource(R.drawable.new_kindergarden_list);
			}else if(mData.get(position)[2].equalsIgnoreCase("MRT / LRT Station")){
				holder.icon.setImageResource(R.drawable.new_mrt_list);  
			}else{
				holder.icon.setVisibility(View.GONE);
			}
			
			holder.label.setText(mData.get(position)[0]);
			// Get font of the text
			Typeface headerFont = Typeface.createFromAsset(
					mContext.getAssets(), "fonts/Cabin-Bold.ttf");
			// Set font of the text
			holder.label.setTypeface(headerFont);
			
			// Only the description step is guarded: a null description throws when trimmed, the
			// exception is logged, and the row is still returned with its bold label already set.
			try{
				if(!mData.get(position)[1].trim().equalsIgnoreCase("")){
					holder.desc.setVisibility(View.VISIBLE);
					holder.desc.setText(mData.get(position)[1].trim());
					Typeface nameFont = Typeface.createFromAsset(
							mContext.getAssets(), "fonts/Cabin-Regular.ttf");
					holder.desc.setTypeface(nameFont);
				}else{
					// With no description the label switches from bold to regular, so single-line
					// entries read as plain text.
					holder.desc.setVisibility(View.GONE);
					Typeface nameFont = Typeface.createFromAsset(
							mContext.getAssets(), "fonts/Cabin-Regular.ttf");
					holder.label.setTypeface(nameFont);
				}
			} catch(Exception e){
				LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
			}
			
		break;

		case TYPE_SEPARATOR:
			convertView = mInflater.inflate(R.layout.list_group, null);

			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.lblListHeader);
			holder.label.setText(mData.get(position)[0]);
			
			// Get font of the text
			Typeface headerFontHeader = Typeface.createFromAsset(
					mContext.getAssets(), "fonts/Cabin-Bold.ttf");
			// Set font of the text
			holder.label.setTypeface(headerFontHeader);
				
			break;
		}

		return convertView;
	}

	static class ViewHolder {
		LinearLayout contentHolder;
		TextView label;
		TextView desc;
		ImageView icon;
	}

}
