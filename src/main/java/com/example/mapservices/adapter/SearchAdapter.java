package com.example.mapservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.mapservices.model.Address;

import hdb.android.R;

import java.util.ArrayList;

/**
 * Search result rows with building name and address, read from the list given to the constructor.
 */
public class SearchAdapter extends ArrayAdapter<Address> {

	LayoutInflater inflater;
	ArrayList<Address> items;
	Context context;

	/**
	 * Used to initialise the adapter on a ListView
	 * @param context to inflater a view
	 * @param items to be parsed into list
	 */
	public SearchAdapter(Context context, ArrayList<Address> items) {
		// The parent keeps the same list as items, so getCount and getItem see entries appended
		// through add.
		super(context, R.layout.search_address, R.id.lblListBuilding, items);
		// initiate inflater 
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initiate adapter variables: listItems
		this.items = items;
		this.context = context;
	}

	/**
	 * Used add entries into the findViewById
	 * @param position of entry in ListView
	 * @param convertView to hold row view
	 * @param parent to pass to super.getView();
	 * @return row view
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		View row = super.getView(position, convertView, parent);

		ViewHolder holder = null;

		// A holder is created only for newly inflated rows; recycled rows reuse the one in their
		// tag.
		if (convertView == null) {
			// create a ViewHolder reference
			holder = new ViewHolder();
			// get reference for lblListItem and assign to TextView
			holder.textView = (TextView)row.findViewById(R.id.lblListBuilding);
			holder.addressView = (TextView)row.findViewById(R.id.lblListAddress);
			// store a holder's reference (for fast access) using setTag()
			row.setTag(holder);
		} else {
			// get the ViewHolder back to get fast access to TextView
			holder = (ViewHolder)row.getTag();
		}
		
		// set text
		holder.textView.setText(items.get(position).getName());
		holder.addressView.setText(items.get(position).getAddress());
		// return modified view
		return row; 
	}


	/**
	 * Bypasses the parent's add, so no change notification is sent. Call notifyDataSetChanged
	 * after adding.
	 */
	@Override
	public void add(Address address) {
		items.add(address);
	}

	static class ViewHolder {
		TextView textView;
		TextView addressView;
	}
}
