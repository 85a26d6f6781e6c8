/*
 * Backs a list that mixes section headers and ordinary rows. Callers append rows in display order
 * through addItem and addSectionHeaderItem, and the position of each header is recorded so that
 * getItemViewType can tell the two kinds apart. getView then inflates the layout that fits the row
 * type. Item rows read elements 0 and 1 of their String array, so those arrays need at least two
 * entries; header arrays need at least one.
 */
package com.example.eservices.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hdb.android.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class LastUsedAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Holds the list positions of header rows; it is filled only by addSectionHeaderItem.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private LayoutInflater mInflater;
	String type = "";

	private ArrayList<String[]> mData = new ArrayList<String[]>();

	public LastUsedAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final String[] item) {
		mData.add(item);
	}

	public void addSectionHeaderItem(final String[] item) {
		mData.add(item);
		// Records the index of the row just appended. For example, a header added as the third row
		// gives size 3 and records index 2. These indexes stay correct only because rows are only
		// ever appended, never inserted or removed.
		sectionHeader.add(mData.size() - 1);
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching TYPE_ITEM (0) and TYPE_SEPARATOR (1); every value from
		// getItemViewType must fall in 0..count-1.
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
		int rowType = getItemViewType(position);
		// convertView is not reused: each call inflates a fresh row of the right type, and the
		// holder is never stored on the view.
		holder = new ViewHolder();
		switch (rowType) {
		case TYPE_ITEM:
			convertView = mInflater.inflate(R.layout.last_used_item, null);
			holder.label = (TextView) convertView.findViewById(R.id.lblListItem);
			// Element 0 is the main label and element 1 is the second text line.
			holder.label.setText(mData.get(position)[0]);
			holder.labelUrl = (TextView) convertView
					.findViewById(R.id.lblListItemUrl);
			holder.labelUrl.setText(mData.get(position)[1]);

			holder.icon = (ImageView) convertView
					.findViewById(R.id.amenitiesType);
			Typeface type = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/Cabin-Regular.ttf");
			holder.label.setTypeface(type);
			break;
		case TYPE_SEPARATOR:

			convertView = mInflater.inflate(R.layout.list_group, null);
			holder.label = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			// Header rows use only element 0 of their array.
			holder.label.setText(mData.get(position)[0]);
			Typeface type1 = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/Cabin-Bold.ttf");
			holder.label.setTypeface(type1);
			break;
		}

		return convertView;
	}

	static class ViewHolder {
		TextView label;
		TextView labelUrl;
		ImageView icon;
	}

}
