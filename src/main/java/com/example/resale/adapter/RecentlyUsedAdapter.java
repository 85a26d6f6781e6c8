/*
 * Renders recently used places, one POI per row, in one of three styles chosen on each getView
 * call by RecentTabActivity.displayLayer: resale listings, market listings or plain places. The
 * base ArrayAdapter inflates or recycles the row. A ViewHolder tagged on the row caches the arrow,
 * label, distance and transaction views. The items list is the same list handed to the base class,
 * so add appends to the data the base class counts.
 */
package com.example.resale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.resale.activities.RecentTabActivity;
import com.example.resale.model.POI;

import hdb.android.R;

import java.util.ArrayList;

/**
 * Recently Used Custom Array adapter for list view
 */
public class RecentlyUsedAdapter extends ArrayAdapter<POI> {

	LayoutInflater inflater;
	
	ArrayList<POI> items;
	
	public RecentlyUsedAdapter(Context c, ArrayList<POI> items) {
		super(c, R.layout.fav_menu_item_resale, R.id.label, items);
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		ViewHolder holder = null;

		// The base class fills R.id.label with the POI's toString; the branches below overwrite
		// that label.
		View row = super.getView(position, convertView, parent);

		if (convertView == null) {
			holder = new ViewHolder();
			holder.rightArrow = (ImageView) row.findViewById(R.id.rightArrow);
			holder.textView = (TextView) row.findViewById(R.id.label);
			holder.distanceView = (TextView) row.findViewById(R.id.distance);
			holder.transactionView = (TextView) row.findViewById(R.id.transaction);
			
			row.setTag(holder);
		} else
			holder = (ViewHolder) row.getTag();

		if (RecentTabActivity.displayLayer.equalsIgnoreCase("resaleList")){
			// Two or more transactions take the plural, so 1 gives 1 Transaction and 3 gives 3
			// Transactions.
			holder.transactionView.setText(items.get(position).getTransNum() + (items.get(position).getTransNum() >= 2 ? " Transactions" : " Transaction"));
			// Number and address are trimmed and joined with a space, and LORONG is shortened to
			// LOR, so 12 LORONG 5 becomes 12 LOR 5.
			holder.textView.setText((items.get(position).getPoiNumber().trim() + " " + items.get(position).getPoiAddress().trim()).replace("LORONG", "LOR"));
			String transactionLabel = "Transaction | ";
			if(items.get(position).getTransNum()>=2){
				transactionLabel = "Transactions | ";
			}
			// With 1 transaction and a distance of 120 this reads 1 Transaction | 120m away.
			holder.distanceView.setText(items.get(position).getTransNum() + " " + transactionLabel + items.get(position).getDistance() + "m away " );
			
			// In resale mode the arrow shows only when the POI has a name.
			if (!items.get(position).getPoiName().equalsIgnoreCase("")){
				holder.rightArrow.setImageResource(R.drawable.side_arrow);
			}else{
				holder.rightArrow.setImageDrawable(null);
			}
	
		}else if (RecentTabActivity.displayLayer.equalsIgnoreCase("marketList")){
			String transactionLabel = "Transaction | ";
			if(items.get(position).getTransNum()>=2){
				transactionLabel = "Transactions | ";
			}

			// In market mode the arrow and texts are set only when the POI number is non-empty;
			// rows without a number just lose the arrow.
			if (!items.get(position).getPoiNumber().equalsIgnoreCase("")){
				holder.rightArrow.setImageResource(R.drawable.side_arrow);
				// The number is non-empty here, so the label is the number alone when the address
				// is empty, and number plus address otherwise.
				if(!items.get(position).getPoiNumber().equalsIgnoreCase("") && items.get(position).getPoiAddress().equalsIgnoreCase("")){
					holder.textView.setText(items.get(position).getPoiNumber().trim());
					// intValue truncates the market distance, so 152.7 shows as 152m away.
					holder.distanceView.setText(items.get(position).getTransNum() + " " + transactionLabel + items.get(position).getMarketDistance().intValue() + "m away");
				}else if(items.get(position).getPoiNumber().equalsIgnoreCase("") && !items.get(position).getPoiAddress().equalsIgnoreCase("")){
					holder.textView.setText(items.get(position).getPoiAddress().trim());
					holder.distanceView.setText(items.get(position).getTransNum() + " " + transactionLabel + items.get(position).getMarketDistance().intValue() + "m away");
				}else if(!items.get(position).getPoiNumber().equalsIgnoreCase("") && !items.get(position).getPoiAddress().equalsIgnoreCase("")){
					holder.textView.setText((items.get(position).getPoiNumber().trim() + " " + items.get(position).getPoiAddress().trim()));
					holder.distanceView.setText(items.get(position).getTransNum() + " " + transactionLabel + items.get(position).getMarketDistance().intValue() + "m away");
				}
			}else{
				holder.rightArrow.setImageDrawable(null);
			}
	
		}
		else{
			// Plain place rows hide the transaction count and show no arrow, only name or address
			// with the distance in metres.
			holder.transactionView.setVisibility(View.GONE);
	
			if (!items.get(position).getPoiName().equalsIgnoreCase("") || !items.get(position).getPoiAddress().equalsIgnoreCase("")){
				if(!items.get(position).getPoiName().equalsIgnoreCase("") && items.get(position).getPoiAddress().equalsIgnoreCase("")){
					holder.rightArrow.setImageDrawable(null);
					holder.textView.setText(items.get(position).getPoiName().trim());
					holder.distanceView.setText(items.get(position).getDistance() + "m");
				}else if(items.get(position).getPoiName().equalsIgnoreCase("") && !items.get(position).getPoiAddress().equalsIgnoreCase("")){
					holder.rightArrow.setImageDrawable(null);
					holder.textView.setText(items.get(position).getPoiAddress().trim());
					holder.distanceView.setText(items.get(position).getDistance() + "m");
				}else if(!items.get(position).getPoiName().equalsIgnoreCase("") && !items.get(position).getPoiAddress().equalsIgnoreCase("")){
					holder.rightArrow.setImageDrawable(null);
					// When both name and address are present they go on two lines, name first.
					holder.textView.setText((items.get(position).getPoiName().trim() + "\n" + items.get(position).getPoiAddress().trim()));
					holder.distanceView.setText(items.get(position).getDistance() + "m");
				}
			}
		}
		
		return row;
	}
	
	/**
	 * Appends to the shared list without notifying observers, so callers must call
	 * notifyDataSetChanged before the list shows the new item.
	 */
	@Override
	public void add(POI object) {
		items.add(object);
	}
	
	static class ViewHolder {
		ImageView rightArrow;
		TextView textView;
		TextView distanceView;
		TextView transactionView;
	}
}
