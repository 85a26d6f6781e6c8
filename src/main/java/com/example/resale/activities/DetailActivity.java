/*
 * Shows the property transactions for one block and flat type, downloaded as XML from a network
 * service, and lets the user re-sort them by price or date. onCreate reads the block name, flat
 * type, postal code and date range from the launching intent. It then starts a background thread
 * that downloads and parses the records into detailList, and the main-thread handler sorts them
 * latest first and binds them to the list view. The static SwipeFragmentTabs.displayLayer selects
 * resale or rental mode, which changes the labels, the service queried, the sort captions and the
 * menu. The chosen sort option is kept in private shared preferences.
 */
package com.example.resale.activities;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.MenuItemCompat;

import com.example.mobile_concierge.dialogs.CenterAlignedDialog;
import com.example.resale.adapter.DetailListAdapter;
import com.example.resale.model.DetailItem;
import com.example.util.LogUtils;
import com.example.util.NewFunctionXML;
import com.example.util.TypeFaceUtil;

import hdb.android.R;
import hdb.android.TypeFace;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity that shows all the transaction details for the resale activity
 * feature.
 */
public class DetailActivity extends AppCompatActivity {
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the loader thread run on the main thread and may touch views.
	 */
	private final Handler handler = new Handler();
	private Context ctx;
	DetailListAdapter adapter;
	ImageButton sortButton;
	Bundle extras;
	/**
	 * Starts empty in onCreate and is replaced as a whole by a parse method on the loader thread;
	 * the sort dialog and updateDetailList then sort it in place.
	 */
	private ArrayList<DetailItem> detailList;
	SharedPreferences settingsPref;

	public static Location currentLocation;
	public static Location userSelectedLocation;
	double latitude = 0;
	double longitude;
	TextView leasedComm;
	String leasedDate;

	ArrayList<Date> dateReg = new ArrayList<>();

	ListView listView;
	Thread loadLocationThread;
	boolean asc = false;

	/**
	 * Parses text such as "Mar 2015" into the first day of that month; Locale.US keeps month
	 * abbreviations in English whatever the device locale is. One instance is shared, so all
	 * parsing goes through the synchronized format1 and format2.
	 */
	final SimpleDateFormat registrationDateFormat = new SimpleDateFormat("MMM yyyy", Locale.US);

	/**
	 * The option indexes carry meaning: 0 and 1 sort by price, 2 and 3 by date, and showSortOption
	 * and the saved preference both rely on this order.
	 */
	String[] sortChoices = { "Price (Lowest to Highest)", "Price (Highest to Lowest)", "Registration Date (Earliest to Latest)",
			"Registration Date (Latest to Earliest)" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_list);
		TypeFaceUtil.overrideFont(this, "SERIF", "fonts/Cabin-Regular.ttf");

		listView = (ListView) findViewById(R.id.listView);
		TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText("Transaction Details");
		titleView.setTextColor(getResources().getColor(R.color.white_color));
		// The in-layout title stays hidden; the same text is shown in the action bar below, with a
		// bold typeface span covering the whole string.
		titleView.setVisibility(View.GONE);

