/*
 * A Fragment that lists shops for every block in MainActivityShopsAR.uniqueBlockArrayList. It
 * fetches them as XML from a web service, filtered by the category in
 * SwipeFragmentTabsActivity.filter. loadPointsThread rebuilds the filter button and starts
 * AsyncLocalSearch, whose background retrieveShopDetail fills the static shopDetail list and the
 * adapter that onPostExecute then attaches to the list view. Tapping a row copies that shop's
 * address fields into static fields and runs AsyncShopInfo, which fetches details through
 * parseShopDetails and opens ShopsDetailActivity only when exactly one shop comes back. The
 * category dialog saves the choice to shared preferences and to static fields of other classes
 * before reloading, and a "TAG_REFRESH" local broadcast, registered from onResume to onPause, also
 * reloads.
 */
package com.example.shops_ar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.mapservices.ShopsDetailActivity;
import com.example.mapservices.adapter.ListShopsBlockAdapter;
import com.example.mapservices.model.AmenitiesItem;
import com.example.mapservices.model.POI;
import com.example.mapservices.model.ShopDetails;
import com.example.shops.CategoryList;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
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

public class RecentTabActivity extends Fragment{

	ListView listView;
	Menu menu;
	MenuItem menuItem;
	TextView noData;
	PopupWindow popupWindow;
	
	/**
	 * Replaced by each parseShopDetails call with the shops from the detail request; AsyncShopInfo
	 * reads only index 0.
	 */
	public static ArrayList<ShopDetails> shopList = new ArrayList<ShopDetails>();
	/**
	 * Set from the tapped row before AsyncShopInfo runs, used to build the detail URL and the
	 * extras for ShopsDetailActivity, and reset to "" in onDestroyView.
	 */
	public static String shopInfoBlock = "";
	public static String shopInfoStreet = "";
	public static String shopInfoLevel = "";
	public static String shopInfoUnit = "";
	public static String shopInfoPostalCode = "";
	public static String shopInfoTradeCode = "";
	
	public static String shopName = "";
	/**
	 * Written on the background thread by parseShopDetails from the logo request; null when the
	 * logo fetch throws.
	 */
	public static Bitmap shopIcon;
	public static int shopStatusCode;
	public static int promoStatusCode;
	
	/**
	 * Final list shown in the list view: named shops in sorted order followed by unnamed ones; the
	 * two lists below are the halves it is built from.
	 */
	public static ArrayList<ShopDetails> shopDetail;
	public static ArrayList<ShopDetails> shopDetailEmpty;
	public static ArrayList<ShopDetails> shopDetailSorted;
	
	String filter = "";	
	Bundle extras;
	
	/**
	 * Holds the most recently started search; each loadPointsThread call replaces it with a new
	 * task.
	 */
	static AsyncLocalSearch localSearchTask;
	/**
	 * One static dialog shared by showLoading and AsyncLocalSearch, so dismissLoading closes
	 * whichever dialog was assigned last.
	 */
	private static ProgressDialog progress;
	ListShopsBlockAdapter adapter;

	/**
	 * Index checked in the category dialog when no preference is stored; -1 leaves no item
	 * checked.
	 */
	public static int tempCategory = -1;	
	SharedPreferences settingsPref;
	
	public MyReceiver r;
	FirebaseAnalytics mFirebaseAnalytics;

	String[] categoryOption = {
        "All",
        "Beauty",	    
        "Business",	    
        "Cake Shop",	    
        "Dining",	    
        "Entertainment & Leisure",	    
        "Fashion & Accessories",	    
        "Finance",	    
        "Food Products",	    
        "Religion",
        "Groceries",
        "Health & Fitness",	    
        "Hobbies & Interests",	    
        "Home",
        "Pets",	    
        "Schools & Centres",	    
        "Shopping",	    
        "Travel & Tourism"	    
    };

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
		// fragment, and the filter button never appears.
		setHasOptionsMenu(true);

		// Preference file that stores "shop_category_preference", the index last chosen in the
		// category dialog.
		settingsPref = this.getActivity().getSharedPreferences("SORT_PREFERENCES", Context.MODE_PRIVATE);
		
		View rootView = inflater.inflate(R.layout.list_shops_block, container, false);
		noData = (TextView) rootView.findViewById(R.id.noTransact);

