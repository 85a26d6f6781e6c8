package com.example.mapservices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.mapservices.ShowMapMain;
import com.example.mapservices.model.CarparkRate;

import hdb.android.R;

import java.util.ArrayList;

/**
 * One car park rate per row. The shared ShowMapMain.specialRate flag chooses between special and
 * normal rate text, so that flag must not be null.
 */
public class CarRateAdapter extends ArrayAdapter<CarparkRate> {

	LayoutInflater inflater;
	ArrayList<CarparkRate> items;
	Context mContext; 
	
	/**
	 * Used to initialise the adapter on a ListView
	 * @param context to inflater a view
	 * @param items to be parsed into list
	 */
	public CarRateAdapter(Context context, ArrayList<CarparkRate> items) {
		super(context, R.layout.carpark_item, R.id.carparkTiming, items);
		this.mContext = context;
		this.items = items;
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

		if (convertView == null) {
			// create a ViewHolder reference
			holder = new ViewHolder();
			// get reference for lblListItem and assign to TextView
			holder.carparkTiming = (TextView)row.findViewById(R.id.carparkTiming);
			holder.carparkRateDuration = (TextView)row.findViewById(R.id.carparkRateDuration);
			// store a holder's reference (for fast access) using setTag()
			row.setTag(holder);
		} else {
			// get the ViewHolder back to get fast access to TextView
			holder = (ViewHolder)row.getTag();
		}
		
		// set text
		if (ShowMapMain.specialRate.trim().equalsIgnoreCase("Y")){
			// Special mode applies when the flag, trimmed, equals "Y" in any case, so " y " also
			// counts.
			holder.carparkTiming.setText(items.get(position).getTimeRange());
			// Three rate and duration pairs, one per line, each joined by a space. The text ends
			// with a newline after the third pair.
			holder.carparkRateDuration.setText(items.get(position).getSpecialRate1()+" "+items.get(position).getSpecialDuration1()+"\n"
												+items.get(position).getSpecialRate2()+" "+items.get(position).getSpecialDuration2()+"\n"
												+items.get(position).getSpecialRate3()+" "+items.get(position).getSpecialDuration3()+"\n");
		} else { // NORMAL RATE
			holder.carparkTiming.setText(items.get(position).getTimeRange());
			// Normal mode: a single rate and unit duration joined by one space.
			holder.carparkRateDuration.setText(items.get(position).getRate()+" "+items.get(position).getUnitDuration());
		}
		return row; 
	}
	
	
	static class ViewHolder {
		TextView carparkTiming;
		TextView carparkRateDuration;
	}
}
