/*
 * Builds rows of the sub_menu_item layout from parallel arrays, all indexed by the row position.
 * Each row gets a bold label; an optional description, which also turns the label red; and a
 * web-detail panel, shown only for rows that are not subcategories, holding up to three badges:
 * completion time, payment and Singpass login. Any array other than items may be null, which hides
 * its part of the row. Every branch sets each view's visibility both ways, so a recycled row never
 * keeps the previous row's state.
 */
package com.example.eservices.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hdb.android.R;
import hdb.android.TypeFace;

@SuppressWarnings("deprecation")
public class SubMenuAdapter extends ArrayAdapter<String> {
	Context context;
	LayoutInflater inflater;
	/**
	 * items, description, isSubCategory, singpass, timeComplete, payment and serviceId are read by
	 * the same position, so any non-null array needs at least as many entries as items.
	 */
	String[] items;
	String[] description;
	boolean[] isSubCategory;
	String[] singpass;
	String[] timeComplete;
	String[] payment;
	String[] serviceId;

	static class ViewHolder {
		TextView labelView;
		TextView descriptionView;
		ImageView timeCompleted;
		ImageView payment;
		ImageView singpass;
		LinearLayout webDetail;
		TextView timeCompletedText;
		TextView paymentText;
		TextView singpassText;
		LinearLayout timeCompletedLayout;
		LinearLayout paymentLayout;
		LinearLayout singpassLayout;
		/**
		 * The label's text colors as first inflated, kept so that a recycled row shown red can go
		 * back to its normal color.
		 */
		ColorStateList labelDefaultColors;
	}

