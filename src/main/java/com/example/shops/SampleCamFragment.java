/*
 * Runs the augmented-reality camera screen for nearby shops. It gives the base class its world
 * paths, view ids, a location provider and listeners, and it reacts to URLs that the AR world
 * invokes. A marker-selection URL starts AsyncLocalSearch, which loads the shops at that block
 * into the static shopDetailList and fills a horizontal strip of cards in the architect view.
 * Clicking a card copies that shop's address into the static shopInfo fields and starts
 * AsyncShopInfo. That task fetches the shop's details and either opens the detail screen for a
 * single match or shows a no-information dialog; every other URL shows a dialog with its name
 * parameter.
 */
package com.example.shops;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.example.mapservices.ListShopsActivity;
import com.example.mapservices.ShopsDetailActivity;
import com.example.mapservices.model.ShopDetails;
import com.example.mapservices.model.ShopsCategory;
import com.example.mobile_concierge.dialogs.GenericDialogFragment;
import com.example.resale.interfaces.ArchitectViewHolderInterface;
import com.example.util.LocationProvider;
import com.example.util.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evvivo.architect.ArchitectView;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.TypeFace;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class SampleCamFragment extends AbstractArchitectCamFragmentV4 {

	/**
	 * Starts at construction time, so the first low-accuracy toast can appear only once five
	 * seconds have passed after the fragment is created.
	 */
	private long lastCalibrationToastShownTimeMillis = System.currentTimeMillis();
	FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Holds the latest parseShopDetails result. It is reset when the world path is requested and
	 * on each marker selection. Being static, it outlives any single fragment instance.
	 */
	public static ArrayList<ShopDetails> shopDetail;
	/**
	 * Backs the card strip built by AsyncLocalSearch. It is replaced on each marker selection and
	 * is never left null once a search finishes.
	 */
	public static ArrayList<ShopDetails> shopDetailList;
	/**
	 * The address of the last clicked card. The click handler writes these fields before starting
	 * AsyncShopInfo, whose onPostExecute reads them back into the detail screen's bundle.
	 */
	public static String shopInfoBlock  = "", shopInfoStreet = "", shopInfoLevel = "", shopInfoUnit = "", shopInfoPostalCode = "", shopInfoTradeCode = "";

	@Override
	public String getARchitectWorldPath() {
		// Besides returning the path, logs a screen-view analytics event tagged with the current
		// filter. It also clears both shop lists so that results from an earlier visit are not
		// reused.
		try {

			mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
			Bundle bundle = new Bundle();
			bundle.putString("screenName", "Where2Shop-Nearby Shops - " + SwipeFragmentTabsActivity.filter + " - Camera");
			bundle.putString("environment", CommonData.site_environment);
			bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
			mFirebaseAnalytics.logEvent("screenView", bundle);

			shopDetail = new ArrayList<ShopDetails>();
			shopDetailList = new ArrayList<ShopDetails>();
			// The path contains no percent or plus signs, so decoding returns it unchanged. The
			// catch runs only if UTF-8 is unsupported, in which case the method returns null.
			return URLDecoder.decode("sample/4_ObtainShopData_3_FromWebservice/index.html", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		return null;
	}

	@Override
	public String getARchitectWorldPathMarket() {
		try {
			// Same decoding as the shop world, for the market world.
			return URLDecoder.decode("sample/4_ObtainPoiMarket_3_FromWebservice/index.html", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		return null;
	}
	@Override
	public String getARchitectWorldPathAmenities() {
		try {
			// Same decoding as the shop world, for the amenities world.
			return URLDecoder.decode("sample/4_ObtainPoiAmenities3_FromWebservice/index.html", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		return null;
	}

	@Override
	public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener() {
		return new ArchitectView.SensorAccuracyChangeListener() {
			@Override
			public void onCompassAccuracyChanged(int accuracy) {
            /* UNRELIABLE = 0, LOW = 1, MEDIUM = 2, HIGH = 3 */
				if ( accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM && getActivity() != null && !getActivity().isFinishing() && System.currentTimeMillis() - SampleCamFragment.this.lastCalibrationToastShownTimeMillis > 5 * 1000) {
					Toast.makeText( getActivity(), R.string.compass_accuracy_low, Toast.LENGTH_LONG ).show();
					// Restarts the five-second window from this toast.
					SampleCamFragment.this.lastCalibrationToastShownTimeMillis = System.currentTimeMillis();
				}
			}
		};
	}

	@Override
	public ArchitectView.ArchitectUrlListener getUrlListener() {
		return new ArchitectView.ArchitectUrlListener() {

			@Override
			public boolean urlWasInvoked(String url) {
				// The AR world signals events by URL, and the host part names the event.
				Uri invokedUri = Uri.parse(url);
				if ("markerselected".equalsIgnoreCase(invokedUri.getHost())) {
					// A missing parameter comes back null, and String.valueOf turns it into the
					// text "null" rather than an empty value.
					String block = invokedUri.getQueryParameter("block");
					String postal = invokedUri.getQueryParameter("postal");
					String street = invokedUri.getQueryParameter("street");
					FragmentActivity activity = getActivity();

					Intent i = new Intent(activity, ListShopsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("block", String.valueOf(block));
					bundle.putString("postal", String.valueOf(postal));
					bundle.putString("street", String.valueOf(street));
					bundle.putString("filter", SwipeFragmentTabsActivity.filter.trim());
					bundle.putString("shopsAR", "shopsAR");
					i.putExtras(bundle);
					// Positional contract with AsyncLocalSearch, which reads index 0 as block, 1
					// as street and 3 as the category filter.
					String[] searchParams = {String.valueOf(block), String.valueOf(street), String.valueOf(postal), SwipeFragmentTabsActivity.filter.trim(), "shopsAr"};
					// Clears both lists before the search, so nothing from the previous marker
					// remains until new results arrive.
					shopDetail = new ArrayList<ShopDetails>();
					shopDetailList = new ArrayList<ShopDetails>();
					new AsyncLocalSearch().execute(searchParams);
				}
				else {
					// Any host other than markerselected lands here and shows the name parameter
					// in a dialog.
					String name = invokedUri.getQueryParameter("name");
					showDialog(getResources().getString(R.string.app_name), String.valueOf(name));
				}
				// Returns true for every URL, including ones with no recognised host.
				return true;
			}
		};
	}

	/**
	 * Keeps at most one dialog under the tag show_dialog: a dialog found under the tag is removed
	 * in the same round in which the new one is shown.
	 */
	private void showDialog(String title, String message) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		Fragment fragment = getFragmentManager().findFragmentByTag("show_dialog");
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}
		DialogFragment dialogFragment = GenericDialogFragment.newInstance(title, message);
		dialogFragment.show(getFragmentManager(), "show_dialog");
		fragmentTransaction.commit();
		// Applies the queued show and remove transactions now, rather than on a later main-thread
		// pass.
		getFragmentManager().executePendingTransactions();
	}

	@Override
	public ArchitectViewHolderInterface.ILocationProvider getLocationProvider(final LocationListener locationListener) {

		// Wraps the activity and the base class's listener, so location updates flow back into the
		// AR view.
		return new LocationProvider(getActivity(), locationListener);
	}

	@Override
	public int getArchitectViewId() {
		// Tells the base class which view in the layout is the AR view.
		return R.id.architectView;
	}

	@Override
	public int getContentViewId() {
		// The layout inflated for this screen; it must contain the view ids returned by the
		// neighbouring getters.
		return R.layout.sample_cam_shops;
	}

	@Override
	public int getSwitchButtonId() {
		// The button the base class uses to switch layers.
		return R.id.buttonLayers;
	}

	/**
	 * place your license key between the quotation marks in the code snippet below.
	 */
	@Override
	public String getEvvivoSDKLicenseKey() {
		return "YOUR_EVVIVO_LICENSE_KEY";
	}

	/**
	 * Fetches one shop's details from the address fields a card click supplies. Params order is
	 * block, street, level, unit, postal code and trade code.
	 */
	public class AsyncShopInfo extends AsyncTask<String, ArrayList<ShopDetails>, ArrayList<ShopDetails>> {

		// parseShopDetails reads its URL from resources, so the helper instance takes this fragment's
		ListShopsActivity listShops = new ListShopsActivity() {
			@Override
			public android.content.res.Resources getResources() {
				return SampleCamFragment.this.getResources();
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ShopDetails> doInBackground(String... params) {

			// Also publishes the result to the static shopDetail. The return value is what
			// onPostExecute uses.
			shopDetail = listShops.parseShopDetails(params);
			return shopDetail;
		}

		@Override
		protected void onPostExecute(ArrayList<ShopDetails> result) {
			super.onPostExecute(result);
			// The fragment may be detached by the time the fetch ends, and getResources or
			// startActivity would then have no activity.
			if (getActivity() == null) {
				return;
			}

			TypeFace typeFace;
			SpannableString spannableString;
			SpannableString msg;
			String dialogTitle = "";

			// Exactly one match opens the detail screen. Zero matches, or two or more, fall
			// through to the no-information dialog.
			if(result.size() == 1) {
				// Uses the tab adapter's stored context rather than the fragment's activity.
				Intent i = new Intent(SwipeFragmentTabsActivity.TabsAdapter.mContext, ShopsDetailActivity.class);
				RecentTabActivity.fromList = false;
				Bundle bundle = new Bundle();
				// result is this lookup's own list: the static shopDetail may already hold a later
				// lookup's, or the empty list a new marker left.
				bundle.putString("shopName", result.get(0).getShopName());
				bundle.putString("shopAddress", result.get(0).getAddress());
				bundle.putString("shopBusinessDesc", result.get(0).getBusinessDesc());
				bundle.putString("shopOperatingHours", result.get(0).getOperatingHours());
				bundle.putString("shopTelNo", result.get(0).getTelNo());
				bundle.putString("shopEmail", result.get(0).getEmail());
				bundle.putString("shopWebsite", result.get(0).getWebsite());
				bundle.putString("shopPromoDesc", result.get(0).getPromoDesc());
				bundle.putString("shopPromoStart", result.get(0).getPromoStart());
				bundle.putString("shopPromoEnd", result.get(0).getPromoEnd());
				// These come from the static fields set by the card click, not from the fetched
				// shop.
				bundle.putString("block", shopInfoBlock);
				bundle.putString("postal", shopInfoPostalCode);
				bundle.putString("street", shopInfoStreet);
				bundle.putString("filter", CategoryList.selectedCategory);
				bundle.putString("shopsAR", "shopsAR");
				bundle.putString("tradeCode", shopInfoTradeCode);
				bundle.putString("unit", shopInfoUnit);
				bundle.putString("level", shopInfoLevel);
				bundle.putString("shopsAR", "shopsAR");
				// A Bundle keeps only the last value for each key, so this trimmed filter replaces
				// the category put under filter earlier.
				bundle.putString("filter", SwipeFragmentTabsActivity.filter.trim());
				i.putExtras(bundle);
				startActivity(i);
			}
			else {
				dialogTitle = getResources().getString(R.string.app_name);
				spannableString = new SpannableString(dialogTitle);

				// Styles the title with a bold font span over its whole length; the message below
				// gets the regular font.
				typeFace = new TypeFace(SwipeFragmentTabsActivity.TabsAdapter.mContext, "fonts/Cabin-Bold.ttf");
				spannableString.setSpan(typeFace, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msg = new SpannableString("There is no information for this shop.");
				msg.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Built on the tab adapter's stored context with a light dialog theme; the OK
				// button only dismisses the dialog.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SwipeFragmentTabsActivity.TabsAdapter.mContext, R.style.Theme_AppCompat_Light_Dialog);
				alertDialog.setIcon(null)
						.setTitle(spannableString)
						.setMessage(msg)
						.setPositiveButton("OK", null)
						.create().show();
			}
		}
	}

	//this class is to retrieve the shop details for the menu in AR
	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {

		String category;
		String blk, street;
		ListShopsActivity listShops = new ListShopsActivity();
		@Override
		protected Void doInBackground(String... params) {
			// Saved for onPostExecute, which shows block and street in the strip header.
			blk = params[0];
			street = params[1];
			category = params[3];
			// Written to the static list, which both onPostExecute and each card's click data
			// read.
			shopDetailList = ListShopsActivity.retrieveShopDetail(params);
			if (shopDetailList == null) {
				// An empty list means onPostExecute builds the header and an empty strip, instead
				// of failing on null.
				shopDetailList = new ArrayList<ShopDetails>();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The user may have left the camera screen while the search ran.
			if (getActivity() == null) {
				return;
			}

			final int padding = 18;

			LinearLayout linearParent;
			LinearLayout linearChildLayout;
			TextView textViewDetails;
			TextView textViewTitle;
			ImageView arrowImage;

			LinearLayout.LayoutParams params;

			// The detail panel lives inside the architect view, so it is looked up there and made
			// visible before being filled.
			LinearLayout linearShopCategoryDetailLayout = (LinearLayout) architectView.findViewById(R.id.shopCategoryDetailLayout);
			linearShopCategoryDetailLayout.setVisibility(View.VISIBLE);

			TextView textView = (TextView) architectView.findViewById(R.id.block_category);
			// The header takes two lines, with block and street above the selected category's
			// name.
			textView.setText(blk+" "+street+"\n"+CategoryList.selectedCategoryName);

			//Create Parent LinearLayout
			linearParent = new LinearLayout(getActivity());
			linearParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			linearParent.setOrientation(LinearLayout.HORIZONTAL);
			linearParent.removeAllViews();

			//To add initially created LinearLayout into main ScrollView
			LinearLayout mainShopAroundMeLayout = (LinearLayout) architectView.findViewById(R.id.scrollViewLayout);
			// Clears the previous marker's strip so cards from two searches never mix.
			mainShopAroundMeLayout.removeAllViews();

			//To place these horizontal items in scrollview for scrolling
			HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getActivity());
			// Replaces the params set above: the row fills the width but only wraps its height
			// inside the scroll view.
			linearParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearParent.setOrientation(LinearLayout.HORIZONTAL);
			horizontalScrollView.removeAllViews();

			for (int i = 0; i < shopDetailList.size(); i++) {

				//Create Child LinearLayout under linearParent
				linearChildLayout = new LinearLayout(getActivity());
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// All four margins use the same dimension, so every card has equal spacing on each
				// side.
				int marginLeftLayout = getActivity().getResources().getDimensionPixelSize(R.dimen.listview_bot_pad);
				int marginTopLayout = getActivity().getResources().getDimensionPixelSize(R.dimen.listview_bot_pad);
				int marginRightLayout = getActivity().getResources().getDimensionPixelSize(R.dimen.listview_bot_pad);
				int marginBottomLayout = getActivity().getResources().getDimensionPixelSize(R.dimen.listview_bot_pad);
				params.setMargins(marginLeftLayout, marginTopLayout, marginRightLayout, marginBottomLayout);
				linearChildLayout.setLayoutParams(params);
				linearChildLayout.setOrientation(LinearLayout.HORIZONTAL);

				// Each card draws on a rounded-corner background, which is recoloured to white
				// further down.
				linearChildLayout.setBackgroundResource(R.drawable.rounded_corner);
				linearChildLayout.setId(R.id.layoutView);

				LinearLayout textColumn = new LinearLayout(getActivity());
				textColumn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textColumn.setOrientation(LinearLayout.VERTICAL);
				textColumn.setPadding(padding, padding, padding, padding);

				//Create TextView for title
				String shopName = shopDetailList.get(i).getShopName();
				textViewTitle = new TextView(getActivity());
				textViewTitle.setTextSize(17);
				textViewTitle.setId(R.id.textViewTitle);
				textViewTitle.setSingleLine(true);

				if (null != shopName) {
					// Keeps titles short enough for one line. A 25-character name becomes its
					// first 17 characters plus "...", or 20 in all, while a 19-character name is
					// shown whole.
					if (shopName.length() > 19) {
						shopName = shopName.substring(0, 17) + "...";
					}
					textViewTitle.setText(shopName);
				} else {
					textViewTitle.setText("");
				}
				textColumn.addView(textViewTitle);

				//Create textView
				String shopCategory = "";
				// Maps the code to its category name. An unknown code leaves the name empty, and
				// the loop calls equalsIgnoreCase on the code, so it needs a non-null value.
				String mainCategoryCode = shopDetailList.get(i).getMainCategoryCode();
				if(mainCategoryCode.equalsIgnoreCase("CT6501")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6501);
				}else if(mainCategoryCode.equalsIgnoreCase("CT6502")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6502);
				}else if(mainCategoryCode.equalsIgnoreCase("CT6503")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6503);
				}else if(mainCategoryCode.equalsIgnoreCase("CT6504")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6504);
				}else if(mainCategoryCode.equalsIgnoreCase("CT6505")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6505);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6506")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6506);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6507")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6507);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6508")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6508);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6509")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6509);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6510")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6510);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6511")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6511);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6512")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6512);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6513")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6513);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6514")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6514);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6515")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6515);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6516")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6516);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6517")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6517);
				}
				else if(mainCategoryCode.equalsIgnoreCase("CT6518")){
					shopCategory =shopCategory.concat(ShopsCategory.CT6518);
				}

				// For level "03", unit "12" and a known category, the text reads "#03-12 | "
				// followed by that category's name. An unmapped code leaves just "#03-12 | ".
				String shopDetails = "#"+shopDetailList.get(i).getLevel()+"-"+shopDetailList.get(i).getUnit()+" | "+shopCategory;
				textViewDetails = new TextView(getActivity());
				textViewDetails.setTextSize(13);
				textViewDetails.setId(R.id.textViewDistance);

				textViewDetails.setText(shopDetails);

				textColumn.addView(textViewDetails);

				linearChildLayout.addView(textColumn);

				LinearLayout arrowColumn = new LinearLayout(getActivity());
				arrowColumn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				arrowColumn.setOrientation(LinearLayout.VERTICAL);
				arrowColumn.setGravity(Gravity.CENTER);
				// Padding on the right only, so the arrow sits a little away from the card's
				// rounded edge.
				arrowColumn.setPadding(0, 0, 15, 0);

				//Create ImageView at right side
				arrowImage = new ImageView(getActivity());
				arrowImage.setId(R.id.textViewImage);

				Drawable no_icon = getResources().getDrawable(R.drawable.gray_pointer_arrow);
				arrowImage.setImageDrawable(no_icon);
				arrowColumn.addView(arrowImage);

				linearChildLayout.addView(arrowColumn);

				// The cast requires the rounded_corner background to inflate as a
				// GradientDrawable, since only that lets the fill colour be set here.
				GradientDrawable shape = (GradientDrawable) linearChildLayout.getBackground();
				int colorCode = getResources().getColor(R.color.white_color);
				shape.setColor(colorCode);
				linearParent.addView(linearChildLayout);

				// The card keeps its own shop: another marker's search may have replaced the
				// static list by the time it is clicked.
				final ShopDetails shop = shopDetailList.get(i);
				linearChildLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// These fields are assigned before AsyncShopInfo starts, because its
						// onPostExecute reads them when building the detail bundle.
						shopInfoBlock = shop.getBlkNum();
						shopInfoPostalCode = shop.getPostalCode();
						shopInfoStreet = shop.getStreet();
						shopInfoTradeCode = shop.getSubTradeCode();
						shopInfoUnit = shop.getUnit();
						shopInfoLevel = shop.getLevel();
						String[] shopDetailsInfo = {shopInfoBlock, shopInfoStreet, shopInfoLevel, shopInfoUnit, shopInfoPostalCode, shopInfoTradeCode};
						// The array follows the order AsyncShopInfo passes to parseShopDetails:
						// block, street, level, unit, postal code, trade code.
						new SampleCamFragment.AsyncShopInfo().execute(shopDetailsInfo);

					}
				});
			}
			// A lone card is centred rather than pinned to the left.
			if(shopDetailList.size() == 1) {
				linearParent.setGravity(Gravity.CENTER);
			}
			horizontalScrollView.addView(linearParent);
			// Wrapping the row in a HorizontalScrollView lets the cards scroll sideways when they
			// are wider than the panel.
			mainShopAroundMeLayout.addView(horizontalScrollView);

			super.onPostExecute(result);
		}
	}
}
