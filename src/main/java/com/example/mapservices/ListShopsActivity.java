/*
 * Shows the shops of one housing block in a list and opens details for a tapped shop. onCreate
 * reads the block, street, postal code and category filter from the intent extras and starts
 * AsyncLocalSearch. That task calls retrieveShopDetail off the main thread to fetch and parse an
 * XML shop list into the static shopDetail field, then binds the result to the ListView. Tapping a
 * row copies the shop's address keys into the static shopInfo fields and runs AsyncShopInfo, whose
 * parseShopDetails fetches that shop's details; one match opens ShopsDetailActivity, and any other
 * count offers map directions. The options menu and the category dialog change the static filter
 * and rerun the same search, and much of this state is static, so it outlives an instance until
 * onDestroy or onBackPressed resets it.
 */
package com.example.mapservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.MenuItemCompat;

import com.example.mapservices.adapter.ListShopsBlockAdapter;
import com.example.mapservices.model.POI;
import com.example.mapservices.model.ShopDetails;
import com.example.shops.MainActivityShops;
import com.example.shops.RecentTabActivity;
import com.example.shops.SwipeFragmentTabsActivity;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListShopsActivity extends AppCompatActivity {

	// ======GET VALUES FROM PREVIOUS ACTIVITY==========
	static Bundle extras;
	/**
	 * Holds the logo decoded by parseShopDetails for the last ShopLogo tag it handled, or null
	 * when that download or decode threw; written on the background thread.
	 */
	public static Bitmap shopIcon;
	/**
	 * HTTP status codes of the last logo and promo photo requests made by parseShopDetails.
	 */
	public static int shopStatusCode, promoStatusCode;

	// === STORE the ARRAYLIST of shops details in a shop block===========
	public static ArrayList<ShopDetails> shopDetail;
	/**
	 * shopDetail is what the list shows; retrieveShopDetail builds it as shopDetailSorted followed
	 * by shopDetailEmpty.
	 */
	public static ArrayList<ShopDetails> shopDetailEmpty;
	public static ArrayList<ShopDetails> shopDetailSorted;
	/**
	 * Result of the last parseShopDetails call; reset to a new empty list in onDestroy and
	 * onBackPressed.
	 */
	public static ArrayList<ShopDetails> shopList = new ArrayList<ShopDetails>();

	// ======RETURN POI ADDRESS VALUES===============
	public static double new_map_latitude, new_map_longitude;
	/**
	 * POIs from the last block search, holding only those whose main category matches filter when
	 * filter is non-null.
	 */
	public static ArrayList<POI> poiList;

	// FOR SHOPS DETAIL QUERYING======
	public static String shopInfoBlock = "", shopInfoTradeCode = "",
			shopInfoStreet = "", shopInfoPostalCode = "", shopInfoUnit = "",
			shopInfoLevel = "";

	// ==ASYNCTASK==
	static AsyncLocalSearch localSearchTask;
	ListShopsBlockAdapter adapter;
	ListView listView;
	/**
	 * If set, the progress dialog's cancel listener interrupts this thread and clears the field.
	 */
	Thread loadLocationThread;
	/**
	 * Trimmed intent values, reused as the first three parameters of every rerun of the block
	 * search.
	 */
	String blockNum = "", street = "", postal = "";
	// === FOR MENU ==
	Menu menu;
	MenuItem menuItem;
	private ProgressDialog progress;
	private static String TAG = "ListShopsActivity";

	/**
	 * Activity resources kept in a static field, replaced each time onCreate runs.
	 */
	public static Resources mResources;
	TextView noData;

	/**
	 * SORT_PREFERENCES store; its shop_category_preference key holds the index chosen in the
	 * category dialog.
	 */
	SharedPreferences settingsPref;
	/**
	 * Static and only overwritten when the intent carries a shopsAR extra, so a value from an
	 * earlier launch persists; onCreateOptionsMenu leaves out the filter toggle whenever extras
	 * exist and this is non-null.
	 */
	static String shopsAr;

	/**
	 * Main category code sent as mainCat and matched against each shop's MainCategoryCode; an
	 * empty value sends no category in the request.
	 */
	static String filter = "";
	// Menu Values
	String[] categoryOption = { "All", "Beauty", "Business", "Cake Shop",
			"Dining", "Entertainment & Leisure", "Fashion & Accessories",
			"Finance", "Food Products", "Religion", "Groceries",
			"Health & Fitness", "Hobbies & Interests", "Home", "Pets",
			"Schools & Centres", "Shopping", "Travel & Tourism" };

	/**
	 * Layout and action bar are set up before the extras are read; without extras no search starts
	 * and the list stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_shops_block);
		noData = (TextView) findViewById(R.id.noTransact);
		TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF",
				"fonts/Cabin-Bold.ttf");
		// ====CREATE ACTION BAR==============
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));

		mResources = getResources();
		settingsPref = getSharedPreferences("SORT_PREFERENCES", Context.MODE_PRIVATE);

		// Unless SwipeFragmentTabsActivity.isShopAr is set, the saved category choice is reset
		// each time this screen is created.
		if (!SwipeFragmentTabsActivity.isShopAr) {
			SharedPreferences.Editor e = settingsPref.edit();
			e.putInt("shop_category_preference", 0); // 0 means show all records
			e.commit();
		}
		listView = (ListView) findViewById(R.id.listView);
		// ====GET INTENT FROM PREVIOUS ACTIVITY====
		extras = getIntent().getExtras();
		if (extras != null) {
			// ======StoreValues============
			new_map_latitude = extras.getDouble("lat");
			new_map_longitude = extras.getDouble("lng");
			filter = extras.getString("filter");
			Typeface font = Typeface.createFromAsset(getApplicationContext()
					.getAssets(), "fonts/Cabin-Bold.ttf");
			TextView blockName = (TextView) findViewById(R.id.blockName);
			blockName.setTypeface(font);

			// trim() is called on each of these, so block, street and postal must be present
			// whenever any extras are. Example: block " 123" and street "Main St" give the title
			// "BLOCK 123 Main St".
			blockNum = extras.getString("block").trim();
			street = extras.getString("street").trim();
			postal = extras.getString("postal").trim();
			blockName.setText("BLOCK " + blockNum + " " + street);

			if (extras.getString("shopsAR") != null) {
				shopsAr = extras.getString("shopsAR");
			}
			// Parameter order is block, street, postal, filter, shopsAr; retrieveShopDetail reads
			// indexes 0 to 3.
			String[] taskParams = new String[] { blockNum, street, postal, filter, shopsAr };
			localSearchTask = new AsyncLocalSearch();
			localSearchTask.execute(taskParams);
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; no network, or one still connecting, gives false.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch; the filter toggle is added only when filter is
		// non-empty, and with extras present it also needs shopsAr to be null.
		this.menu = menu;
		menu.clear();

		if (extras != null) {
			if (shopsAr == null && filter != null && !filter.equalsIgnoreCase("")) {
				menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
				menuItem.setIcon(R.drawable.filter_x);
				MenuItemCompat.setShowAsAction(menuItem,
						MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
		}else{
			if (filter != null && !filter.equalsIgnoreCase("")) {
				menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
				menuItem.setIcon(R.drawable.filter_x);
				MenuItemCompat.setShowAsAction(menuItem,
						MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
		}



		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.filterButton:
				if(MainActivityShops.categoryOption != null && MainActivityShops.categoryOption.length > 0) {
					showSortOption();
				}
				return true;
			case R.id.sortButton:
				// Toggles between the filter passed in the intent and no filter, then reruns the
				// search. Example: filter "FD" becomes "" with the plain filter icon and all
				// categories load; the next tap restores "FD" from extras with the filter_x icon.
				if(filter != null) {
					if (filter.trim().equalsIgnoreCase("")) {
						menuItem.setIcon(R.drawable.filter_x);
						if(extras != null)
							filter = extras.getString("filter");
					} else {
						menuItem.setIcon(R.drawable.filter);
						filter = "";
					}
					String[] taskParams = new String[] { blockNum, street, postal, filter, shopsAr };
					localSearchTask = new AsyncLocalSearch();
					localSearchTask.execute(taskParams);
				}
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offers MainActivityShops.categoryOption as a single-choice list with
	 * SwipeFragmentTabsActivity.selectedFilter checked; picking item which maps its label through
	 * categoryMap to the category code used as filter.
	 */
	public void showSortOption() {
		ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.Theme_AppCompat_Light_Dialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cw);
		alertDialogBuilder.setSingleChoiceItems(MainActivityShops.categoryOption, SwipeFragmentTabsActivity.selectedFilter,
				(dialog, which) -> {
					SwipeFragmentTabsActivity.filter = MainActivityShops.categoryMap
							.get(MainActivityShops.categoryOption[which]);
					SwipeFragmentTabsActivity.selectedFilter = which;
					filter = MainActivityShops.categoryMap.get(MainActivityShops.categoryOption[which]);
					// Each refresh flag is true only when which differs from the matching initial
					// index held by SwipeFragmentTabsActivity, and false when the user picks that
					// same index again.
					if (SwipeFragmentTabsActivity.initial_filter_map != which) {
						SwipeFragmentTabsActivity.refreshDataMap = true;
					} else {
						SwipeFragmentTabsActivity.refreshDataMap = false;
					}

					if (SwipeFragmentTabsActivity.initial_filter_list != which) {
						SwipeFragmentTabsActivity.refreshDataList = true;
					} else {
						SwipeFragmentTabsActivity.refreshDataList = false;
					}
					// The chosen index is saved before the rerun, so it persists even if the
					// search itself fails.
					SharedPreferences.Editor e = settingsPref.edit();
					e.putInt("shop_category_preference", which);
					e.commit();
					loadPointsThread();
					dialog.cancel();
				});
		AlertDialog sortDialog = alertDialogBuilder.create();
		sortDialog.show();
		// The size is written after show() onto a copy of the window's attributes and is in
		// pixels, so the share of the screen it takes differs by device.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(sortDialog.getWindow().getAttributes());
		wmlp.width = 1000;
		wmlp.height = 1200;
		sortDialog.getWindow().setAttributes(wmlp);

	}

	/**
	 * Dismisses any current progress dialog first, since the new task's onPreExecute shows another
	 * and the field keeps only the newest; then reruns the search with the current filter.
	 */
	public void loadPointsThread() {
		try {
			dismissLoading();
			String[] taskParams = new String[] { blockNum, street, postal, filter, shopsAr };
			localSearchTask = new AsyncLocalSearch();
			localSearchTask.execute(taskParams);
		} catch (Exception e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
	}

	// =========ASYNC TASK TO LOAD THE SHOPS OF A BLOCK========
	private class AsyncLocalSearch extends
			AsyncTask<String, Void, Void> {

		/**
		 * Runs on a worker thread; retrieveShopDetail also writes shopDetail itself, and this
		 * assignment stores its return value.
		 */
		@Override
		protected Void doInBackground(String... params) {
			shopDetail = retrieveShopDetail(params);

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected void onPostExecute(Void result) {

			dismissLoading();
			// shopDetail may be null here if no search has yet filled it, as in the first run
			// after a failure before its lists were built; an empty list lets the adapter bind and
			// shows the no-data text.
			if (shopDetail == null) {
				shopDetail = new ArrayList<ShopDetails>();
			}
			adapter = new ListShopsBlockAdapter(getApplicationContext(), shopDetail);
			listView.setAdapter(adapter);
			if(shopDetail.size() <= 0) {
				noData.setVisibility(View.VISIBLE);
			}else {
				noData.setVisibility(View.GONE);
			}
			// The listener is set again after each search; the tapped row's address keys go into
			// the static shopInfo fields, which AsyncShopInfo's result handler reads later.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,
										final View view, final int position, long id) {
					RecentTabActivity.fromList = false;
					
					// GET THE SELECTED SHOP FROM THE LIST VIEW
					ShopDetails data = (ShopDetails) listView
							.getItemAtPosition(position);
					shopInfoBlock = data.getBlkNum();
					shopInfoStreet = data.getStreet();
					shopInfoLevel = data.getLevel();
					shopInfoUnit = data.getUnit();
					shopInfoPostalCode = data.getPostalCode();
					shopInfoTradeCode = data.getSubTradeCode();
					// PARAMETERS FOR THE SHOP INFO SEARCH
					String taskParams[] = new String[] {shopInfoBlock,shopInfoStreet,
							shopInfoLevel, shopInfoUnit, shopInfoPostalCode, shopInfoTradeCode };
					// EXECUTE THE ASYNC TASK
					new AsyncShopInfo().execute(taskParams);
				}
			});
		}
	}

	/**
	 * Looks up one shop's details in the background through parseShopDetails, then on the main
	 * thread either opens ShopsDetailActivity or offers directions.
	 */
	public class AsyncShopInfo extends
			AsyncTask<String, ArrayList<ShopDetails>, ArrayList<ShopDetails>> {

		@Override
		protected void onPreExecute() {
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ShopDetails> doInBackground(String... params) {
			shopList = parseShopDetails(params);
			return shopList;
		}

		@Override
		protected void onPostExecute(ArrayList<ShopDetails> shopList) {
			super.onPostExecute(shopList);

			dismissLoading();
			// Only exactly one match opens the detail screen; zero or several results fall through
			// to the directions dialog.
			if (shopList.size() == 1) {
				// Writes into the static extras bundle taken from this activity's intent, so these
				// keys stay set for later taps and menu actions.
				extras.putString("block", shopInfoBlock);
				extras.putString("postal", shopInfoPostalCode);
				extras.putString("street", shopInfoStreet);
				extras.putString("shopsAR", "shopsAR");
				extras.putString("tradeCode", shopInfoTradeCode);
				extras.putString("unit", shopInfoUnit);
				extras.putString("level", shopInfoLevel);

				// Cleared only on this branch; the else branch keeps them because its OK handler
				// still reads block and street.
				shopInfoBlock = "";
				shopInfoStreet = "";
				shopInfoLevel = "";
				shopInfoUnit = "";
				shopInfoPostalCode = "";
				shopInfoTradeCode = "";
				Intent intent = new Intent(getApplicationContext(), ShopsDetailActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			} else {
				SpannableString message = null, title = null;
				title = new SpannableString(getResources().getString(
						R.string.app_name).trim());
				title.setSpan(new TypeFace(getApplicationContext(),
						"fonts/Cabin-Bold.ttf"), 0, title.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				message = new SpannableString(
						"There is no information on this shop. Will you like to be directed to Google Maps for directions to this shop?");
				message.setSpan(new TypeFace(getApplicationContext(),
						"fonts/Cabin-Regular.ttf"), 0, message.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// DIALOG MESSAGE TO DIRECT TO GOOGLE MAPS
                ContextThemeWrapper cw = new ContextThemeWrapper( ListShopsActivity.this, R.style.Theme_AppCompat_Light_Dialog);
				AlertDialog.Builder builder = new AlertDialog.Builder(cw);
				builder.setIcon(
						null)
						.setTitle(title)
						.setMessage(message)
						.setNegativeButton("Cancel", null)
						.setPositiveButton("OK",
								(dialog, which) -> {

									// The destination is block and street joined by a space, not
									// URL-encoded here. Example: block "123" and street "Main St"
									// give daddr=123 Main St.
									String directionsUrl = "http://maps.google.com/maps?daddr=" + shopInfoBlock + " " + shopInfoStreet;
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW, Uri
											.parse(directionsUrl));
									startActivity(intent);
								}).create().show();
			}
		}
	}

	/**
	 * Fetches the shops at an address and returns them in server order. On any exception it logs
	 * and returns what shopDetail holds then: the previous search's list if the failure comes
	 * before the lists are reset, or an empty list if it comes during parsing.
	 */
	public static ArrayList retrieveShopDetail(String[] params) {

		InputStream stream = null;
		org.xmlpull.v1.XmlPullParser xmlParser = null;
		ShopDetails shop = null;
		POI poi = null;
		String text = "";
		try {
			// URLEncoder turns spaces into plus signs, so street "Main St" is sent as Main+St; a
			// null filter parameter is sent as an empty mainCat.
			String dataUrl = "https://services.shopfinder.example/webapp/AA16Wheretoshop/AA16SGetComShopsByAddress?systemID=AA16&programID=RMS&block="
							+ URLEncoder.encode(params[0], "UTF-8")
							+ "&street="
							+ URLEncoder.encode(params[1], "UTF-8")
							+ "&postalCode="
							+ URLEncoder.encode(params[2], "UTF-8")
							+ "&mainCat=" + URLEncoder.encode(params[3] == null ? "" : params[3].trim(), "UTF-8");
			stream = NewFunctionXML.loadXmlFromNetwork(dataUrl);
			xmlParser = NewFunctionXML.parse(stream);
			// All four static lists are replaced with new ones, so code still holding the old
			// lists keeps seeing the old data.
			poiList = new ArrayList<POI>();
			shopDetail = new ArrayList<ShopDetails>();
			shopDetailEmpty = new ArrayList<ShopDetails>();
			shopDetailSorted = new ArrayList<ShopDetails>();

			// text is cleared at each start tag, so an element with no text content reads "".
			int eventType = xmlParser.getEventType();
			// BUILD THE XML PARSER, LOOP THROUGH EACH EVENTS
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// THE EVENT IS A START TAG
					text = "";
					// A SHOP start tag begins a new POI and shop pair; field tags seen before the
					// first SHOP are dropped by the null checks below.
					if (tagName.equalsIgnoreCase("SHOP")) {
						poi = new POI();
						shop = new ShopDetails();
					}
					break;
				case XmlPullParser.TEXT:
					// THE EVENT IS A TEXT DATA, GET THE TEXT DATA
					String str = xmlParser.getText();
					// The text is escaped and then decoded twice, so entities sent already escaped
					// come out as plain characters. For example, "A &amp; B" is escaped to "A
					// &amp;amp; B", then decodes to "A &amp; B", then to "A & B". Html.fromHtml
					// also collapses runs of whitespace and newlines.
					text = Html.fromHtml(Html.fromHtml(TextUtils.htmlEncode(str))
							.toString()).toString();
						break;
				case XmlPullParser.END_TAG:
					// THE EVENT IS AN END TAG
					if (tagName.equalsIgnoreCase("Level")) {
						if (shop != null)
							shop.setLevel(text);
					}
					else if(tagName.equalsIgnoreCase("UnitNo")) {
						if (shop != null) {
							shop.setUnit(text);
						}
					}else if(tagName.equalsIgnoreCase("Street")) {
						// Street also sets the POI address; an Address tag closing later in the
						// same shop overwrites the POI address but leaves the shop's street as it
						// was.
						if (shop != null && poi != null) {
							poi.setPoiAddress(text);
							shop.setStreet(text);
						}
					}else if(tagName.equalsIgnoreCase("Address")) {
						if (poi != null)
							poi.setPoiAddress(text);
					}
					else if(tagName.equalsIgnoreCase("ShopName")) {
						if (shop != null && poi != null) {
							poi.setPoiName(text);
							shop.setShopName(text);
						}
					}
					else if(tagName.equalsIgnoreCase("MainCategoryCode")) {
						if (shop != null && poi != null) {
							poi.setPoiType(text);
							shop.setMainCategoryCode(text);
						}
					}else if(tagName.equalsIgnoreCase("BlkNum")) {
						if (shop != null) {
							shop.setBlkNum(text);
						}
					}else if(tagName.equalsIgnoreCase("PostalCode")) {
						if (shop != null) {
							shop.setPostalCode(text);
						}
					}else if(tagName.equalsIgnoreCase("SubTradeCode")) {
						if (shop != null) {
							shop.setSubTradeCode(text);
						}
					}
					else if(tagName.equalsIgnoreCase("SHOP")) {
						if (shop != null && poi != null) {
							// Every shop gets the same poi number "-", so the comparator below
							// finds all shops equal.
							poi.setPoiNumber("-");
							shop.setPoiNumber("-");
						}

						shopDetailSorted.add(shop);

						// Uses the static filter, not params[3]; the two hold the same value when
						// the tasks call this. Example: filter " FD" and category "fd " match
						// after trimming and ignoring case, so that POI is added; a null filter
						// adds every POI.
						if (filter != null) {
							if (shop != null && poiList != null ) {
								if (filter.trim().equalsIgnoreCase(shop.getMainCategoryCode().trim())) {
									poiList.add(poi);
								}
							}
						} else {
							poiList.add(poi);
						}



				   }
					break;
				}
				// GOTO NEXT EVENT
				eventType = xmlParser.next();
			}
			// Collections.sort is stable, so with all keys equal the order from the XML is kept.
			Collections.sort(shopDetailSorted, new Comparator<ShopDetails>() {
			    @Override
			    public int compare(final ShopDetails object1, final ShopDetails object2) {
			        return object1.getPoiNumber().compareTo(object2.getPoiNumber());
			    }

			} );

			shopDetail = new ArrayList<ShopDetails>();

			for(int i = 0; i < shopDetailSorted.size(); i++){
				shopDetail.add(shopDetailSorted.get(i));
			}
			for(int i = 0; i < shopDetailEmpty.size(); i++){
				shopDetail.add(shopDetailEmpty.get(i));
			}
		} catch (IOException e) {
			LogUtils.error(TAG, "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(TAG, "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(TAG, "Exception : ", e);
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (Exception e) {
				e.getMessage();
			}
		}

		return shopDetail;
	}

	// Called from a background thread
	public ArrayList<ShopDetails> parseShopDetails(String[] params) {
		// Fetches one shop's details by block, street, level, unit, postal code and trade code,
		// parses each SHOP element into a ShopDetails and returns them. Errors are logged and the
		// shops finished so far are returned.
		InputStream stream = null;
		org.xmlpull.v1.XmlPullParser xmlParser = null;
		// Starts as a fresh object so field tags before any SHOP start tag are stored on it
		// instead of failing; an object joins the list only at a SHOP end tag.
		ShopDetails shop = new ShopDetails();
		shopList = new ArrayList<ShopDetails>();
		String text = "";
		try {
			String dataUrl;

			try {
				dataUrl = getString(R.string.map_service_shop_block_info) + URLEncoder.encode(params[0], "UTF-8")
						+ "&street=" + URLEncoder.encode(params[1], "UTF-8")
						+ "&level=" + URLEncoder.encode(params[2], "UTF-8")
						+ "&unit=" + URLEncoder.encode(params[3], "UTF-8")
						+ "&postalCode=" + URLEncoder.encode(params[4], "UTF-8") + "&tradeCode=" + URLEncoder.encode(params[5], "UTF-8");
			} catch (Exception e) {
				LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
				dataUrl = getString(R.string.map_service_shop_block_info) + URLEncoder.encode(params[0], "UTF-8")
						+ "&street=" + URLEncoder.encode(params[1], "UTF-8")
						+ "&level=" + URLEncoder.encode(params[2], "UTF-8")
						+ "&unit=" + URLEncoder.encode(params[3], "UTF-8")
						+ "&postalCode=" + URLEncoder.encode(params[4], "UTF-8") + "&tradeCode=" + URLEncoder.encode(params[5], "UTF-8");
			}
			stream = NewFunctionXML.loadXmlFromNetwork(dataUrl);
			xmlParser = NewFunctionXML.parse(stream);

			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					text = "";
					if (tagName.equalsIgnoreCase("SHOP")) {
						shop = new ShopDetails();
					}
					break;
				case XmlPullParser.TEXT:
					String str = xmlParser.getText();
					text = Html.fromHtml(
							Html.fromHtml(TextUtils.htmlEncode(str))
									.toString()).toString();
					break;
				case XmlPullParser.END_TAG:

					if (tagName.equalsIgnoreCase("ShopName")) {
						shop.setShopName(text);
					} else if (tagName.equalsIgnoreCase("Address")) {

						shop.setAddress(text);
					} else if (tagName.equalsIgnoreCase("BusinessDesc")) {
						shop.setBusinessDesc(text);
					} else if (tagName.equalsIgnoreCase("OperatingHours")) {
						shop.setOperatingHours(text);
					} else if (tagName.equalsIgnoreCase("TelNo")) {
						shop.setTelNo(text);
					} else if (tagName.equalsIgnoreCase("Email")) {
						shop.setEmail(text);
					} else if (tagName.equalsIgnoreCase("Website")) {
						shop.setWebsite(text);
					} else if (tagName.equalsIgnoreCase("PromoDesc")) {
						shop.setPromoDesc(text);
					} else if (tagName.equalsIgnoreCase("PromoStartDate")) {
						shop.setPromoStart(text);
					} else if (tagName.equalsIgnoreCase("PromoEndDate")) {
						shop.setPromoEnd(text);
					} else if (tagName.equalsIgnoreCase("ShopLogo")) {
						shop.setShopLogo(text);
						// The logo is downloaded synchronously during parsing; the whole body is
						// buffered before decoding, and each request uses its own client whose
						// connection manager is shut down afterwards.
						HttpClient httpclient = new DefaultHttpClient();
						try {
							URL url = new URL(text);
							HttpGet request = new HttpGet();
							request.setURI(url.toURI());
							HttpResponse response = httpclient
									.execute(request);
							HttpEntity entity = response.getEntity();
							BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(
									entity);
							InputStream inputStream = bufferedEntity.getContent();
							shopIcon = BitmapFactory.decodeStream(inputStream);
							shopStatusCode = response.getStatusLine()
									.getStatusCode();
							inputStream.close();
						} catch (Exception e) {
							e.getMessage();
							shopIcon = null;

						} finally {
							httpclient.getConnectionManager().shutdown();
						}
					} else if (tagName.equalsIgnoreCase("PromoPhoto")) {
						shop.setPromoPhoto(text);
						// Only the status code of the promo photo request is kept; its body is
						// never read.
						HttpClient httpclient = new DefaultHttpClient();
						try {
							URL url = new URL(text);
							HttpGet request = new HttpGet();
							request.setURI(url.toURI());
							HttpResponse response = httpclient
									.execute(request);
							promoStatusCode = response.getStatusLine()
									.getStatusCode();

						} catch (Exception e) {
							e.getMessage();

						} finally {
							httpclient.getConnectionManager().shutdown();
						}
					} else if (tagName.equalsIgnoreCase("ShopLogo")) {

						URL url = new URL(text);
						HttpGet request = new HttpGet();
						request.setURI(url.toURI());

						HttpClient httpclient = new DefaultHttpClient();
						org.apache.http.HttpResponse response = httpclient
								.execute(request);
						HttpEntity entity = response.getEntity();
						BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(
								entity);
						InputStream inputStream = bufferedEntity.getContent();
						shopIcon = BitmapFactory.decodeStream(inputStream);
					} else if (tagName.equalsIgnoreCase("SHOP")) {

						// With several shops, shopIcon and the status codes reflect the last logo
						// or photo tag met in the document.
						shopList.add(shop);
					}

					break;
				}
				// GOTO NEXT EVENT
				eventType = xmlParser.next();
			}
		} catch (IOException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (Exception e) {
				e.getMessage();
			}
		}

		return shopList;
	}

	/**
	 * Creates an indeterminate dialog the user cannot cancel and stores it in progress, replacing
	 * the reference to any earlier one.
	 */
	public void showLoading() {

		SpannableString s = new SpannableString("Please wait while we load the information.");
		s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ContextThemeWrapper cw = new ContextThemeWrapper( this, R.style.Theme_AppCompat_Light_Dialog);
		progress = ProgressDialog.show(cw, "",
				s, true, false, new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {

						try {
							// Clears the field before interrupting so a repeated cancel does not
							// interrupt the same thread twice.
							if (loadLocationThread != null) {
								Thread t = loadLocationThread;
								loadLocationThread = null;
								t.interrupt();
							}
						} catch (Exception e) {
							LogUtils.error(this.getClass().getSimpleName(),
									"Exception : ", e);
						}
					}
				});

	}

	/**
	 * Does nothing before the first showLoading call; otherwise dismisses the most recently shown
	 * dialog.
	 */
	public void dismissLoading() {

		if (progress != null)
			progress.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Resets shared static state so the next instance starts with no selected shop or detail
		// results; shopDetail and poiList are left as they are.
		shopList = new ArrayList<ShopDetails>();
		shopInfoBlock = "";
		shopInfoStreet = "";
		shopInfoLevel = "";
		shopInfoUnit = "";
		shopInfoTradeCode = "";
		shopInfoPostalCode = "";
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only shopList is reset here; the shopInfo fields are cleared later in onDestroy.
		shopList = new ArrayList<ShopDetails>();
		super.onBackPressed();
	}
}