	public SubMenuAdapter(Context context, String[] items,
			String[] description, boolean[] isSubCategory, String[] singpass,
			String[] timeComplete, String[] payment, String[] serviceId) {
		// The superclass inflates sub_menu_item and puts items into R.id.label.
		super(context, R.layout.sub_menu_item, R.id.label, items);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.description = description;
		this.isSubCategory = isSubCategory;
		this.context = context;
		this.singpass = singpass;
		this.timeComplete = timeComplete;
		this.payment = payment;
		this.serviceId = serviceId;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {

		View view = super.getView(position, convert, parent);

		ViewHolder holder = null;
		if (convert == null) {
			holder = new ViewHolder();
			holder.labelView = (TextView) view.findViewById(R.id.label);
			// Captured here, on a freshly inflated row, before any setTextColor call can change
			// it.
			holder.labelDefaultColors = holder.labelView.getTextColors();
			holder.descriptionView = (TextView) view
					.findViewById(R.id.description);
			holder.timeCompleted = (ImageView) view.findViewById(R.id.time_completed);
			holder.payment = (ImageView) view.findViewById(R.id.fee_payable);
			holder.singpass = (ImageView) view
					.findViewById(R.id.singpass_protected);
			holder.webDetail = (LinearLayout) view.findViewById(R.id.web_detail);
			holder.timeCompletedText = (TextView) view.findViewById(R.id.time_completed_text);
			holder.paymentText = (TextView) view.findViewById(R.id.fee_payable_text);
			holder.singpassText = (TextView) view.findViewById(R.id.singpass_protected_text);
			holder.timeCompletedLayout = (LinearLayout) view.findViewById(R.id.time_completed_layout);
			holder.paymentLayout = (LinearLayout) view.findViewById(R.id.fee_payable_layout);
			holder.singpassLayout = (LinearLayout) view.findViewById(R.id.singpass_protected_layout);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (holder.labelView != null) {
			Typeface type1 = Typeface.createFromAsset(context.getAssets(),
					"fonts/Cabin-Bold.ttf");
			holder.labelView.setTypeface(type1);

		}

		holder.labelView.setText(items[position]);

		if (description != null) {
			// A non-empty description shows the description and turns the label red (#CC0001).
			// Otherwise the stored default colors are restored. When the description array itself
			// is null, the label color is not touched.
			if (description[position] != null && !description[position].equals("")) {
				Typeface type2 = Typeface.createFromAsset(context.getAssets(),
						"fonts/Cabin-Regular.ttf");
				holder.descriptionView.setTypeface(type2);
				holder.descriptionView.setText(description[position]);
				holder.descriptionView.setVisibility(View.VISIBLE);
				holder.labelView.setTextColor(Color.parseColor("#CC0001"));
			} else {
				holder.descriptionView.setVisibility(View.GONE);
				holder.labelView.setTextColor(holder.labelDefaultColors);
			}
		} else {
			holder.descriptionView.setVisibility(View.GONE);
		}

		// true hides the web-detail panel for subcategory rows and false shows it. A null array
		// hides it on every row.
		if (isSubCategory != null) {
			if (isSubCategory[position]) {
				holder.webDetail.setVisibility(View.GONE);
			} else {
				holder.webDetail.setVisibility(View.VISIBLE);
			}
		} else {
			holder.webDetail.setVisibility(View.GONE);
		}

		if (timeComplete != null) {
			// After trimming, the badge is hidden for an empty value or for "null" or "N/A" in any
			// case. For example, " n/a " hides it, while "3 days" shows it.
			if (timeComplete[position].trim().equalsIgnoreCase("")
					|| timeComplete[position].trim().equalsIgnoreCase("null") || timeComplete[position].trim().equalsIgnoreCase("N/A")) {
				holder.timeCompleted.setVisibility(View.GONE);
				holder.timeCompletedText.setVisibility(View.GONE);
				holder.timeCompletedLayout.setVisibility(View.GONE);
			} else {
				holder.timeCompleted.setVisibility(View.VISIBLE);
				holder.timeCompleted.setImageResource(R.drawable.time_icon);
				SpannableString text = new SpannableString(timeComplete[position].trim());
				// The TypeFace span covers the whole trimmed text, from 0 to its length; for "3
				// days" that is 0 to 6.
				text.setSpan(new TypeFace(getContext(), "fonts/Cabin-Regular.ttf"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.timeCompletedText.setVisibility(View.VISIBLE);
				holder.timeCompletedText.setText(text);
				holder.timeCompletedLayout.setVisibility(View.VISIBLE);
			}

		} else {
			holder.timeCompleted.setVisibility(View.GONE);
			holder.timeCompletedText.setVisibility(View.GONE);
			holder.timeCompletedLayout.setVisibility(View.GONE);
		}

		if (payment != null) {
			// Only "N/A" and "null" hide the payment badge. Unlike the time value, an empty string
			// still shows it, with empty text.
			if (payment[position].trim().equalsIgnoreCase("N/A") || payment[position].trim().equalsIgnoreCase("null")) {
				holder.payment.setVisibility(View.GONE);
				holder.paymentText.setVisibility(View.GONE);
				holder.paymentLayout.setVisibility(View.GONE);
			} else {
				holder.payment.setVisibility(View.VISIBLE);
				holder.payment.setImageResource(R.drawable.seasonparking_pay);
				SpannableString text = new SpannableString(payment[position].trim());
				text.setSpan(new TypeFace(getContext(), "fonts/Cabin-Regular.ttf"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.paymentText.setVisibility(View.VISIBLE);
				holder.paymentText.setText(text);
				holder.paymentLayout.setVisibility(View.VISIBLE);
			}
		} else {
			holder.payment.setVisibility(View.GONE);
			holder.paymentText.setVisibility(View.GONE);
			holder.paymentLayout.setVisibility(View.GONE);
		}

		if (singpass != null) {
			// Only "yes", in any case and without trimming, shows the badge with its fixed
			// message; " yes" hides it.
			if (singpass[position].equalsIgnoreCase("yes")) {
				holder.singpass.setVisibility(View.VISIBLE);
				holder.singpass.setImageResource(R.drawable.seasonparking_key);
				SpannableString text = new SpannableString("Singpass Login is required for this e-Service");
				holder.singpassText.setVisibility(View.VISIBLE);
				holder.singpassText.setText(text);
				holder.singpassLayout.setVisibility(View.VISIBLE);
			} else {
				holder.singpass.setVisibility(View.GONE);
				holder.singpassText.setVisibility(View.GONE);
				holder.singpassLayout.setVisibility(View.GONE);
			}
		} else {
			holder.singpass.setVisibility(View.GONE);
			holder.singpassText.setVisibility(View.GONE);
			holder.singpassLayout.setVisibility(View.GONE);

		}

		return view;
	}
}