		// In rental mode the price and date columns hold monthly rent and commencement month, so
		// the labels and sort captions are renamed while the four indexes keep their meaning.
		if (SwipeFragmentTabs.displayLayer.equalsIgnoreCase("marketList")) {
			TextView resalePriceLabel = (TextView) findViewById(R.id.resalePrice_label);
			resalePriceLabel.setText("Monthly Rent");
			TextView regDateLabel = (TextView) findViewById(R.id.regDate_label);
			regDateLabel.setText("Commencement Month");
			sortChoices = new String[] { "Price (Lowest to Highest)", "Price (Highest to Lowest)", "Commencement Month (Earliest to Latest)",
					"Commencement Month (Latest to Earliest)" };
		}

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
		SpannableString s = new SpannableString("Transaction Details");
		s.setSpan(new TypeFace(getApplicationContext(), "fonts/Cabin-Bold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getSupportActionBar().setTitle(s);

		sortButton = (ImageButton) findViewById(R.id.sortButton);
		extras = getIntent().getExtras();

		// Creating preference to save user's choice.
		settingsPref = getSharedPreferences("SORT_PREFERENCES", Context.MODE_PRIVATE);
		// Each launch resets the saved choice to 3, latest date first, which matches the order
		// updateDetailList gives the freshly loaded list, so the dialog opens with the option that
		// is actually in effect.
		SharedPreferences.Editor editor = settingsPref.edit();
		editor.putInt("sort_preference", 3);
		editor.commit();

		// An exception anywhere in this block is logged, and the steps after it, including
		// attaching the sort button listener, are skipped.
		try {
			detailList = new ArrayList<>();
			if (extras != null) {
				TextView blockNameLabel = (TextView) findViewById(R.id.blockName);
				blockNameLabel.setText(extras.getString("name").trim());

				ImageView flatTypeIcon = (ImageView) findViewById(R.id.rightArrow);

				// Flat type codes "01" to "08" pick the icon, e.g. "03" shows room3; any other
				// code leaves the layout's default image in place.
				if (extras.getString("flatType").equalsIgnoreCase("01")) {
					flatTypeIcon.setImageResource(R.drawable.room1);
				} else if (extras.getString("flatType").equalsIgnoreCase("02")) {
					flatTypeIcon.setImageResource(R.drawable.room2);
				} else if (extras.getString("flatType").equalsIgnoreCase("03")) {
					flatTypeIcon.setImageResource(R.drawable.room3);
				} else if (extras.getString("flatType").equalsIgnoreCase("04")) {
					flatTypeIcon.setImageResource(R.drawable.room4);
				} else if (extras.getString("flatType").equalsIgnoreCase("05")) {
					flatTypeIcon.setImageResource(R.drawable.room5);
				} else if (extras.getString("flatType").equalsIgnoreCase("06")) {
					flatTypeIcon.setImageResource(R.drawable.room_executive);
				} else if (extras.getString("flatType").equalsIgnoreCase("07")) {
					flatTypeIcon.setImageResource(R.drawable.room_hudc);
				} else if (extras.getString("flatType").equalsIgnoreCase("08")) {
					flatTypeIcon.setImageResource(R.drawable.room_multi);
				}
				longitude = extras.getDouble("lng");
				latitude = extras.getDouble("lat");

				// Loading runs off the main thread because parseResaleDetail and parseMarketDetail
				// read from the network.
				loadPointsThread();
			}
			sortButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSortOption();
				}
			});
		} catch (Exception e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}

	}

	/**
	 * Builds a single-choice dialog with the saved option checked. Picking an option sorts
	 * detailList in place, stores the index, binds a new adapter to the list view and closes the
	 * dialog.
	 */
	public void showSortOption() {

		AlertDialog.Builder alt_bld = null;
		ContextThemeWrapper dialogThemeContext = new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog);
		alt_bld = new AlertDialog.Builder(dialogThemeContext);

		int sortPref = settingsPref.getInt("sort_preference", 3);

		alt_bld.setSingleChoiceItems(sortChoices, sortPref, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Collections.sort(detailList, new Comparator<DetailItem>() {
						public int compare(DetailItem o1, DetailItem o2) {
							// Commas are stripped before parsing, so "450,000" compares as
							// 450000.0.
							return Double.compare(Double.parseDouble(o1.getReslPrice().replace(",", "")), Double.parseDouble(o2.getReslPrice().replace(",", "")));
						}
					});
				} else if (item == 1) {
					Collections.sort(detailList, new Comparator<DetailItem>() {
						public int compare(DetailItem o1, DetailItem o2) {
							return Double.compare(Double.parseDouble(o1.getReslPrice().replace(",", "")), Double.parseDouble(o2.getReslPrice().replace(",", "")));
						}
					});
					// Descending order comes from reversing the ascending sort, so items with
					// equal prices end up in the reverse of their ascending order.
					Collections.reverse(detailList);
				} else if (item == 2) {
					Collections.sort(detailList, new Comparator<DetailItem>() {
						public int compare(DetailItem o1, DetailItem o2) {
							// In rental mode the commencement month is stored in the registration
							// date field, so this comparator serves both modes.
							Date d1 = null, d2 = null;
							try {
								d1 = format1(o1);
								d2 = format2(o2);
							} catch (Exception e) {
								LogUtils.error("DetailActivity", "Exception: ", e);
							}
							if (d1 != null && d2 != null) {
								return d1.compareTo(d2);

							} else {
								// Dates that fail to parse sort before parsed ones.
								return (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
							}

						}
					});
				} else if (item == 3) {
					Collections.sort(detailList, new Comparator<DetailItem>() {
						public int compare(DetailItem o1, DetailItem o2) {
							Date d1 = null, d2 = null;

							try {
								d1 = format1(o1);
								d2 = format2(o2);
							} catch (Exception e) {
								LogUtils.error("DetailActivity", "Exception: ", e);
							}

							if (d1 != null && d2 != null) {
								return d1.compareTo(d2);

							} else {
								// Dates that fail to parse sort before parsed ones.
								return (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
							}

						}
					});
					// After the reverse, items whose date failed to parse come last.
					Collections.reverse(detailList);
				}
				// Saving user's choice;
				SharedPreferences.Editor editor = settingsPref.edit();
				// commit writes synchronously on the main thread, so the choice is stored before
				// the dialog closes.
				editor.putInt("sort_preference", item);
				editor.commit();

				adapter = new DetailListAdapter(getApplicationContext(), detailList);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				dialog.cancel();
			}
		});

		AlertDialog alert = alt_bld.create();
		alert.show();

	}

	/**
	 * Synchronized because the SimpleDateFormat in registrationDateFormat is shared and holds state while it parses.
	 * Returns null when the text does not match "MMM yyyy", so callers must handle a null date.
	 */
	public synchronized Date format1(DetailItem o1) {
		Date d1 = null;
		try {
			d1 = registrationDateFormat.parse(o1.getDteRegistration());
		} catch (ParseException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		return d1;
	}

	/**
	 * Works like format1, with the same formatter and the same lock on the activity; the
	 * comparators call format1 for the left item and format2 for the right one.
	 */
	public synchronized Date format2(DetailItem o2) {
		Date d2 = null;
		try {
			d2 = registrationDateFormat.parse(o2.getDteRegistration());
		} catch (ParseException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
		return d2;
	}

	/**
	 * Posted to the main-thread handler once the loader thread finishes; an empty list, such as
	 * after a failed download, leaves the list view untouched.
	 */
	private Runnable updateDetailList = new Runnable() {
		@Override
		public void run() {
			if (detailList != null && detailList.size() != 0) {
				leasedComm = (TextView) findViewById(R.id.leased);
				// The lease commencement text comes from whichever item was parsed first, since it
				// is read before the list is sorted.
				leasedComm.setText("Lease commenced in " + detailList.get(0).getDteLeaseComm());

				Collections.sort(detailList, new Comparator<DetailItem>() {
					public int compare(DetailItem o1, DetailItem o2) {
						Date d1 = null, d2 = null;

						try {
							d1 = format1(o1);
							d2 = format2(o2);
						} catch (Exception e) {
							LogUtils.error("DetailActivity", "Exception: ", e);
						}

						// Dates that fail to parse sort before parsed ones, so after the
						// reverse below they come last.
						if (d1 == null || d2 == null) {
							return (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
						}
						return d1.compareTo(d2);

					}
				});
				// An ascending sort followed by a reverse gives latest first, the same order as
				// sort option 3 saved in onCreate.
				Collections.reverse(detailList);
				if (SwipeFragmentTabs.displayLayer.equalsIgnoreCase("marketList")) {
					// Rental records carry an empty lease commencement field, so the line is
					// hidden in that mode.
					leasedComm.setVisibility(View.GONE);
				}

				adapter = new DetailListAdapter(getApplicationContext(), detailList);
				listView.setAdapter(adapter);
			}
		}
	};

	/*******************************
	 * Load all transaction from XML
	 * 
	 ******************************/

	public void loadPointsThread() {
		// Runs the network load and then hands display to the main thread; the post happens even
		// when parsing failed, because both parse methods log and swallow their exceptions.
		loadLocationThread = new Thread() {
			public void run() {
				retrieveDetails();
				handler.post(updateDetailList);
			}
		};
		loadLocationThread.start();
	}

	/**
	 * Builds the query by appending the postal, flatType, dateFrom and dateTo extras to the base
	 * address string, then walks the XML events. Each Dataset start tag begins a new item, each
	 * field end tag stores the most recent text event through the matching setter, and the Dataset
	 * end tag appends the item. detailList is replaced only after the whole stream is read; on any
	 * exception the earlier list stays and the error is logged.
	 */
	public void parseResaleDetail() {
		InputStream xmlIS = null;
		try {

			DetailItem p = new DetailItem();
			xmlIS = NewFunctionXML.loadXmlFromNetwork(getString(R.string.resale_transaction_detail) + "postal=" + extras.getString("postal")
					+ "&flatType=" + extras.getString("flatType") + "&fromDate=" + extras.getString("dateFrom") + "&toDate="
					+ extras.getString("dateTo"));
			// parse xml stream
			XmlPullParser xml = NewFunctionXML.parse(xmlIS);
			String text = "";
			ArrayList<DetailItem> list = new ArrayList<>();
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xml.getName();
				switch (eventType) {

				// process the start tag (<XXX>)
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("Dataset")) {
						// create a new transaction item
						p = new DetailItem();
					}
					break;
				case XmlPullParser.END_TAG:
					if (tagName.equalsIgnoreCase("flattype")) {
						p.setFlatType(text);
					} else if (tagName.equalsIgnoreCase("dteregistration")) {
						p.setDteRegistration(text);
					} else if (tagName.equalsIgnoreCase("numblk")) {
						p.setNumBlk(text);
					} else if (tagName.equalsIgnoreCase("numrange")) {
						p.setNumRange(text);
					} else if (tagName.equalsIgnoreCase("reslprice")) {
						p.setReslPrice(text);
					} else if (tagName.equalsIgnoreCase("floorarea")) {
						p.setFlrArea(text);
					} else if (tagName.equalsIgnoreCase("dteleasecomm")) {
						p.setDteLeaseComm(text);
					} else if (tagName.equalsIgnoreCase("modldesc")) {
						p.setModDesc(text);
					} else if (tagName.equalsIgnoreCase("balleasetenure")) {
						p.setBalleasetenure(text);
					} else if (tagName.equalsIgnoreCase("balleasetenuremonths")) {
						p.setBalleaseTenureMonth(text);
					} else if (tagName.equalsIgnoreCase("Dataset")) {
						// At the end of a transaction, add it to the list
						list.add(p);
					}
					break;
				// process the text event(the value in between the tag)
				case XmlPullParser.TEXT:
					text = xml.getText();
					break;
				default:
					break;
				}
				eventType = xml.next();
			}
			detailList = list;
		} catch (IOException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} finally {
			try {
				if (xmlIS != null) {
					xmlIS.close();
				}
			} catch (Exception e) {
				LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
			}
		}
	}

	/**
	 * Queries the rental service with the same extras and maps commencementDate and monthlyRent
	 * into the registration date and price fields, so the shared sort and list code treat rent as
	 * price. Only the flat type, date and rent are read from this feed.
	 */
	public void parseMarketDetail() {

		InputStream xmlIS = null;
		try {

			DetailItem p = new DetailItem();

			xmlIS = NewFunctionXML.loadXmlFromNetwork(getString(R.string.market_transaction_detail) + "postal="
					+ extras.getString("postal") + "&fromDate=" + extras.getString("dateFrom") + "&toDate=" + extras.getString("dateTo")
					+ "&flatType=" + extras.getString("flatType"));
			// parse xml stream
			XmlPullParser xml = NewFunctionXML.parse(xmlIS);
			// The list is filled here and replaces detailList only once the whole stream is parsed,
			// so the main thread never sorts a list this thread is filling. If a step fails, the
			// list built in onCreate stays in place, and it is empty.
			ArrayList<DetailItem> list = new ArrayList<>();
			String text = "";
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xml.getName();
				switch (eventType) {

				// process the start tag (<XXX>)
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("Dataset")) {
						// create a new transaction item
						p = new DetailItem();
					}
					break;
				case XmlPullParser.END_TAG:
					if (tagName.equalsIgnoreCase("flattype")) {
						p.setFlatType(text);
					} else if (tagName.equalsIgnoreCase("commencementDate")) {
						p.setDteRegistration(text);
					} else if (tagName.equalsIgnoreCase("monthlyRent")) {
						p.setReslPrice(text);
					} else if (tagName.equalsIgnoreCase("Dataset")) {
						// At the end of a transaction, blank the unused fields and
						// add it to the list
						p.setNumBlk("");
						p.setNumRange("");
						p.setFlrArea("");
						p.setDteLeaseComm("");
						p.setModDesc("");
						list.add(p);
					}
					break;
				// process the text event(the value in between the tag)
				case XmlPullParser.TEXT:
					text = xml.getText();
					break;
				default:
					break;
				}
				eventType = xml.next();
			}
			detailList = list;
		} catch (IOException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} catch (XmlPullParserException e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} catch (Exception e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		} finally {
			try {
				if (xmlIS != null) {
					xmlIS.close();
				}
			} catch (Exception e) {
				LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
			}
		}
	}

	/**
	 * Calls the parse method matching the current display layer to load the list
	 */

	public void retrieveDetails() {
		// A displayLayer other than "resaleList" or "marketList" loads nothing, so detailList
		// stays empty and updateDetailList shows nothing.
		try {
			if (SwipeFragmentTabs.displayLayer.equalsIgnoreCase("resaleList")) {
				parseResaleDetail();
			} else if (SwipeFragmentTabs.displayLayer.equalsIgnoreCase("marketList")) {
				parseMarketDetail();
			}
		} catch (Exception e) {
			LogUtils.error(this.getClass().getSimpleName(), "Exception : ", e);
		}
	}

	/**
	 * Handles the home, sort and info menu options
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		// This menu item shares the layout sort button's id, so both open the same dialog.
		case R.id.sortButton:
			showSortOption();
			return true;
		case R.id.infoResale:
			showDialog(getResources().getString(R.string.app_name),
					"Notes: \n\n1. Floor area includes any recess area purchased, space adding item under HDB's upgrading programmes, roof terrace, etc. \n\n2. The data excluded transactions that may not accurately reflect the market price;i.e. resale of part shares, resale between related parties, cases under the Conversion Scheme resale of terrace flats, converted flats and HUDC flats.\n\n3. Remaining lease is the number of years, months and days left before the lease expires.  The information is computed as at the resale flat application and has been rounded up to the nearest month for the purpose of CPF monies usage and HDB loan application.");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Removes any dialog fragment already registered under the tag "show_dialog" before showing
	 * the new one; executePendingTransactions runs the committed transaction at once instead of on
	 * a later pass.
	 */
	private void showDialog(String title, String description) {

		// DialogFragment.show() will take care of adding the fragment in a transaction. We also want to remove any currently showing dialog, so make our
		// own transaction and take care of that here.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		Fragment prev = getSupportFragmentManager().findFragmentByTag("show_dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		// Create and show the dialog.
		CenterAlignedDialog.newInstance(title, description).show(getSupportFragmentManager(), "show_dialog");
		ft.commit();
		this.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * * Create on back option to finish current activity
	 * 
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sort is always added. Info is added only outside rental mode, and its notes, shown by
		// onOptionsItemSelected, describe floor area, excluded transactions and remaining lease.
		MenuItem item1 = menu.add(Menu.NONE, R.id.sortButton, 1, "Sort");
		item1.setIcon(R.drawable.sort_new);
		MenuItemCompat.setShowAsAction(item1, MenuItem.SHOW_AS_ACTION_IF_ROOM);

		if (!SwipeFragmentTabs.displayLayer.equalsIgnoreCase("marketList")) {
			MenuItem item2 = menu.add(Menu.NONE, R.id.infoResale, Menu.NONE, "Info");
			item2.setIcon(R.drawable.info_resale);
			MenuItemCompat.setShowAsAction(item2, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

}
