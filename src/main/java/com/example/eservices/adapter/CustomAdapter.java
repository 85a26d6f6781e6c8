/*
 * Shows a list of menu rows, each built from the menu_item layout by the ArrayAdapter superclass,
 * with the label restyled in a bold font from the app's assets. A ViewHolder is attached to each
 * newly created row so that recycled rows reuse the label lookup.
 */
package com.example.eservices.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.R;

@SuppressWarnings("deprecation")
public class CustomAdapter extends ArrayAdapter<String> {
	Context context;
	Drawable[] drawable;
	String[] items;
	Bundle params;
	FirebaseAnalytics mFirebaseAnalytics;

	static class ViewHolder {
		TextView labelView;
	}

	public CustomAdapter(Context context, String[] items, Drawable[] drawable) {
		super(context, R.layout.menu_item, R.id.label, items);
		this.context = context;
		this.drawable = drawable;
		this.items = items;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		params = new Bundle();
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		View view = super.getView(position, convert, parent);

		ViewHolder holder = null;

		// A null convert means the superclass has just inflated a new row, so the holder is built
		// and tagged once. Recycled rows already carry it.
		if (convert == null) {
			holder = new ViewHolder();
			holder.labelView = (TextView) view.findViewById(R.id.label);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (holder.labelView != null) {			
			// The typeface is loaded from assets again on every getView call.
			Typeface type = Typeface.createFromAsset(context.getAssets(),
			        "fonts/Cabin-Bold.ttf");
			holder.labelView.setTypeface(type);
			
			// The same array was passed to the superclass, so the text matches getItem(position).
			holder.labelView.setText(items[position]);
		}

		return view;
	}
}
