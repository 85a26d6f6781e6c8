/*
 * A tab that lists the shops found at the blocks in CategoryList.shopsCategoryArrayList for the
 * main category held in SwipeFragmentTabsActivity.filter. onCreateView starts AsyncLocalSearch,
 * which requests one XML document per block in the background, builds ShopDetails entries, and
 * puts named shops in name order ahead of unnamed ones; back on the UI thread it binds them to the
 * list or shows a no-data message. Tapping a row copies its address into the static shopInfo
 * fields and runs AsyncShopInfo. That task fetches the shop's details and opens
 * ShopsDetailActivity when exactly one shop comes back, and otherwise offers map directions. While
 * the fragment is resumed, a local "TAG_REFRESH" broadcast reruns the search, and both tasks share
 * one static progress dialog.
 */
package com.example.shops;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.mapservices.ShopsDetailActivity;
import com.example.mapservices.adapter.ListShopsBlockAdapter;
import com.example.mapservices.model.AmenitiesItem;
import com.example.mapservices.model.POI;
import com.example.mapservices.model.ShopDetails;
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

public class RecentTabActivity extends Fragment{

	/**
	 * Log tag for the static dismissLoading, which cannot call getClass().
	 */
	private static String TAG = "RecentTabActivity";
	ListView listView;
	/**
	 * shopDetail is the list handed to the adapter. shopDetailSorted and shopDetailEmpty are
	 * working lists of named and unnamed shops, and retrieveShopDetail rebuilds all three on every
	 * search. All three are static, so every instance of this fragment sees the same lists.
	 */
	public static ArrayList<ShopDetails> shopDetail, shopDetailEmpty, shopDetailSorted;
	Bundle extras;
	TextView noData;

	/**
	 * The shopInfo fields hold the address of the row tapped last. parseShopDetails builds its
	 * query from them, AsyncShopInfo passes them on as extras, and onDestroyView resets them to
	 * "".
	 */
	public static String shopInfoBlock = "";
	public static String shopInfoStreet = "";
	public static String shopInfoLevel = "";
	public static String shopInfoUnit = "";
	public static String shopInfoPostalCode = "";
	public static String shopInfoTradeCode = "";
	static AsyncLocalSearch localSearchTask;
	public static int tempCategory = -1;
	
	ListShopsBlockAdapter adapter;
	Menu menu;
	MenuItem menuItem;

	Thread loadLocationThread;
	SharedPreferences settingsPref;
	/**
	 * Filled by parseShopDetails; its size decides whether the detail screen opens or the
	 * directions dialog shows.
	 */
	public static ArrayList<ShopDetails> shopList = new ArrayList<ShopDetails>();
	/**
	 * shopIcon holds the bitmap downloaded for a ShopLogo tag, or null when that download fails.
	 * The two status codes keep the HTTP status of the last logo and promo photo requests.
	 */
	public static Bitmap shopIcon;
	public static int shopStatusCode, promoStatusCode;
	public static String shopName = "";

	String filter = "";

	public static boolean fromList = true;
	/**
	 * Static and shared by showLoading, AsyncLocalSearch and dismissLoading. Each show replaces
	 * the reference, so only the dialog shown last can be closed through it.
	 */
	private static ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		settingsPref = getActivity().getSharedPreferences("SORT_PREFERENCES",Context.MODE_PRIVATE);

		View rootView = inflater.inflate(R.layout.list_shops_block, container,false);
		noData = (TextView) rootView.findViewById(R.id.noTransact);
		// Fonts and dialogs here use the static SwipeFragmentTabsActivity.TabsAdapter.mContext, so
		// it must be set before this view is created.
		TypeFaceUtil.overrideFont(SwipeFragmentTabsActivity.TabsAdapter.mContext, "SERIF", "fonts/Cabin-Bold.ttf");
		listView = (ListView) rootView.findViewById(R.id.listView);
		// Stays null until retrieveShopDetail builds an adapter in the background;
		// AsyncLocalSearch.onPostExecute relies on that assignment.
		adapter = null;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// The item is the ShopDetails from the adapter's list. Its fields are copied into
				// statics before the task starts because parseShopDetails reads them on the
				// background thread.
				ShopDetails shopsDetail = (ShopDetails) listView.getItemAtPosition(position);
				shopInfoBlock = shopsDetail.getBlkNum();
				shopInfoStreet = shopsDetail.getStreet();
				shopInfoLevel = shopsDetail.getLevel();
				shopInfoUnit = shopsDetail.getUnit();
				shopInfoPostalCode = shopsDetail.getPostalCode();
				shopInfoTradeCode = shopsDetail.getSubTradeCode();

