/*
 * Builds rows for a list of POI items in the fav_menu_item layout, choosing what to show from the
 * static ShowMapMain.themeLayer value and from which POI fields are non-null. In the "carparks"
 * layer the lots badge, arrow image and distance are shown; other layers hide the badge and
 * re-weight the details and arrow columns. Availability text and colours come from getCpkAvail,
 * with an empty value or "NA" shown as "N/A". Rows come from ArrayAdapter's getView and are reused
 * through a ViewHolder tag, and add appends straight to the backing list.
 */
package com.example.mapservices.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mapservices.ShowMapMain;
import com.example.mapservices.model.POI;

import hdb.android.R;

import java.util.ArrayList;

public class RecentlyUsedAdapter extends ArrayAdapter<POI> {

	LayoutInflater inflater;
	ArrayList<POI> items;
	Context context;

	/**
	 * Used to initialise the adapter on a ListView
	 * @param context to inflater a view
	 * @param items to be parsed into list
	 */
	public RecentlyUsedAdapter(Context context, ArrayList<POI> items) {
		// ArrayAdapter inflates fav_menu_item and first writes each item's toString into the label
		// view; getView then overwrites that text.
		super(context, R.layout.fav_menu_item, R.id.label, items);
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
		// The parent call returns a new or reused row; a holder is built only when convertView is
		// null, because only a fresh row lacks a tag.
		View row = super.getView(position, convertView, parent);

		ViewHolder holder = null;

		if (convertView == null) {
			// create a ViewHolder reference
			holder = new ViewHolder();
			// get reference for lblListItem and assign to TextView
			holder.rightArrow = (ImageView)row.findViewById(R.id.rightArrow);
			holder.textView = (TextView)row.findViewById(R.id.label);
			holder.addressView = (TextView)row.findViewById(R.id.address);
			holder.distanceView = (TextView)row.findViewById(R.id.distance);
			holder.numAvail = (TextView)row.findViewById(R.id.numAvail);
			holder.numLabel = (TextView)row.findViewById(R.id.numLabel);
			holder.labelLayout = (LinearLayout)row.findViewById(R.id.lotsLabel);
			holder.poiDetailsLayout = (LinearLayout)row.findViewById(R.id.poiDetails);
			holder.poiArrow = (LinearLayout)row.findViewById(R.id.poiArrow);
			holder.noData = (TextView)row.findViewById(R.id.noTransact);
			// store a holder's reference (for fast access) using setTag()
			row.setTag(holder);
		} else {
			// get the ViewHolder back to get fast access to TextView
			holder = (ViewHolder)row.getTag();
		}
		
		// The layer name is compared case-insensitively; outside carparks the badge is made
		// INVISIBLE, which keeps its layout space, rather than GONE.
		if (!ShowMapMain.themeLayer.equalsIgnoreCase("carparks")){
			holder.labelLayout.setVisibility(View.INVISIBLE);
			// Weights of 95 and 5 give the details column most of the spare width and the arrow
			// column the rest.
			holder.poiDetailsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,95f));
			holder.poiArrow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,5f));
			holder.poiArrow.setVerticalGravity(Gravity.CENTER_VERTICAL);
		} else{
			holder.labelLayout.setVisibility(View.VISIBLE);
		}
		
		// set text
		holder.textView.setText(items.get(position).getPoiNumber());
		
		// A null or empty POI number hides the label; in the hdb_shops layer, number "12" and
		// address "Some Street" give "BLOCK 12 Some Street".
		if (items.get(position).getPoiNumber() != null) {
			Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Cabin-Bold.ttf");
			holder.textView.setTypeface(type);
			// check if POI number is not empty
			if (!items.get(position).getPoiNumber().equals("")) {
				holder.textView.setVisibility(View.VISIBLE);
				if (ShowMapMain.themeLayer.equalsIgnoreCase("hdb_shops"))
					holder.textView.setText("BLOCK "+items.get(position).getPoiNumber()+" "+items.get(position).getPoiAddress());
				else
					holder.textView.setText(items.get(position).getPoiNumber());
			}
			else 
				holder.textView.setVisibility(View.GONE);
		} else
			holder.textView.setVisibility(View.GONE);

		// A null address hides the view; otherwise it gets the regular font and the address text.
		if (items.get(position).getPoiAddress() != null) {
			Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Cabin-Regular.ttf");
			holder.addressView.setVisibility(View.VISIBLE);
			holder.addressView.setTypeface(type);
			holder.addressView.setText(items.get(position).getPoiAddress());
		} else 
			holder.addressView.setVisibility(View.GONE);
		
		// A null count hides both lot views; an empty value or "NA", in any case, shows "N/A" and
		// "No Lot Information" with one colour set, and any other value such as "35" shows with
		// "Available Lots" and another colour set.
		if (items.get(position).getCpkAvail() != null) {
			Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Cabin-Regular.ttf");
			holder.numLabel.setTypeface(type);
			holder.numAvail.setVisibility(View.VISIBLE);
			holder.numLabel.setVisibility(View.VISIBLE);
			if (!items.get(position).getCpkAvail().equalsIgnoreCase("") && !items.get(position).getCpkAvail().equalsIgnoreCase("NA")) {
				holder.numAvail.setText(items.get(position).getCpkAvail());
				holder.numLabel.setText("Available Lots");	
				holder.numAvail.setTextColor(Color.parseColor("#FFFFFF"));
				holder.numLabel.setTextColor(Color.parseColor("#FFFFFF"));
				holder.labelLayout.setBackgroundColor(Color.parseColor("#1569C7"));
			} else{
				holder.numAvail.setText("N/A");
				holder.numLabel.setText("No Lot Information");
				holder.numAvail.setTextColor(Color.parseColor("#000000"));
				holder.numLabel.setTextColor(Color.parseColor("#000000"));
				holder.labelLayout.setBackgroundColor(Color.parseColor("#FFCDCDCD"));
			} 
		} else{
			holder.numAvail.setVisibility(View.GONE);
			holder.numLabel.setVisibility(View.GONE);
		}

		// Only carparks rows show the arrow and distance; intValue drops any fraction, so a Double
		// of 152.8 reads "152m away".
		if (ShowMapMain.themeLayer.equalsIgnoreCase("carparks")) {
			holder.rightArrow.setVisibility(View.VISIBLE);
			holder.rightArrow.setImageResource(R.drawable.side_arrow);
			holder.addressView.setVisibility(View.VISIBLE);
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setText(items.get(position).getDistance().intValue()+"m away");
		} else if (ShowMapMain.themeLayer.equalsIgnoreCase("hdb_shops") || ShowMapMain.themeLayer.equalsIgnoreCase("CRGHEARTLANDTRAIL")){
			holder.addressView.setVisibility(View.GONE);
		}else
			holder.addressView.setVisibility(View.VISIBLE);
		// return modified view
		return row; 
	}


	/**
	 * Because ArrayAdapter holds this same list, the new item counts toward getCount, but no
	 * change is notified here, so the caller must call notifyDataSetChanged to redraw.
	 */
	@Override
	public void add(POI poi) {
		items.add(poi);
	}

	/**
	 * Holds the views found once for a new row so that reused rows can skip findViewById.
	 */
	static class ViewHolder {
		ImageView rightArrow;
		TextView textView;
		TextView addressView;
		TextView distanceView;
		TextView noData;
		TextView numAvail;
		TextView numLabel;
		LinearLayout labelLayout;
		LinearLayout poiDetailsLayout;
		LinearLayout poiArrow;
	}
}
