/*
 * Supplies menu list rows from a String array. The ArrayAdapter superclass inflates
 * R.layout.menu_item and fills its label, and getView then restyles the label with a bundled font
 * and shows an icon for a few known labels. A ViewHolder stored in each row's tag caches the label
 * and icon views, so recycled rows skip the lookups. Count, items and ids come straight from the
 * array, and each id equals the row position.
 */
package com.example.mobilehdb.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hdb.android.R;

public class CustomAdapter extends ArrayAdapter<String> {

	/**
	 * Cached view references for one row, kept in that row's tag.
	 */
	static class ViewHolder {
		TextView labelView;
		ImageView icon;
	}

	LayoutInflater inflater;
	String items[];
	Drawable drawable[];
	Context context;

	public CustomAdapter(final Context context, final String[] items, final Drawable drawable[]) {
		super(context, R.layout.menu_item, R.id.label, items);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.drawable = drawable;
		this.items = items;
		this.context = context;
	}

	/**
	 * Same as the other constructor, except that drawable stays null.
	 */
	public CustomAdapter(final Context context, final String[] items) {
		super(context, R.layout.menu_item, R.id.label, items);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// The superclass inflates a new row when convertView is null and otherwise reuses it;
		// either way it sets the item text into R.id.label.
		View mItemView = super.getView(position, convertView, parent);

		ViewHolder mViewHolder;
		// If the row view is not recycled, create a ViewHolder for it
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			mViewHolder.labelView = (TextView) mItemView.findViewById(R.id.label);
			mViewHolder.icon = (ImageView) mItemView.findViewById(R.id.image_icon);
			mItemView.setTag(mViewHolder);
		} else {
			// A recycled row was built by an earlier call to this method, so its tag already holds
			// a ViewHolder.
			mViewHolder = (ViewHolder) mItemView.getTag();
		}
		// The font is loaded from assets again on every call, once for each row shown.
		final Typeface mFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Cabin-Bold.ttf");
		mViewHolder.labelView.setTypeface(mFont);

		mViewHolder.labelView.setText(this.items[position]);
		// Labels are matched ignoring case, so "residential" or "RESIDENTIAL" also gets the
		// residential icon.
		if (this.items[position].equalsIgnoreCase("Residential")) {
			mViewHolder.icon.setVisibility(View.VISIBLE);
			mViewHolder.icon.setBackgroundResource(R.drawable.residential);
		} else if (this.items[position].equalsIgnoreCase("Business")) {
			mViewHolder.icon.setVisibility(View.VISIBLE);
			mViewHolder.icon.setBackgroundResource(R.drawable.business);
		} else if (this.items[position].equalsIgnoreCase("Car Parks")) {
			mViewHolder.icon.setVisibility(View.VISIBLE);
			mViewHolder.icon.setBackgroundResource(R.drawable.car);
		} else if (this.items[position].equalsIgnoreCase("General")) {
			mViewHolder.icon.setVisibility(View.VISIBLE);
			mViewHolder.icon.setBackgroundResource(R.drawable.general);
		} else {
			// Hiding the icon is needed because a recycled row may still show an icon from a label
			// it displayed earlier. GONE also removes the icon's space from the layout.
			mViewHolder.icon.setVisibility(View.GONE);
		}
		return mItemView;
	}

	@Override
	public int getCount() {
		return this.items.length;
	}

	@Override
	public String getItem(final int position) {
		return this.items[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
}
