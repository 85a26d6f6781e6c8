/*
 * Shows resale transaction details as read-only rows, one DetailItem per row. ArrayAdapter's own
 * getView inflates or recycles each row, and a ViewHolder tagged on the row caches its text views.
 * This class then sets fonts and formats price, area, storey range, registration date and
 * remaining lease. It hides the flat detail fields when SwipeFragmentTabs.displayLayer is
 * marketList.
 */
package com.example.resale.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.resale.activities.SwipeFragmentTabs;
import com.example.resale.model.DetailItem;

import hdb.android.R;

import java.util.ArrayList;

/**
 * List view of resale transaction details
 */
public class DetailListAdapter extends ArrayAdapter<DetailItem> {
	Context mContext;

	LayoutInflater inflater;

	ArrayList<DetailItem> items;

	public DetailListAdapter(Context c, ArrayList<DetailItem> items) {
		// The base class writes the item's toString into R.id.detailPrice; getView then overwrites
		// that text with the formatted price.
		super(c, R.layout.details_list_item, R.id.detailPrice, items);
		this.inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		mContext = c;

	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so taps neither select nor highlight a row.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View row = super.getView(position, convertView, parent);
		// A null convertView means the base class has just inflated a new row, so its views are
		// looked up once and cached in the tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.detailPriceView = (TextView) row
					.findViewById(R.id.detailPrice);
			holder.flrArea = (TextView) row.findViewById(R.id.flrArea);
			holder.modelDesc = (TextView) row.findViewById(R.id.modelDesc);
			holder.numRange = (TextView) row.findViewById(R.id.numRange);
			holder.registration = (TextView) row.findViewById(R.id.registration);
			holder.balTenure = (TextView) row.findViewById(R.id.balTenure);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Typeface nameFont = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Cabin-Bold.ttf");
		holder.detailPriceView.setTypeface(nameFont);
		holder.registration.setTypeface(nameFont);

		nameFont = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Cabin-Regular.ttf");
		holder.flrArea.setTypeface(nameFont);
		holder.modelDesc.setTypeface(nameFont);
		holder.numRange.setTypeface(nameFont);
		holder.balTenure.setTypeface(nameFont);

		String balLeaseString = "";
		// Picks the unit after the month count: above 1 gives months, exactly 1 gives month, and 0
		// or less gives no month part. A non-numeric string makes parseInt throw
		// NumberFormatException out of getView.
		if (items.get(position).getBalleaseTenureMonth() != null) {
			if (Integer.parseInt(items.get(position).getBalleaseTenureMonth()) > 1) {
				balLeaseString = " months";
			} else if (Integer.parseInt(items.get(position)
					.getBalleaseTenureMonth()) == 1) {
				balLeaseString = " month";
			} else {
				balLeaseString = "";
			}
		}

		// Prefixes a dollar sign and adds one after each dash-space, so 400000 - 450000 becomes
		// $400000 - $450000.
		holder.detailPriceView
				.setText("$"
						+ items.get(position).getReslPrice()
								.replace("- ", "- $"));
		
		holder.flrArea.setText(items.get(position).getFlrArea() + " sqm");
		
		holder.modelDesc.setText(items.get(position).getFlrArea()
				+ " sqm" + " | " + items.get(position).getModDesc());
		
		holder.numRange.setText(items.get(position).getNumRange() + " storey");
		
		holder.registration.setText(items.get(position).getDteRegistration());

		// Example: 85 years and 3 months gives Remaining Lease of 85 years 3 months; a null or
		// zero month count gives Remaining Lease of 85 years.
		if (!balLeaseString.equalsIgnoreCase("")) {
			holder.balTenure.setText("Remaining Lease of "
					+ items.get(position).getBalleasetenure() + " years "
					+ items.get(position).getBalleaseTenureMonth() + balLeaseString);
		} else {
			holder.balTenure.setText("Remaining Lease of "
					+ items.get(position).getBalleasetenure() + " years");
		}

		if (SwipeFragmentTabs.displayLayer.equalsIgnoreCase("marketList")) {
			holder.flrArea.setVisibility(View.GONE);			
			holder.numRange.setVisibility(View.GONE);
			holder.modelDesc.setVisibility(View.GONE);
			holder.balTenure.setVisibility(View.GONE);
		}

		return row;
	}

	static class ViewHolder {
		TextView detailPriceView;
		TextView flrArea;
		TextView modelDesc;
		TextView numRange;
		TextView registration;
		TextView balTenure;
	}

}
