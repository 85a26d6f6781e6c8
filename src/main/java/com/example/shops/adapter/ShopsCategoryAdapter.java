package com.example.shops.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import hdb.android.R;

/** Category names, one row each; the selected row is highlighted. */
public class ShopsCategoryAdapter extends ArrayAdapter<String> {
    private int selectedIndex = -1;

    public ShopsCategoryAdapter(Context context, ArrayList<String> categories) {
        super(context, R.layout.shops_category_item, R.id.categoryName, categories);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        boolean selected = position == selectedIndex;
        row.setSelected(selected);
        row.setBackgroundColor(selected ? getContext().getResources().getColor(R.color.action_bar_color) : Color.TRANSPARENT);
        ((TextView) row.findViewById(R.id.categoryName)).setTextColor(selected ? Color.WHITE : Color.parseColor("#383838"));
        return row;
    }
}