				// The string argument is not read by the task.
				new AsyncShopInfo().execute("");
			}
		});
		// Only this field is set from the shared filter; retrieveShopDetail reads
		// SwipeFragmentTabsActivity.filter directly.
		if (SwipeFragmentTabsActivity.filter != null){
			filter = SwipeFragmentTabsActivity.filter;			
		}
		
		TextView blockName = (TextView) rootView.findViewById(R.id.blockName);
		blockName.setVisibility(View.GONE);
		LinearLayout blockNameCat = (LinearLayout) rootView.findViewById(R.id.blockNameLayout);
		blockNameCat.setVisibility(View.GONE);
		// A new search runs every time the view is created, not only the first time.
		loadPointsThread();
		extras = getActivity().getIntent().getExtras();

		return rootView;
	}

	public MyReceiver r;

	/**
	 * Every broadcast it receives reruns the whole search through loadPointsThread.
	 */
	public class MyReceiver extends BroadcastReceiver {

		public MyReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			loadPointsThread();
		}

	}

	/**
	 * Closes any open dialog first, because the new task's onPreExecute shows another one and
	 * would otherwise replace the only reference to the old one. Any exception from creating or
	 * starting the task is logged after the dialog is closed.
	 */
	public void loadPointsThread() {

		try {
			dismissLoading();
			localSearchTask = new AsyncLocalSearch();
			localSearchTask.execute("");

		} catch (Exception e) {
			dismissLoading();
			LogUtils.error(getClass().getSimpleName(), "Recent Exception : ", e);
		}
	}

	/**
	 * Returns true only when there is an active network that reports itself both available and
	 * connected.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * retrieveShopDetail runs off the UI thread; the list and its views are touched only in
	 * onPostExecute.
	 */
	private class AsyncLocalSearch extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			retrieveShopDetail();
			return null;
		}

		@Override
		protected void onPreExecute() {
			SpannableString spannableString = new SpannableString(
					"Please wait while we load the information.");
			
			spannableString.setSpan(new TypeFace(SwipeFragmentTabsActivity.TabsAdapter.mContext,"fonts/Cabin-Regular.ttf"),0, spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ContextThemeWrapper ctw = new ContextThemeWrapper(SwipeFragmentTabsActivity.TabsAdapter.mContext,R.style.Theme_AppCompat_Light_Dialog);
			// The dialog is indeterminate and cannot be cancelled, so it stays until
			// dismissLoading runs.
			progress = ProgressDialog.show(ctw, "", spannableString,true, false);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is closed before the activity check, so it goes away even when the
			// fragment has been detached.
			RecentTabActivity.this.dismissLoading();
			// The user may have left the shops screen while the search ran.
			if (getActivity() == null) {
				return;
			}
			// If the search failed partway, shopDetail is still the empty list made at its start,
			// so this branch reports no shops.
			if (shopDetail.size() > 0) {
				noData.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
			} else {

				noData.setText("There are no shops near you. Please try again later.");
				noData.setVisibility(View.VISIBLE);
				// If no adapter was ever built, adapter is null and getCount throws. The catch
				// then hides the no-data text, sets the null adapter, which clears the list, and
				// still shows the toast.
				try {
					if (adapter.getCount() == 0) {
						Toast.makeText(getActivity(),	"There are no shops near you. Please try again later.",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
					noData.setVisibility(View.GONE);
					listView.setAdapter(adapter);
					Toast.makeText(getActivity(),"There are no shops near you. Please try again later.",Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Sends one request per block, with the block, street and postal code URL-encoded and the
	 * trimmed filter appended as given, and merges the shops from all replies. With two blocks,
	 * two documents are parsed in turn into the same lists. Any exception stops the remaining
	 * requests before the sort, so shopDetail stays the empty list and adapter keeps its earlier
	 * value. An empty block list sends no requests and leaves an empty adapter.
	 */
	private void retrieveShopDetail() {
		InputStream is = null;

		try {
			shopDetail = new ArrayList<ShopDetails>();
			shopDetailEmpty = new ArrayList<ShopDetails>();
			shopDetailSorted = new ArrayList<ShopDetails>();

			ShopDetails shopsDetail = null;
			POI poi = null;

			String tagName = "", tagValue = "";
			for (int x = 0; x < CategoryList.shopsCategoryArrayList.size(); x++) {
				String address = "https://services2.shopsapp.example/webapp/AA16Wheretoshop/AA16SGetComShopsByAddress?systemID=AA16&programID=RMS&block="
						+ URLEncoder.encode(CategoryList.shopsCategoryArrayList.get(x).getBlkNum(), "UTF-8")
						+ "&street="
						+ URLEncoder.encode(CategoryList.shopsCategoryArrayList.get(x).getStreet(), "UTF-8")
						+ "&postalCode="
						+ URLEncoder.encode(CategoryList.shopsCategoryArrayList.get(x).getPostalCode(), "UTF-8")
						+ "&mainCat="
						+ SwipeFragmentTabsActivity.filter.trim();

				is = NewFunctionXML.loadXmlFromNetwork(address);
				XmlPullParser parser = NewFunctionXML.parse(is);
				int eventType = parser.getEventType();
				// tagValue always holds the text of the last TEXT event; each field is assigned
				// when its end tag arrives.
				tagValue = "";
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// getName returns null for TEXT events, but the name is only compared on tag
					// events.
					tagName = parser.getName();
					switch (eventType) {
					case XmlPullParser.END_TAG:

						// Both stay null until the first SHOP start tag, so end tags before it are
						// ignored. The two objects carry over from one document to the next.
						if (poi != null && shopsDetail != null) {
							if (tagName.equalsIgnoreCase("Level")) {
								shopsDetail.setLevel(tagValue);
							} else if (tagName.equalsIgnoreCase("UnitNo")) {
								shopsDetail.setUnit(tagValue);
							} else if (tagName.equalsIgnoreCase("Street")) {
								// Street and Address both set the POI address, and whichever end
								// tag comes later wins; only Street also fills the shop's street.
								poi.setPoiAddress(tagValue);
								shopsDetail.setStreet(tagValue);
							} else if (tagName.equalsIgnoreCase("Address")) {
								poi.setPoiAddress(tagValue);
							} else if (tagName.equalsIgnoreCase("ShopName")) {
								poi.setPoiName(tagValue);
								shopsDetail.setShopName(tagValue);
							} else if (tagName.equalsIgnoreCase("MainCategoryCode")){
								poi.setPoiType(tagValue);
								shopsDetail.setMainCategoryCode(tagValue);
							} else if (tagName.equalsIgnoreCase("BlkNum")) {
								shopsDetail.setBlkNum(tagValue);
							} else if (tagName.equalsIgnoreCase("PostalCode")) {
								shopsDetail.setPostalCode(tagValue);
							} else if (tagName.equalsIgnoreCase("SubTradeCode")){
								shopsDetail.setSubTradeCode(tagValue);
							} else if (tagName.equalsIgnoreCase("SHOP")) {
								// The SHOP end tag means the entry is complete, so it is filed
								// here and nowhere else.
								shopsDetail.setArShop(true);
								poi.setPoiNumber("-");
								
								// shops without a name are listed after the named ones
								if (shopsDetail.getShopName() != null){
																
									// A name made only of spaces counts as blank.
									if (shopsDetail.getShopName().trim().equalsIgnoreCase("")){
										shopDetailEmpty.add(shopsDetail);
									} else{
										shopDetailSorted.add(shopsDetail);
									}
									
								}
								else{
									shopDetailEmpty.add(shopsDetail);
								}
							}
						}
						break;
					case XmlPullParser.START_TAG:
						// Clearing at every start tag means an empty element such as <UnitNo/>
						// yields "" rather than the previous element's text.
						tagValue = "";
						if (tagName.equalsIgnoreCase("SHOP")) {
							poi = new POI();
							shopsDetail = new ShopDetails();
						}
						break;
					case XmlPullParser.TEXT:
						tagValue = parser.getText();
						// The parser has already turned "&amp;" into "&", so these two replaces
						// undo a second level of escaping. For example "Tom &amp;amp; Co" reaches
						// here as "Tom &amp; Co" and leaves as "Tom & Co". Any other "amp;" left
						// in the text is also removed.
						tagValue = tagValue.replace("&amp;", "&");
						tagValue = tagValue.replace("amp;", "");
						break;

					default:
						break;
					}
					eventType = parser.next();
				}
			}
			// Only named shops are sorted, so getShopName is never null here. String.compareTo is
			// case-sensitive, so "Zoo" comes before "apple". The sort is stable, so equal names
			// keep the order in which they were read.
			Collections.sort(shopDetailSorted, new Comparator<ShopDetails>() {
			    @Override
			    public int compare(ShopDetails first, ShopDetails second)
			    {
			        return  first.getShopName().compareTo(second.getShopName());
			    }
			});
			
			// Rebuilt as named shops in sorted order followed by unnamed shops in the order they
			// were read.
			shopDetail = new ArrayList<ShopDetails>();
			
			for (int x = 0; x < shopDetailSorted.size(); x++) {
				shopDetail.add(shopDetailSorted.get(x));
			}
			for (int x = 0; x < shopDetailEmpty.size(); x++) {
				shopDetail.add(shopDetailEmpty.get(x));
			}			
			// The adapter is created on the background thread but is attached to the ListView only
			// in onPostExecute.
			adapter = new ListShopsBlockAdapter(SwipeFragmentTabsActivity.TabsAdapter.mContext,shopDetail);
			adapter.notifyDataSetChanged();
		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "RECENT Exception : ",e);
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "RECENT Exception : ",e);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "RECENT Exception : ", e);
		} finally {
			// Only the stream from the last request is still referenced here.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}

		}
	}

	/**
	 * showLoading runs before the request and dismissLoading after it; parseShopDetails returns
	 * the same object it stores in the static shopList.
	 */
	private class AsyncShopInfo extends
			AsyncTask<String, ArrayList<ShopDetails>, ArrayList<ShopDetails>> {

		@Override
		protected void onPreExecute() {

			showLoading();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ShopDetails> doInBackground(String... params) {

			shopList = parseShopDetails();
			return shopList;
		}

		@Override
		protected void onPostExecute(ArrayList<ShopDetails> shopList) {
			super.onPostExecute(shopList);
			dismissLoading();

			// A count of zero, or of two or more SHOP elements, shows the directions dialog
			// instead of the detail screen.
			if (shopList.size() == 1) {
				Intent intent = new Intent(SwipeFragmentTabsActivity.TabsAdapter.mContext,ShopsDetailActivity.class);
				
				fromList = true;
				
				extras = new Bundle();
				// Detail fields come from the static shopList, which is the same list as the
				// parameter.
				extras.putString("shopName", RecentTabActivity.shopList.get(0).getShopName());
				extras.putString("shopAddress", RecentTabActivity.shopList.get(0).getAddress());
				extras.putString("shopBusinessDesc", RecentTabActivity.shopList.get(0).getBusinessDesc());
				extras.putString("shopOperatingHours", RecentTabActivity.shopList.get(0).getOperatingHours());
				extras.putString("shopTelNo", RecentTabActivity.shopList.get(0).getTelNo());
				extras.putString("shopEmail", RecentTabActivity.shopList.get(0).getEmail());
				extras.putString("shopWebsite", RecentTabActivity.shopList.get(0).getWebsite());
				extras.putString("shopPromoDesc", RecentTabActivity.shopList.get(0).getPromoDesc());
				extras.putString("shopPromoStart", RecentTabActivity.shopList.get(0).getPromoStart());
				extras.putString("shopPromoEnd", RecentTabActivity.shopList.get(0).getPromoEnd());

				// Address fields come from the tapped row, not from the detail reply.
				extras.putString("block", shopInfoBlock);
				extras.putString("postal", shopInfoPostalCode);
				extras.putString("street", shopInfoStreet);
				// The category extra comes from CategoryList.selectedCategory, not from the filter
				// field.
				extras.putString("filter", CategoryList.selectedCategory);
				extras.putString("shopsAR", "shopsAR");
				extras.putString("tradeCode", shopInfoTradeCode);
				extras.putString("unit", shopInfoUnit);
				extras.putString("level", shopInfoLevel);
				intent.putExtras(extras);
				startActivity(intent);				
			} else {
				SpannableString title = null;
				SpannableString message = null;

				title = new SpannableString(getResources().getString(R.string.app_name));

				// The span is applied only when the app name is not empty.
				if (title.length() != 0) {
					title.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Bold.ttf"), 0, title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				message = new SpannableString(
						"There is no information on this shop. Will you like to be directed to Google Maps for directions to this shop?");
				message.setSpan(new TypeFace(getActivity(),"fonts/Cabin-Regular.ttf"), 0,	message.length(),						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),R.style.Theme_AppCompat_Light_Dialog);
				AlertDialog.Builder adb = new AlertDialog.Builder(ctw);
				adb.setIcon(null);
				adb.setTitle(title);
				adb.setMessage(message);
				// A null listener makes Cancel only close the dialog.
				adb.setNegativeButton("Cancel", null);

				adb.setPositiveButton("OK",
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// The destination joins the tapped row's block and street with a
								// space; for example, block "123" and street "Main Road" give
								// daddr=123 Main Road.
								String geoLocationText = "http://maps.google.com/maps?daddr="
										+ shopInfoBlock
										+ " "
										+ shopInfoStreet;

								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW,
										Uri.parse(geoLocationText));

								startActivity(intent);
							}
						});
				adb.create().show();
			}
		}
	}

	/**
	 * Builds the query by appending the row's encoded block, street, level, unit, postal code and
	 * trade code to the base string resource. Each SHOP element becomes one ShopDetails. Logo and
	 * promo-photo requests run synchronously inside the parse loop, so each one delays the rest of
	 * the parse. On any failure the shops parsed so far are returned, which can be an empty list.
	 */
	private ArrayList<ShopDetails> parseShopDetails() {
		shopList = new ArrayList<ShopDetails>();

		InputStream is = null;
		InputStream logoStream = null;
		URL url = null;

		try {
			// Used only for end tags that come before the first SHOP start tag; each SHOP start
			// tag replaces it.
			ShopDetails shopsDetail = new ShopDetails();
			new AmenitiesItem();

			String data = "";

			String tagName = "", tagValue = "";

			String shopInfo = getString(R.string.map_service_shop_block_info) + URLEncoder.encode(shopInfoBlock, "UTF-8")
					+ "&street=" + URLEncoder.encode(shopInfoStreet, "UTF-8")
					+ "&level=" + URLEncoder.encode(shopInfoLevel, "UTF-8") + "&unit="
					+ URLEncoder.encode(shopInfoUnit, "UTF-8") + "&postalCode="
					+ URLEncoder.encode(shopInfoPostalCode, "UTF-8") + "&tradeCode="
					+ URLEncoder.encode(shopInfoTradeCode, "UTF-8");

			is = NewFunctionXML.loadXmlFromNetwork(shopInfo);
			XmlPullParser parser = NewFunctionXML.parse(is);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tagName = parser.getName();

				switch (eventType) {
				case XmlPullParser.TEXT:
					data = parser.getText();
					// decode HTML entities in the text content
					data = Html.fromHtml(
							Html.fromHtml(TextUtils.htmlEncode(data))
									.toString()).toString();
					break;
				case XmlPullParser.END_TAG:

					if (tagName.equalsIgnoreCase("ShopName")) {
						shopsDetail.setShopName(data);
					} else if (tagName.equalsIgnoreCase("Address")) {
						shopsDetail.setAddress(data);
					} else if (tagName.equalsIgnoreCase("BusinessDesc")) {
						shopsDetail.setBusinessDesc(data);
					} else if (tagName.equalsIgnoreCase("OperatingHours")) {
						shopsDetail.setOperatingHours(data);
					} else if (tagName.equalsIgnoreCase("TelNo")) {
						shopsDetail.setTelNo(data);
					} else if (tagName.equalsIgnoreCase("Email")) {
						shopsDetail.setEmail(data);
					} else if (tagName.equalsIgnoreCase("Website")) {
						shopsDetail.setWebsite(data);
					} else if (tagName.equalsIgnoreCase("PromoDesc")) {
						shopsDetail.setPromoDesc(data);
					} else if (tagName.equalsIgnoreCase("PromoStartDate")) {
						shopsDetail.setPromoStart(data);
					} else if (tagName.equalsIgnoreCase("PromoEndDate")) {
						shopsDetail.setPromoEnd(data);
					} else if (tagName.equalsIgnoreCase("ShopLogo")) {
						shopsDetail.setShopLogo(data);

						// A new client is made for each logo. The whole body is buffered before it
						// is decoded, and decodeStream returns null when the body is not an image.
						// On any exception shopIcon becomes null and shopStatusCode keeps its
						// previous value.
						try {
							url = new URL(data);
							HttpGet httpRequest = new HttpGet(url.toURI());

							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse response = httpClient.execute(httpRequest);
							HttpEntity entity = response.getEntity();
							BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
							logoStream = bufferedEntity.getContent();
							shopIcon = BitmapFactory.decodeStream(logoStream);

							shopStatusCode = response.getStatusLine().getStatusCode();

						} catch (Exception e) {
							e.getMessage();
							shopIcon = null;
						}

					} else if (tagName.equalsIgnoreCase("PromoPhoto")) {
						shopsDetail.setPromoPhoto(data);

						// Only the status code is recorded; the body is never read, and the client
						// is shut down to release its connection.
						HttpClient client = null;
						try {
							url = new URL(data);
							HttpGet request = new HttpGet(url.toURI());
							client = new DefaultHttpClient();
							HttpResponse response = client.execute(request);
							promoStatusCode = response.getStatusLine().getStatusCode();

						} catch (Exception e) {
							e.getMessage();
						} finally {
							if (client != null) {
								client.getConnectionManager().shutdown();
							}
						}
					} else if (tagName.equalsIgnoreCase("ShopLogo")) {

						url = new URL(data);
						HttpGet httpRequest = new HttpGet(url.toURI());
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse response = httpClient.execute(httpRequest);
						HttpEntity entity = response.getEntity();
						BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
						logoStream = bufferedEntity.getContent();
						shopIcon = BitmapFactory.decodeStream(logoStream);

					} else if (tagName.equalsIgnoreCase("SHOP")) {
						// The shop is added only when its SHOP element closes.
						shopList.add(shopsDetail);

					}
					break;

				case XmlPullParser.START_TAG:
					// Cleared so that an element with no text does not take the previous element's
					// text.
					data = "";
					if (tagName.equalsIgnoreCase("SHOP")) {
						shopsDetail = new ShopDetails();
					}
					break;
				default:
					break;
				}

				eventType = parser.next();
			}
		} catch (IOException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : ", e);
		} finally {

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}
			if (logoStream != null) {
				try {
					logoStream.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}
		}

		return shopList;
	}

	/**
	 * Uses the same text, font and theme as AsyncLocalSearch.onPreExecute and replaces the shared
	 * progress reference.
	 */
	public void showLoading() {

		SpannableString spannableString = new SpannableString("Please wait while we load the information.");
		spannableString.setSpan(new TypeFace(SwipeFragmentTabsActivity.TabsAdapter.mContext,"fonts/Cabin-Regular.ttf"), 0, spannableString.length(),								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ContextThemeWrapper ctw = new ContextThemeWrapper(SwipeFragmentTabsActivity.TabsAdapter.mContext,R.style.Theme_AppCompat_Light_Dialog);

		progress = ProgressDialog.show(ctw, "", spannableString, true, false);

	}

	/**
	 * Static, so either task can call it. Exceptions from dismiss, such as when the dialog's
	 * window is already gone, are logged and not thrown.
	 */
	public static void dismissLoading(){
		try {
			if (progress != null) {
				progress.dismiss();
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "Exception : ", e);
		}
	}

	@Override
	public void onDestroyView() {
		// Resetting the statics means a later instance does not start with the previous tap's
		// address.
		shopInfoBlock = "";
		shopInfoStreet = "";
		shopInfoLevel = "";
		shopInfoUnit = "";
		shopInfoPostalCode = "";
		shopInfoTradeCode = "";
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only when categoryOption has entries, and it is paired with
		// the unregister in onPause.
		if (MainActivityShops.categoryOption != null && MainActivityShops.categoryOption.length > 0) {
			r = new MyReceiver();
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(r, new IntentFilter("TAG_REFRESH"));
		}
	}

	@Override
	public void onPause() {
		// r is null when nothing was registered, so only a registered receiver is removed, and
		// clearing it prevents a second unregister.
		if (r != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(r);
			r = null;
		}
		super.onPause();
	}
}
