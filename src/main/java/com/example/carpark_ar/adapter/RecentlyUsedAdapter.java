/*
 * Binds a list of POI records to rows of the carpark_item_menu layout for an Android list. The
 * adapter shares the caller's ArrayList: the constructor passes it to ArrayAdapter and also keeps
 * it in items, and getView reads each row from it by position. Each row shows the POI number, the
 * address, a distance rounded down to whole metres, and an available-lots figure. The lots
 * figure's text, colour and visibility depend on whether the value is null, empty, "NA" or a real
 * count.
 */
package com.example.carpark_ar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mapservices.model.POI;

import hdb.android.R;

import java.util.ArrayList;

public class RecentlyUsedAdapter extends ArrayAdapter<POI> {
    LayoutInflater inflater;
    ArrayList<POI> items;
    Context context;

    public RecentlyUsedAdapter(Context context,ArrayList<POI> items) {
        // The layout and label id let the base class inflate each row and put the POI's text into
        // the label. getView then overwrites that label and fills the other fields itself.
        super(context, R.layout.carpark_item_menu, R.id.label, items);
        // Get the LayoutInflater for this context.
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class reuses convertView when one is passed in. A non-null convertView
        // therefore already carries the ViewHolder stored in its tag below, so the findViewById
        // lookups run only once per row view.
        View current = super.getView(position, convertView, parent);
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            viewHolder.rightArrow=(ImageView) current.findViewById(R.id.rightArrow);
            viewHolder.textView = (TextView)current.findViewById(R.id.label);
            viewHolder.addressView = (TextView)current.findViewById(R.id.address);
            viewHolder.distanceView = (TextView)current.findViewById(R.id.distance);
            viewHolder.numAvail = (TextView)current.findViewById(R.id.numAvail);
            viewHolder.numLabel=(TextView)current.findViewById(R.id.numLabel);
            viewHolder.labelLayout=(LinearLayout)current.findViewById(R.id.lotsLabel);
            viewHolder.noData=(TextView)current.findViewById(R.id.noTransact);
            // store the holder with the view.
            current.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) current.getTag();
        }

        // Bind the data efficiently with the holder.
        // Assign the data from the arrayList to their corresponding
        // textviews.
        viewHolder.textView.setText(items.get(position).getPoiNumber());
        // intValue drops the fraction rather than rounding, so a distance of 152.8 is shown as
        // "152m away".
        viewHolder.distanceView.setText(items.get(position).getDistance().intValue()+"m away");

        // Visibility is set in every branch because a recycled row keeps the previous row's state.
        // A null or empty POI number hides the label completely; otherwise the label is shown in
        // the bold asset font.
        if (items.get(position).getPoiNumber() != null) {
            Typeface type = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Cabin-Bold.ttf");
            viewHolder.textView.setTypeface(type);
            if (!items.get(position).getPoiNumber().equals("")) {
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(items.get(position).getPoiNumber());
            } else
                viewHolder.textView.setVisibility(View.GONE);
        }else {
            viewHolder.textView.setVisibility(View.GONE);
        }

        // A null address removes the address view from the layout. Any other value, including an
        // empty string, is shown in the regular asset font.
        if (items.get(position).getPoiAddress() != null) {
            Typeface type = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Cabin-Regular.ttf");
            viewHolder.addressView.setVisibility(View.VISIBLE);
            viewHolder.addressView.setTypeface(type);
            viewHolder.addressView.setText(items.get(position).getPoiAddress());
        }else {
            viewHolder.addressView.setVisibility(View.GONE);
        }

        // The lots value has three outcomes. Null hides both the count and its label. Empty or
        // "NA", in any letter case, shows "N/A" with "No Lot Information" and makes the lots
        // layout invisible, so it still takes up space. Any other text is shown as the count,
        // coloured, under "Available Lots".
        if(items.get(position).getCpkAvail() != null) {
            Typeface type = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Cabin-Regular.ttf");
            viewHolder.numLabel.setTypeface(type);
            viewHolder.numAvail.setVisibility(View.VISIBLE);
            viewHolder.numLabel.setVisibility(View.VISIBLE);
            if(!items.get(position).getCpkAvail().equalsIgnoreCase("") && !items.get(position).getCpkAvail().equalsIgnoreCase("NA")) {
                viewHolder.labelLayout.setVisibility(View.VISIBLE);
                viewHolder.numAvail.setText(items.get(position).getCpkAvail());
                viewHolder.numLabel.setText("Available Lots");
                viewHolder.numAvail.setTextColor(Color.parseColor("#0D6C73"));
                viewHolder.numLabel.setTextColor(Color.parseColor("#0D6C73"));
            }else{
                viewHolder.numAvail.setText("N/A");
                viewHolder.numLabel.setText("No Lot Information");
                viewHolder.labelLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.numAvail.setVisibility(View.GONE);
            viewHolder.numLabel.setVisibility(View.GONE);
        }

        return current;
    }

    // this is used so you only ever have to do
    // finding by ID once per View
    static class ViewHolder {
        TextView textView;
        TextView addressView;
        TextView distanceView;
        TextView numAvail;
        TextView numLabel;
        ImageView rightArrow;
        LinearLayout labelLayout;
        TextView noData;
    }

    /**
     * Appends only to the shared list and does not notify observers of the adapter. A refresh of
     * the list view has to be triggered separately before the new row is drawn.
     */
    @Override
    public void add(POI object) {
        items.add(object);
    }
}
