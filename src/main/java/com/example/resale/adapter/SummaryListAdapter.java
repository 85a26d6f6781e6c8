/*
 * Summarises a block's transactions by flat type, one SummaryItem per row, or shows a single
 * no-transaction message. The hasTransaction flag given at construction picks one of these two row
 * forms for every row. In the transaction form, SampleCirclesDefault2.displayLayer decides whether
 * floor area is shown, and the flat type code picks the icon. The base ArrayAdapter inflates or
 * recycles rows, and a ViewHolder in each row's tag caches their views.
 */
package com.example.resale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.resale.activities.SampleCirclesDefault2;
import com.example.resale.activities.SwipeFragmentTabs;
import com.example.resale.model.SummaryItem;

import hdb.android.R;

import java.util.ArrayList;

/**
 * List view of summary
 */
public class SummaryListAdapter extends ArrayAdapter<SummaryItem> {
	ArrayList<SummaryItem> items = new ArrayList<SummaryItem>();
	LayoutInflater inflater;
	boolean hasTransaction;

	public SummaryListAdapter(Context c, ArrayList<SummaryItem> items, boolean hasTrasaction) {
		// The base class writes the item's toString into R.id.flrArea; getView overwrites it when
		// there are transactions.
		super(c, R.layout.summary_list_item, R.id.flrArea, items);
		this.inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.hasTransaction = hasTrasaction;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		View row = super.getView(position, convertView, parent);

		if (convertView == null) {
			holder = new ViewHolder();
			holder.flatTypeIcon = (ImageView) row.findViewById(R.id.rightArrow);
			holder.flrAreaView = (TextView) row.findViewById(R.id.flrArea);
			holder.resalePriceView = (TextView) row.findViewById(R.id.price);
			holder.numCount = (TextView) row.findViewById(R.id.numCount);
			holder.noTransact = (TextView) row.findViewById(R.id.noTransact);
			holder.transactDetails = (LinearLayout) row
					.findViewById(R.id.transactDetails);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		
		if (hasTransaction) {
			holder.noTransact.setVisibility(View.GONE);
			String labelOfTransaction = "";
			// The count arrives as a string, and above 1 takes the plural, so 1 gives 1
			// Transaction and 4 gives 4 Transactions. A non-numeric count throws
			// NumberFormatException.
			if(Integer.parseInt(getItem(position).getNumTrans())>1){
				labelOfTransaction = getItem(position).getNumTrans() + " Transactions";
				holder.numCount.setText(getItem(position).getNumTrans() + " Transactions");
			}else{
				labelOfTransaction = getItem(position).getNumTrans() + " Transaction";
				holder.numCount.setText(getItem(position).getNumTrans()
						+ " Transaction");
			}
			
			

			// Market rows show only the count; other rows put the floor area first, as in 92 sqm |
			// 4 Transactions.
			if(SampleCirclesDefault2.displayLayer.equalsIgnoreCase("marketList")){
				holder.flrAreaView.setText(labelOfTransaction);
			}
			else{
				holder.flrAreaView.setText(getItem(position).getFloorArea()
						+ " sqm" + " | " + labelOfTransaction);
			}
						
			// A price range such as 300000 - 350000 becomes $300000 - $350000.
			holder.resalePriceView.setText("$"
					+ getItem(position).getResalePrice()
							.replace("- ", "- $"));

			// Codes 01 to 08 each select one icon; any other code leaves the icon as the layout or
			// the recycled row had it.
			if (getItem(position).getFlatType().equalsIgnoreCase("03")) {
				holder.flatTypeIcon.setImageResource(R.drawable.room3);
			} else if (getItem(position).getFlatType()
					.equalsIgnoreCase("04")) {
				holder.flatTypeIcon.setImageResource(R.drawable.room4);
			} else if (getItem(position).getFlatType()
					.equalsIgnoreCase("05")) {
				holder.flatTypeIcon.setImageResource(R.drawable.room5);
			} else if (getItem(position).getFlatType()
					.equalsIgnoreCase("02")) {
				holder.flatTypeIcon.setImageResource(R.drawable.room2);
			} else if (getItem(position).getFlatType()
					.equalsIgnoreCase("01")) {
				holder.flatTypeIcon.setImageResource(R.drawable.room1);
			} else if (getItem(position).getFlatType()
					.equalsIgnoreCase("06")) {
				holder.flatTypeIcon
						.setImageResource(R.drawable.room_executive);
			} else if (getItem(position).getFlatType()
					.equalsIgnoreCase("07")) {
				holder.flatTypeIcon.setImageResource(R.drawable.room_hudc);
			} else if (getItem(position).getFlatType()
					.equalsIgnoreCase("08")) {
				holder.flatTypeIcon.setImageResource(R.drawable.room_multi);
			} 
		} else {
			// The message wording follows SwipeFragmentTabs.displayLayer, and the transaction
			// details block is hidden so that only the message shows.
			if (SwipeFragmentTabs.displayLayer.equalsIgnoreCase("marketList")){
				holder.noTransact.setText("No transaction in this block");
			}else{
				holder.noTransact.setText("No resale transaction in this block");
			}
			holder.noTransact.setVisibility(View.VISIBLE);
			holder.transactDetails.setVisibility(View.GONE);

		}

		return row;
	}

	static class ViewHolder {
		ImageView flatTypeIcon;
		TextView flrAreaView;
		TextView resalePriceView;
		TextView numCount;
		TextView noTransact;
		LinearLayout transactDetails;
	}
}
