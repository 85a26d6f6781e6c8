/*
 * Supplies a list or spinner with one text row per string in the given array. Each getView call
 * inflates a new row and sets its text view to the string at that position.
 */
package com.example.new_mobile_concierge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hdb.android.R;

public class CustomAdapter extends BaseAdapter {
    Context context;
    String[] countryNames;
    LayoutInflater inflter;
    public CustomAdapter(Context applicationContext, String[] countryNames) {
        this.context = applicationContext;
        this.countryNames = countryNames;
        this.inflter = (LayoutInflater.from(applicationContext));
    }
    @Override
    public int getCount() {
        // The row count is the array length, so an empty array shows no rows.
        return countryNames.length;
    }
    @Override
    public Object getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The row is inflated without a parent, so any recycled view passed in is replaced by a
        // new one.
        view = inflter.inflate(R.layout.walk_in_enquiry_category_adapter, null);
        TextView names = (TextView) view.findViewById(R.id.textView);
        names.setText(countryNames[i]);
        return view;
    }
}
