package com.example.mapservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.example.mapservices.model.Address;

import hdb.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestion list. getCount and getItem read mlistData, but rows take their text from
 * items.
 */
public class AutoSuggestAdapter extends ArrayAdapter<Address> implements Filterable {

	private List<Address> mlistData;
	LayoutInflater inflater;
	ArrayList<Address> items;
	Context context;

	/**
	 * Used to initialise the adapter on a ListView
	 * @param context to inflater a view
	 * @param items to be parsed into list
	 */
	public AutoSuggestAdapter(Context context, ArrayList<Address> items) {
		super(context, R.layout.search_address, R.id.lblListBuilding, items);
		// initiate inflater 
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initiate adapter variables: listItems
		mlistData = items;
		this.items = items;
		this.context = context;
	}
	
	public AutoSuggestAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		items = new ArrayList<Address>();
		mlistData = items;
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

		// Only a newly inflated row gets a new holder; a recycled row already carries one in its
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
	 * Replaces the contents in place instead of swapping the reference, so every holder of this
	 * list sees the new entries. No change notification is sent here.
	 */
	public void setData(List<Address> list) {
		mlistData.clear();
		mlistData.addAll(list);
	}

	/**
	 * Used to get size of adapter
	 * @return count of adapter
	 */
	public int getCount() {
		return mlistData.size();
	}

	/**
	 * Used to return objects properties
	 * @param position of object to be referenced
	 * @return object that was clicked
	 */
	public Address getItem(int position) {
		return mlistData.get(position);
	}
	
	/**
	 * Used to return object properties 
	 * @param position to access object
	 * @return object of object clicked
	 */
	public Address getObject(int position) {
		return mlistData.get(position);
	}
	
	@Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filtering never narrows the list. Any non-null constraint returns the whole
                // current list, and a null constraint returns zero results.
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    filterResults.values = mlistData;
                    filterResults.count = mlistData.size();
                }
                return filterResults;
            }

			@Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Zero results, whether from a null constraint or an empty list, invalidate the
                // list instead of refreshing it.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
    }
	
	static class ViewHolder {
		TextView textView;
		TextView addressView;
	}
}
