/*
 * Renders shop rows for a list: each ShopDetails item becomes a row from the list_shops_block_item
 * layout, showing its name, its level and unit, a category label looked up from its main category
 * code, and a block address when the item is flagged as an AR shop. The constructor records
 * whether the list started non-empty, and getView uses that flag to show or hide a no-data label
 * in every row. Row views come from ArrayAdapter's own getView and are reused through a ViewHolder
 * tag, so getView resets text and visibility on every call.
 */
package com.example.mapservices.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.mapservices.model.ShopDetails;
import com.example.mapservices.model.ShopsCategory;

import hdb.android.R;

import java.util.ArrayList;

public class ListShopsBlockAdapter extends ArrayAdapter<ShopDetails> {

	LayoutInflater inflater;
	ArrayList<ShopDetails> items;
	Context mContext;
	/**
	 * Set once in the constructor from the starting list size; nothing in this class changes it
	 * later, so the no-data label keeps the state the adapter was built with.
	 */
	boolean hasShops = true;
	
	/**
	 * Used to initialise the adapter on a ListView
	 * @param context to inflater a view
	 * @param items to be parsed into list
	 */
	public ListShopsBlockAdapter(Context context, ArrayList<ShopDetails> items) {
		// ArrayAdapter inflates list_shops_block_item and first writes each item's toString into
		// shopName; getView overwrites that text with the real shop name.
		super(context, R.layout.list_shops_block_item, R.id.shopName, items);
		mContext = context;
		this.items = items;
		// An empty list gives false, which makes every row show the no-data label.
		this.hasShops = (items.size()>0);
	}

	/**
	 * Used add entries into the findViewById
	 * @param position of entry in ListView
	 * @param convertView to hold row view
	 * @param parent to pass to super.getView();
	 * @return row view
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		// The parent call inflates a new row or reuses convertView, so row is never null; a holder
		// is built only for a fresh row, because only a fresh row lacks a tag.
		View row = super.getView(position, convertView, parent);
		
		ViewHolder holder = null;

		if (convertView == null) {
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// create a ViewHolder reference
			holder = new ViewHolder();
			// get reference for lblListItem and assign to TextView
			holder.shopName = (TextView)row.findViewById(R.id.shopName);
			holder.shopLevel = (TextView)row.findViewById(R.id.shopLevel);
			holder.shopCategory = (TextView)row.findViewById(R.id.shopCategory);
			holder.noData = (TextView)row.findViewById(R.id.noTransact);
			holder.shopAddress = (TextView)row.findViewById(R.id.shopAddress);
			// store a holder's reference (for fast access) using setTag()
			row.setTag(holder);
		} else {
			// get the ViewHolder back to get fast access to TextView
			holder = (ViewHolder)row.getTag();
		}
		
		// find the no data textview
		TextView nodata = (TextView)row.findViewById(R.id.noTransact);
		// The same flag drives every row, so all rows show or all rows hide the label together.
		if (hasShops)
			nodata.setVisibility(View.GONE);
		else
			nodata.setVisibility(View.VISIBLE);
		
		// show the block address only for AR shops
		try {
			// Any exception while reading the AR flag, block or street lands in the catch below
			// and hides the address instead of failing the row.
			if (items.get(position).isArShop()){
				holder.shopAddress.setVisibility(View.VISIBLE);
				// For block "123" and street "Some Road" the label reads "Blk 123 Some Road".
				holder.shopAddress.setText("Blk "+items.get(position).getBlkNum()+" "+items.get(position).getStreet());
			} else{
				// Hidden explicitly because a reused row may still show the address of an earlier
				// AR shop.
				holder.shopAddress.setVisibility(View.GONE);
			}
		}catch (Exception e){
			// Falls back to the same hidden state as a non-AR shop.
			holder.shopAddress.setVisibility(View.GONE);
		}
		// Generate ListView Item using TextView
		
		Typeface bold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cabin-Bold.ttf");
		// The name is bold and the level and category are regular; both fonts are loaded from
		// assets on each call.
		holder.shopName.setTypeface(bold);
		Typeface regular = Typeface.createFromAsset(mContext.getAssets(), "fonts/Cabin-Regular.ttf");
		holder.shopLevel.setTypeface(regular);
		holder.shopCategory.setTypeface(regular);
		
		// set text
		holder.shopName.setText(items.get(position).getShopName());
		// Level "01" and unit "23" give "01-23".
		holder.shopLevel.setText(items.get(position).getLevel()+"-"+items.get(position).getUnit());
		
		String shopCategory = "";
		// The code is compared case-insensitively against eighteen codes in turn, and the first
		// match picks the ShopsCategory constant of the same name; any other code leaves the label
		// empty.
		if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6501"))
			shopCategory = ShopsCategory.CT6501;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6502"))
			shopCategory = ShopsCategory.CT6502;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6503"))
			shopCategory = ShopsCategory.CT6503;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6504"))
			shopCategory = ShopsCategory.CT6504;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6505"))
			shopCategory = ShopsCategory.CT6505;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6506"))
			shopCategory = ShopsCategory.CT6506;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6507"))
			shopCategory = ShopsCategory.CT6507;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6508"))
			shopCategory = ShopsCategory.CT6508;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6509"))
			shopCategory = ShopsCategory.CT6509;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6510"))
			shopCategory = ShopsCategory.CT6510;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6511"))
			shopCategory = ShopsCategory.CT6511;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6512"))
			shopCategory = ShopsCategory.CT6512;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6513"))
			shopCategory = ShopsCategory.CT6513;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6514"))
			shopCategory = ShopsCategory.CT6514;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6515"))
			shopCategory = ShopsCategory.CT6515;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6516"))
			shopCategory = ShopsCategory.CT6516;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6517"))
			shopCategory = ShopsCategory.CT6517;
		else if (items.get(position).getMainCategoryCode().equalsIgnoreCase("CT6518"))
			shopCategory = ShopsCategory.CT6518;
		holder.shopCategory.setText(shopCategory);

		return row; 
	}
	
	
	/**
	 * Holds the views found once for a new row so that reused rows can skip findViewById.
	 */
	static class ViewHolder {
		TextView shopName;
		TextView shopLevel;
		TextView shopCategory;
		TextView noData;
		TextView shopAddress;
	}
}