		TypeFaceUtil.overrideFont(SwipeFragmentTabsActivity.TabsAdapter.mContext, "SERIF", "fonts/Cabin-Bold.ttf");
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
	    Bundle bundle = new Bundle();
	    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
	    // filter is copied from SwipeFragmentTabsActivity.filter only further down, so on a fresh
	    // instance this screen name is logged with "".
	    bundle.putString("screenName", "Where2Shop-Nearby Shops - "+filter+" -List");
	    bundle.putString("environment",CommonData.site_environment);
	    bundle.putString("gtm_container_id_version",CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", bundle);
	    
	    listView = (ListView) rootView.findViewById(R.id.listView);
	    // Cleared so the empty-result check in AsyncLocalSearch.onPostExecute sees no adapter from
	    // an earlier load until retrieveShopDetail builds a new one.
	    adapter = null;
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The row item comes from the adapter, which retrieveShopDetail builds over
				// shopDetail, so it is a ShopDetails.
				ShopDetails sd = (ShopDetails) listView.getItemAtPosition(position);
				
				shopInfoBlock = sd.getBlkNum();
				shopInfoStreet = sd.getStreet();
				shopInfoLevel = sd.getLevel();
				shopInfoUnit = sd.getUnit();
				shopInfoPostalCode = sd.getPostalCode();
				shopInfoTradeCode = sd.getSubTradeCode();
		    	
				// AsyncShopInfo reads these static fields on its background thread, so they must
				// be set before execute.
				new AsyncShopInfo().execute("");
			}});  

	    if(SwipeFragmentTabsActivity.filter!=null)
		{
			filter = SwipeFragmentTabsActivity.filter;
		}

		TextView tvBlock = (TextView) rootView.findViewById(R.id.blockName);
		tvBlock.setVisibility(View.GONE);
		LinearLayout blockNameLayout = (LinearLayout) rootView.findViewById(R.id.blockNameLayout);
		blockNameLayout.setVisibility(View.GONE);

		// When no refresh is flagged, no search starts here and the list view keeps no adapter
		// until a broadcast or the category dialog calls loadPointsThread.
		if(SwipeFragmentTabsActivity.refreshDataList) {

			loadPointsThread();
		}

		// Replaced by a fresh Bundle in AsyncShopInfo.onPostExecute before it is used for the
		// detail screen.
		extras =this.getActivity().getIntent().getExtras();

		return rootView;
	}
	
	/**
	 * Rebuilds the filter button and starts a new background search. The icon is filter_x when a
	 * category is set and filter when it is blank. If SwipeFragmentTabsActivity.filter is null
	 * while menu is set, trim throws, the catch logs it, and no search starts.
	 */
	public void loadPointsThread()
	{
		try
		{

			// menu is assigned only in onPrepareOptionsMenu. Until then the sort button is left
			// for onPrepareOptionsMenu to build.
			if(menu != null) {
			menu.clear();
			if(!SwipeFragmentTabsActivity.filter.trim().equalsIgnoreCase("")) {
				
				menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
				menuItem.setIcon(R.drawable.filter_x);
				MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
				
			}
			else{
				
				menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
				menuItem.setIcon(R.drawable.filter);
				MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
				
			}
			}
			// Closes any open dialog first, because AsyncLocalSearch.onPreExecute overwrites the
			// shared progress field, and the old dialog could not be reached afterwards.
			dismissLoading();
			localSearchTask = new AsyncLocalSearch();
			localSearchTask.execute("");
		}
		catch (Exception e) 
		{
			LogUtils.error(this.getClass().getSimpleName(),"Exception : ", e);
			dismissLoading();
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; otherwise it returns false.
	 */
	public boolean checkInternetConnection() 
	{
		ConnectivityManager conMgr = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Runs on the AsyncLocalSearch background thread and sends one request per unique block, then
	 * merges the results. shopDetail is recreated at the start, so when a request or parse fails
	 * it stays an empty list, and the adapter is not rebuilt.
	 */
	private void retrieveShopDetail()
	{
		InputStream stream = null;
		
		try
		{
			shopDetail = new ArrayList<ShopDetails>();
			shopDetailEmpty = new ArrayList<ShopDetails>();
			shopDetailSorted = new ArrayList<ShopDetails>();
			
			POI poi = null;
			ShopDetails sd = null;
			
			String restURL = "";
			for(int x=0; x<MainActivityShopsAR.uniqueBlockArrayList.size(); x++)
			{
				// Block, street and postal code are URL-encoded as UTF-8; the trimmed category is
				// appended as it is.
				restURL = "https://services.shops.example/webapp/AA16Wheretoshop/AA16SGetComShopsByAddress?systemID=AA16&programID=RMS&block=" +
						URLEncoder.encode(MainActivityShopsAR.uniqueBlockArrayList.get(x).getBlkNum(), "UTF-8")
						+"&street=" +
						URLEncoder.encode(MainActivityShopsAR.uniqueBlockArrayList.get(x).getStreet(), "UTF-8")+"&postalCode="+
						URLEncoder.encode(MainActivityShopsAR.uniqueBlockArrayList.get(x).getPostalCode(), "UTF-8")+"&mainCat="
						+SwipeFragmentTabsActivity.filter.trim();
				
				// Closes the previous block's stream before the next one is opened; the last
				// stream is closed in finally.
				if(stream != null) stream.close();
				stream  = NewFunctionXML.loadXmlFromNetwork(restURL);
				XmlPullParser parser = NewFunctionXML.parse(stream);
				
				int event = parser.getEventType();
				// text is reset at START_TAG, so an element with no text reads "".
				String text = "";
				
				while (event != XmlPullParser.END_DOCUMENT) 
				{
					// getName is null for TEXT events; it is read only in the START_TAG and
					// END_TAG branches.
					String tag = parser.getName();
					switch (event) 
					{
						case XmlPullParser.START_TAG:
							text = "";
							if (tag.equalsIgnoreCase("SHOP"))
							{
								// A new pair is made at each SHOP start, so the fields that follow
								// fill the current shop.
								poi = new POI();
								sd = new ShopDetails();
							}
							break;
						case XmlPullParser.TEXT:
							// The full "&amp;" is replaced first so it becomes "&". Any leftover
							// "amp;" is then dropped, e.g. "A &amp; B" gives "A & B" and "A amp;
							// B" gives "A  B".
							text = parser.getText();
							text = text.replace("&amp;", "&");
							text = text.replace("amp;", "");
							break;
						case XmlPullParser.END_TAG:
							// Skips tags that end before the first SHOP start; this break leaves
							// only the switch, and parser.next still runs.
							if(poi == null || sd == null){
								break;
							}
							if(tag.equalsIgnoreCase("Level")) 
							{
								sd.setLevel(text);
							}
							else if(tag.equalsIgnoreCase("UnitNo")) 
							{
								sd.setUnit(text);
							}
							else if(tag.equalsIgnoreCase("Street")) 
							{
								// Street is stored on both objects; Address below updates only the
								// POI.
								poi.setPoiAddress(text);
								sd.setStreet(text);
							} 
							else if(tag.equalsIgnoreCase("Address")) 
							{
								poi.setPoiAddress(text);
							} 
							else if(tag.equalsIgnoreCase("ShopName")) 
							{
								poi.setPoiName(text);
								sd.setShopName(text);
							}
							else if(tag.equalsIgnoreCase("MainCategoryCode")) 
							{
								poi.setPoiType(text);
								sd.setMainCategoryCode(text);
							}
							else if(tag.equalsIgnoreCase("BlkNum")) 
							{
								sd.setBlkNum(text);						
							}
							else if(tag.equalsIgnoreCase("PostalCode")) 
							{
								sd.setPostalCode(text);	
							}
							else if(tag.equalsIgnoreCase("SubTradeCode")) 
							{
								sd.setSubTradeCode(text);	
							}
							else if(tag.equalsIgnoreCase("SHOP")) 
							{
								sd.setArShop(true);
								poi.setPoiNumber("-");
								// Shops without a name are kept apart and listed after the sorted ones
								if(sd.getShopName()!=null)
								{
									if(sd.getShopName().trim().equalsIgnoreCase("")){
										shopDetailEmpty.add(sd);
									}
									else{
										shopDetailSorted.add(sd);
									}
								}
								else{
									shopDetailEmpty.add(sd);
								}
							}
							break;
						default:
							break;
					}
					
					event = parser.next();
				}
			}
			
			// Sorts with String.compareTo, which is case-sensitive, so "Zoo" sorts before "apple"
			// because upper-case letters have lower code points. Every name here is non-null,
			// since null names went to shopDetailEmpty.
			Collections.sort(shopDetailSorted, new Comparator<ShopDetails>(){ 

				@Override
				public int compare(ShopDetails o1, ShopDetails o2) { 
					return o1.getShopName().compareTo(o2.getShopName()); 
				}});
			
			// Named shops come first, then unnamed ones: sorted [A, B] and empty [x] give [A, B,
			// x].
			shopDetail = new ArrayList<ShopDetails>();
			for(int x=0; x<shopDetailSorted.size(); x++){
				shopDetail.add(shopDetailSorted.get(x));
			}
			
			for(int y=0; y<shopDetailEmpty.size(); y++){
				shopDetail.add(shopDetailEmpty.get(y));
			}
			
			// Built on the background thread and attached to the list only in
			// AsyncLocalSearch.onPostExecute.
			adapter = new ListShopsBlockAdapter(SwipeFragmentTabsActivity.TabsAdapter.mContext, shopDetail);

		} 
		catch (IOException e) 
		{
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} 
		catch (XmlPullParserException e) 
		{
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} 
		catch(Exception ex)
		{
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", ex);
		}
		finally
		{
			if(stream!=null)
			{
				try 
				{
					stream.close();
				} 
				catch (IOException e)
				{
					// A failure to close is ignored; the call's result is discarded.
					e.getMessage();
				}
			}
		}
	}
	
	/**
	 * Runs on the AsyncShopInfo background thread and sends one request built from the static
	 * shopInfo fields. Each SHOP element is added to shopList when it ends. shopList is reassigned
	 * before anything else, so even on an exception a non-null list is returned, holding the shops
	 * parsed before the failure.
	 */
	private ArrayList<ShopDetails> parseShopDetails()
	{
		InputStream stream = null;
		InputStream shopLogoInputStream = null;
		
		try
		{
			shopList = new ArrayList<ShopDetails>();
			// Starts as a throwaway object, so tags before the first SHOP write into an object
			// that is never added to the list.
			ShopDetails sd = new ShopDetails();
			AmenitiesItem item = new AmenitiesItem();

			String restURL = getString(R.string.map_service_shop_block_info) + 
					URLEncoder.encode(shopInfoBlock, "UTF-8") +"&street=" +
					URLEncoder.encode(shopInfoStreet, "UTF-8") +"&level=" +
					URLEncoder.encode(shopInfoLevel, "UTF-8") +"&unit=" +
					URLEncoder.encode(shopInfoUnit, "UTF-8") +"&postalCode=" +
					URLEncoder.encode(shopInfoPostalCode, "UTF-8") +"&tradeCode=" +
					URLEncoder.encode(shopInfoTradeCode, "UTF-8");
			
			stream  = NewFunctionXML.loadXmlFromNetwork(restURL);
			XmlPullParser parser = NewFunctionXML.parse(stream);
			
			int event = parser.getEventType();
			String text = "";
			
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				String tag = parser.getName();
				
				switch (event) 
				{
					case XmlPullParser.START_TAG:
						text = "";
						if (tag.equalsIgnoreCase("SHOP")) {
							// Each SHOP start gets a new object, so the later fields fill the
							// current shop.
							sd = new ShopDetails();
						}
						
						break;
					case XmlPullParser.TEXT:
						// parser.getText() has already decoded XML entities once. Encoding and
						// then decoding twice also decodes entities that were left in the text,
						// e.g. "Tom &amp; Jerry" is encoded to "Tom &amp;amp; Jerry", becomes "Tom
						// &amp; Jerry" after the first fromHtml, and "Tom & Jerry" after the
						// second.
						text = Html.fromHtml(Html.fromHtml(TextUtils.htmlEncode(parser.getText())).toString()).toString() ;
						break;
						
					case XmlPullParser.END_TAG:
						
						if(tag.equalsIgnoreCase("ShopName")) 
						{
							sd.setShopName(text);
						} 
						else if(tag.equalsIgnoreCase("Address")) 
						{
							sd.setAddress(text);
						} 
						else if(tag.equalsIgnoreCase("BusinessDesc")) 
						{
							sd.setBusinessDesc(text);
						} 
						else if(tag.equalsIgnoreCase("OperatingHours")) 
						{
							sd.setOperatingHours(text);
						} 
						else if(tag.equalsIgnoreCase("TelNo")) 
						{
							sd.setTelNo(text);
						} 
						else if(tag.equalsIgnoreCase("Email")) 
						{
							sd.setEmail(text);
						} 
						else if(tag.equalsIgnoreCase("Website")) 
						{
							sd.setWebsite(text);
						} 
						else if(tag.equalsIgnoreCase("PromoDesc")) 
						{
							sd.setPromoDesc(text);
						} 
						else if(tag.equalsIgnoreCase("PromoStartDate")) 
						{
							sd.setPromoStart(text);
						} 
						else if(tag.equalsIgnoreCase("PromoEndDate")) 
						{
							sd.setPromoEnd(text);
						} 
						else if(tag.equalsIgnoreCase("ShopLogo")) 
						{
							// Fetches the logo while parsing, decodes it into the static shopIcon,
							// and records the HTTP status. Any exception, including a text that is
							// not a URL, sets shopIcon to null; BitmapFactory also returns null
							// for bytes it cannot decode.
							sd.setShopLogo(text);
							
							try
							{
								URL shopLogoUrl = new URL(text);
							    HttpGet request = new HttpGet(shopLogoUrl.toURI());
								
								HttpClient httpClient = new DefaultHttpClient();
								HttpResponse response = httpClient.execute(request);
								HttpEntity entity = response.getEntity();
								BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
								shopLogoInputStream = bufferedEntity.getContent();
								shopIcon = BitmapFactory.decodeStream(shopLogoInputStream);
								
								shopStatusCode = response.getStatusLine().getStatusCode();
								
							}
							catch(Exception ex)
							{
								ex.getMessage();
								shopIcon = null;
							}
						}
						else if(tag.equalsIgnoreCase("PromoPhoto")) 
						{
							// The promo photo is requested only to record its HTTP status in
							// promoStatusCode; the body is not read, and the client is shut down
							// afterwards.
							sd.setPromoPhoto(text);
							
							try
							{
								URL promoPhotoUrl = new URL(text);
							    HttpGet request = new HttpGet(promoPhotoUrl.toURI());
								
								HttpClient httpClient = new DefaultHttpClient();
								HttpResponse response = httpClient.execute(request);
								
								promoStatusCode = response.getStatusLine().getStatusCode();
								httpClient.getConnectionManager().shutdown();
								
							}
							catch(Exception ex)
							{
								ex.getMessage();
							}
						} 
						else if(tag.equalsIgnoreCase("ShopLogo")) 
						{
							URL shopLogoUrl = new URL(text);
						    HttpGet request = new HttpGet(shopLogoUrl.toURI());
							
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient.execute(request);
							HttpEntity entity = response.getEntity();
							BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
							shopLogoInputStream = bufferedEntity.getContent();
							shopIcon = BitmapFactory.decodeStream(shopLogoInputStream);
						}
						else if(tag.equalsIgnoreCase("SHOP")) 
						{
							// The shop is added only when its SHOP element closes, after all its
							// fields are set.
							shopList.add(sd);
						}
						break;
					default:
						break;
				}
				
				event = parser.next();
			}
		} 
		catch (IOException e) 
		{
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} 
		catch (XmlPullParserException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		catch(Exception ex)
		{
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", ex);
		}
		finally
		{
			if(stream != null)
			{
				try 
				{
					stream.close();
				} 
				catch (IOException e) 
				{
					e.getMessage();
				}
			}
			
			if(shopLogoInputStream != null)
			{
				try 
				{
					shopLogoInputStream.close();
				} 
				catch (IOException e) 
				{
					e.getMessage();
				}
			}
		}
		
		return shopList;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{
		// Kept so loadPointsThread can rebuild the button when the category changes; clear stops
		// items from piling up when this is called again.
		this.menu = menu;
		menu.clear();
		if(!SwipeFragmentTabsActivity.filter.trim().equalsIgnoreCase("")) {
			
			menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
			menuItem.setIcon(R.drawable.filter_x);
			MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
		}
		else{
			
			menuItem = menu.add(Menu.NONE, R.id.sortButton, Menu.NONE, "swap");
			menuItem.setIcon(R.drawable.filter);
			MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.sortButton) 
		{
			// The dialog opens only when categories are loaded, but the click is consumed either
			// way.
			if(MainActivityShopsAR.categoryOption != null && MainActivityShopsAR
			.categoryOption.length > 0) 
			{
				showSortOption();
			}

			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Fetches details for the tapped row and either opens the detail screen or shows an alert; it
	 * shares the static progress dialog through showLoading and dismissLoading.
	 */
	private class AsyncShopInfo extends AsyncTask<String, ArrayList<ShopDetails>, ArrayList<ShopDetails>>
	{
		@Override
		protected void onPreExecute() 
		{
			showLoading();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ShopDetails> doInBackground(String... params) 
		{
			shopList = parseShopDetails();
			return shopList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ShopDetails> result) 
		{
			super.onPostExecute(result);

			dismissLoading();

			// Exactly one shop opens the detail screen; zero shops, or more than one, show the "no
			// information" alert instead.
			if(result.size() == 1)
			{
				Intent intent = new Intent(SwipeFragmentTabsActivity.TabsAdapter.mContext, ShopsDetailActivity.class);

				// A fresh Bundle replaces the activity extras read in onCreateView and carries the
				// first shop's fields, the stored address fields, and the selected category.
				extras = new Bundle();

				extras.putString("shopName", shopList.get(0).getShopName());
				extras.putString("shopAddress", shopList.get(0).getAddress());
				extras.putString("shopBusinessDesc", shopList.get(0).getBusinessDesc());
				extras.putString("shopOperatingHours", shopList.get(0).getOperatingHours());
				extras.putString("shopTelNo", shopList.get(0).getTelNo());
				extras.putString("shopEmail", shopList.get(0).getEmail());
				extras.putString("shopWebsite", shopList.get(0).getWebsite());
				extras.putString("shopPromoDesc", shopList.get(0).getPromoDesc());
				extras.putString("shopPromoStart", shopList.get(0).getPromoStart());
				extras.putString("shopPromoEnd", shopList.get(0).getPromoEnd());
				extras.putString("block", shopInfoBlock);
				extras.putString("postal", shopInfoPostalCode);
				extras.putString("street", shopInfoStreet);
				extras.putString("filter", CategoryList.selectedCategory);
				extras.putString("shopsAR", "shopsAR");
				extras.putString("tradeCode", shopInfoTradeCode);
				extras.putString("unit", shopInfoUnit);
				extras.putString("level", shopInfoLevel);

				intent.putExtras(extras);
				startActivity(intent);
			}
			else
			{
				SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
				title.setSpan(new TypeFace(SwipeFragmentTabsActivity.TabsAdapter.mContext, "fonts/Cabin-Bold.ttf"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				SpannableString message = new SpannableString("There is no information for this shop.");
				message.setSpan(new TypeFace(getActivity(), "fonts/Cabin-Regular.ttf"), 0 , message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(SwipeFragmentTabsActivity.TabsAdapter.mContext,
						R.style.Theme_AppCompat_Light_Dialog);
				
				alert.setIcon(null)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.create().show();
			}
		}
	}
	
	/**
	 * Shows an indeterminate dialog that cannot be cancelled and stores it in the shared static
	 * field, replacing any earlier reference.
	 */
	public void showLoading() {

		SpannableString message = new SpannableString("Please wait while we load the information.");
		message.setSpan(new TypeFace(SwipeFragmentTabsActivity.TabsAdapter.mContext, "fonts/Cabin-Regular.ttf"), 0 , message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ContextThemeWrapper ctw = new ContextThemeWrapper( SwipeFragmentTabsActivity.TabsAdapter.mContext, R.style.Theme_AppCompat_Light_Dialog);
		progress = ProgressDialog.show(ctw, "", message, true, false);
	}

	/**
	 * Static so it can close the dialog from any instance; when no dialog was ever shown, it does
	 * nothing.
	 */
	public static void dismissLoading() {
		if (progress != null) {
			progress.dismiss();
		}
	}
	
	/**
	 * Single-choice category dialog whose checked item is the stored preference, or tempCategory
	 * when none is stored. Picking an item updates the shared filter state, saves the index, and
	 * reloads.
	 */
	public void showSortOption()
	{
		AlertDialog.Builder sortDialog = new AlertDialog.Builder(SwipeFragmentTabsActivity.TabsAdapter.mContext,
				R.style.Theme_AppCompat_Light_Dialog);

		SharedPreferences.Editor editor = settingsPref.edit();
		int selectedFilter = settingsPref.getInt("shop_category_preference", tempCategory);

		sortDialog.setSingleChoiceItems(MainActivityShopsAR.categoryOption, selectedFilter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label at the chosen index is mapped to its filter code through
						// MainActivityShopsAR.categoryMap.
						SwipeFragmentTabsActivity.filter = MainActivityShopsAR
								.categoryMap.get(MainActivityShopsAR.categoryOption[which]);
						SwipeFragmentTabsActivity.selectedFilter = which;
						MapBoxTabActivity.tempCategory = which;
						RecentTabActivity.tempCategory = which;

						// The map reloads when the choice differs from its starting filter.
						if(SwipeFragmentTabsActivity.initial_filter_map!= SwipeFragmentTabsActivity.selectedFilter){
							SwipeFragmentTabsActivity.refreshDataMap = true;
						}
						else{
							SwipeFragmentTabsActivity.refreshDataMap = false;
						}

						// When the choice differs from the list's starting filter, both list and
						// map reload. For example, starting at 0 and picking 3 sets both flags to
						// true.
						if(SwipeFragmentTabsActivity.initial_filter_list!= SwipeFragmentTabsActivity.selectedFilter){
							SwipeFragmentTabsActivity.refreshDataList = true;
							SwipeFragmentTabsActivity.refreshDataMap = true;
						}
						else{
							SwipeFragmentTabsActivity.refreshDataList = false;
						}

						editor.putInt("shop_category_preference", which);
						// apply writes the preference asynchronously, so the index is saved
						// without blocking the click.
						editor.apply();
						CategoryList.adapter.setSelectedIndex(which);
						CategoryList.adapter.notifyDataSetChanged();

						SwipeFragmentTabsActivity.sortPref = which;
						// Reloads on every choice, whatever the refresh flags say.
						loadPointsThread();
						SwipeFragmentTabsActivity.showPrompt = false;
						dialog.cancel();
					}
				});

		AlertDialog dialog = sortDialog.create();
		dialog.show();
		// Size is applied after show(), in pixels, by copying the window's current attributes and
		// overriding only width and height.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = 1000;
		layoutParams.height = 1200;
		dialog.getWindow().setAttributes(layoutParams);
		
	}
	
	@Override
	public void onDestroyView()
	{
		// Cleared so a later detail request does not reuse the selection made in this view.
		shopInfoBlock = "";
		shopInfoStreet = "";
		shopInfoLevel = "";
		shopInfoUnit = "";
		shopInfoPostalCode = "";
		shopInfoTradeCode = "";
		
		super.onDestroyView();
	}
	
	/**
	 * Reloads the list whenever a "TAG_REFRESH" local broadcast arrives while the fragment is
	 * between onResume and onPause.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadPointsThread();
		}

	}

	/**
	 * Loads the shop list off the main thread and shows its own loading dialog, the same as
	 * showLoading, in the shared progress field.
	 */
	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			retrieveShopDetail();
			return null;
		}

		@Override
		protected void onPreExecute() {
			SpannableString message = new SpannableString(
					"Please wait while we load the information.");
			message.setSpan(new TypeFace(SwipeFragmentTabsActivity.TabsAdapter.mContext,
							"fonts/Cabin-Regular.ttf"), 0, message.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ContextThemeWrapper ctw = new ContextThemeWrapper(
					SwipeFragmentTabsActivity.TabsAdapter.mContext,
					R.style.Theme_AppCompat_Light_Dialog);
			progress = ProgressDialog.show(ctw, "", message, true,
					false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The loading text is shown first; it is hidden when shops were found and replaced otherwise.
			noData.setText("Please wait while we load the information.");
			noData.setVisibility(View.VISIBLE);

			// shopDetail is non-null here because retrieveShopDetail assigns it before anything
			// that can fail.
			if (shopDetail.size() > 0) {
				noData.setVisibility(View.GONE);
				listView.setAdapter(adapter);
				dismissLoading();
			} else {
				noData.setText("There are no shops near you. Please try again later.");
				dismissLoading();
				// The adapter is null when retrieveShopDetail failed before building it; then, or
				// when it is empty, a toast repeats the message.
				if(adapter == null || adapter.getCount() <= 0){
					Toast.makeText(getActivity(),
							"There are no shops near you. Please try again later.",
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	@Override
	public void onResume() {
		
		super.onResume();
		// A new receiver is made on each resume and kept in r, so onPause can unregister that same
		// instance.
		r = new MyReceiver();
		LocalBroadcastManager
		.getInstance(this.getContext())
		.registerReceiver(
				r,
				new IntentFilter(
						"TAG_REFRESH"));
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with onResume, so only one receiver is registered at a time and
		// paused fragments do not reload.
		LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(r);
		super.onPause();
	}

}
