/*
 * Shows one shop's details: name, address, description, hours, phone, email, website, promotion
 * text and images, plus a directions button and a deals button. onCreate reads address parts and
 * an optional shop from the intent extras. It then fills the views from that shop, or else from
 * the first entry of the static shop list of ListShopsActivity or RecentTabActivity. The
 * RecentTabActivity.fromList flag and the list size decide which branch runs. Both branches follow
 * the same pattern: phone opens the dialer, email a mail chooser, website a browser, and promo
 * photo and deals open in WebviewActivity. The Up button returns to MainActivity.
 */
package com.example.mapservices;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.example.mapservices.model.ShopDetails;
import com.example.shops.RecentTabActivity;
import com.example.shops.SwipeFragmentTabsActivity;
import com.example.util.LogUtils;

import hdb.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpStatus;

/*
 * This class displays details of shops, depending on whether user came from recent tab/list tab
 */

public class ShopsDetailActivity extends AppCompatActivity {

	/**
	 * Address parts read from the extras; each defaults to "" so a missing extra never puts "null"
	 * into the deals or directions URLs.
	 */
	String block = "", street = "", level = "", unit = "", postalCode = "",
			tradeCode = "";
	/**
	 * Loaded from the app's font assets in onCreate; bold is used for the shop name, regular for
	 * the detail values.
	 */
	Typeface boldFace = null, regularFace = null;
	SimpleDateFormat appDate = null;
	/**
	 * Today's date with the time stripped to midnight, or null if that round trip fails; the promo
	 * end date is compared against it.
	 */
	Date currentDate;
	Date promoEndDate;

	Bundle extras;
	Button shopDirection, shopDeals;

	Bitmap shopIcon;
	
	private ArrayList<ShopDetails> shopList = new ArrayList<ShopDetails>();
	/**
	 * Shop built from the extras when a "shopName" extra is present; null otherwise, so shop()
	 * falls back to the list's first entry.
	 */
	private ShopDetails sent;

	/** The shop the caller sent in the extras, else the first of the list the caller filled. */
	private ShopDetails shop(java.util.List<ShopDetails> list) {
		// With sent null this calls list.get(0), which throws on an empty list; the list branch
		// checks size first and the recent branch relies on its surrounding catch.
		return sent != null ? sent : list.get(0);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/** inflate shops details activity layout to container **/
		setContentView(R.layout.shop_details);	
		
		// "dd MMM yyyy" uses month abbreviations of the device locale, so promo end strings must
		// use the same locale's month names to parse.
		appDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		
		/** adding fonts to views **/
		boldFace = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Cabin-Bold.ttf");
		regularFace = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/Cabin-Regular.ttf");
		
		// Hides the title and logo and shows the Up arrow, with a transparent icon, the app's bar
		// colour and a spoken description for the back button.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(android.R.color.transparent); 
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
		getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.back_button));
		
		// A fresh list each creation; the views are filled from the static lists of the other
		// activities or from sent, not from this one.
		shopList = new ArrayList<ShopDetails>();

		/** read shop address from intent extras **/
		extras = getIntent().getExtras();
		if (extras != null) {
			// Each key is read twice; a null result, including a missing key, becomes an empty
			// string.
			block = extras.getString("block") == null ? "" : extras.getString("block");
			street = extras.getString("street") == null ? "" : extras.getString("street");
			level = extras.getString("level") == null ? "" : extras.getString("level");
			unit = extras.getString("unit") == null ? "" : extras.getString("unit");
			postalCode = extras.getString("postal") == null ? "" : extras.getString("postal");
			tradeCode = extras.getString("tradeCode") == null ? "" : extras.getString("tradeCode");
			// The shops lists send the shop itself; that shop is the one shown.
			if (extras.getString("shopName") != null) {
				// The remaining fields are copied as Bundle.getString returns them, so a missing
				// key leaves that field null.
				sent = new ShopDetails();
				sent.setShopName(extras.getString("shopName"));
				sent.setAddress(extras.getString("shopAddress"));
				sent.setBusinessDesc(extras.getString("shopBusinessDesc"));
				sent.setOperatingHours(extras.getString("shopOperatingHours"));
				sent.setTelNo(extras.getString("shopTelNo"));
				sent.setEmail(extras.getString("shopEmail"));
				sent.setWebsite(extras.getString("shopWebsite"));
				sent.setPromoDesc(extras.getString("shopPromoDesc"));
				sent.setPromoStart(extras.getString("shopPromoStart"));
				sent.setPromoEnd(extras.getString("shopPromoEnd"));
			}
		}
	
		/** initializing shop details **/
		final LinearLayout layout = findViewById(R.id.layoutForAR);
		shopDirection =  findViewById(R.id.showShopDirection);
		shopDeals = findViewById(R.id.showShopDeals);
		
		// Formatting now and parsing it back through the same pattern drops the time of day. Any
		// time today yields today at 00:00, so a promotion ending today compares equal (0) and
		// still counts as running.
		Date date = new Date(System.currentTimeMillis());
		appDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		String dateInString = dateFormat.format(date);
		
		// Fixed at creation from the extras. With postal "123456", level "01", unit "23" and trade
		// code "T1", the part after "Shopper" is "123456_01_23_T1".
		final String promoDealUrl = "http://www.portal.example/fi10/fi10334p.nsf/w/Shopper"
				+ postalCode + "_" + level + "_" + unit + "_" + tradeCode + "?OpenDocument";
		
		try {
			// If parsing fails, currentDate stays null, and both branches then hide the deals
			// button instead of comparing dates.
			currentDate = dateFormat.parse(dateInString);
		} catch (Exception e) {
			LogUtils.error(getClass().getSimpleName(), "Exception : " , e);
			currentDate = null;
		}
	
		/** load details from the shop list unless coming from recent, else load details from recent **/
		if (ListShopsActivity.shopList.size() > 0 && RecentTabActivity.fromList != true) {
			
			/** shop block name details **/
			TextView blockNameValue = findViewById(R.id.blockName);
			blockNameValue.setTypeface(boldFace);
			blockNameValue.setText(shop(ListShopsActivity.shopList).getShopName());
			blockNameValue.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView blockAddress = findViewById(R.id.blockAddress);
			blockAddress.setText(shop(ListShopsActivity.shopList).getAddress());
			blockAddress.setGravity(Gravity.CENTER_HORIZONTAL);
			
			TextView busDescValue = findViewById(R.id.businessDescriptionValue);
			busDescValue.setTypeface(regularFace);
			busDescValue.setText(shop(ListShopsActivity.shopList).getBusinessDesc());
			
			TextView opHourVal = findViewById(R.id.operatinghours_value);
			opHourVal.setTypeface(regularFace);
			opHourVal.setText(shop(ListShopsActivity.shopList).getOperatingHours());

			TextView telVal = findViewById(R.id.telNo_value);
			final ImageButton contactImage = findViewById(R.id.contactImage);
			telVal.setTypeface(regularFace);
			final String telNo = shop(ListShopsActivity.shopList).getTelNo();
			telVal.setText(telNo);
			// An empty or "-" number gets no dial action on the text.
			if (!telNo.trim().equalsIgnoreCase("")
					&& !telNo.trim().equalsIgnoreCase("-")) {
				telVal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent telIntent = new Intent(Intent.ACTION_DIAL);
						telIntent.setData(Uri.parse("tel:" + telNo));
						startActivity(telIntent);
					}
				});
			}

			// The call icon is hidden for the same two placeholder values.
			if (telNo.trim().equalsIgnoreCase("")
					|| telNo.trim().equalsIgnoreCase("-")) {
				contactImage.setVisibility(View.GONE);
			}

			// Only "-" is excluded here; for an empty number the listener is set but the icon is
			// already hidden, so it cannot be tapped.
			if (!telNo.trim().equalsIgnoreCase("-")) {
				contactImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent telIntent = new Intent(Intent.ACTION_DIAL);
						telIntent.setData(Uri.parse("tel:" + telNo));
						startActivity(telIntent);
					}
				});
			}

			TextView emailVal = findViewById(R.id.email_value);
			ImageButton emailImage = findViewById(R.id.emailImage);
			emailVal.setTypeface(regularFace);
			final String mail = shop(ListShopsActivity.shopList).getEmail();
			emailVal.setText(mail);
			if (!mail.trim().equalsIgnoreCase("")
					&& !mail.trim().equalsIgnoreCase("-")) {
				emailVal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uri.fromParts builds a mailto: URI with the address as its
						// scheme-specific part; the chooser lets the user pick the mail app.
						Intent emailIntent = new Intent(
								Intent.ACTION_SENDTO, Uri.fromParts(
										"mailto", mail, null));
						startActivity(Intent.createChooser(emailIntent,
								"Send Email"));
					}
				});
			}
			if (mail.trim().equalsIgnoreCase("")
					|| mail.trim().equalsIgnoreCase("-")) {
				emailImage.setVisibility(View.GONE);
			}

			if (!mail.trim().equalsIgnoreCase("-")) {
				emailImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent emailIntent = new Intent(
								Intent.ACTION_SENDTO, Uri.fromParts(
										"mailto", mail, null));

						startActivity(Intent.createChooser(emailIntent,
								"Send Email"));
					}
				});
			}

			TextView websiteVal = findViewById(R.id.website_value);
			ImageButton websiteImage = findViewById(R.id.websiteImage);
			websiteVal.setTypeface(regularFace);
			final String url = shop(ListShopsActivity.shopList).getWebsite();

			websiteVal.setText(url);
			// The website text is tappable only for a real value, not "" or "-".
			if (!url.trim().equalsIgnoreCase("")
					&& !url.trim().equalsIgnoreCase("-")) {
				websiteVal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String openUrl = null;

						if (url.startsWith("https://")
								|| url.startsWith("http://")) {
							openUrl = url;
						} else {
							openUrl = "http://" + url;
						}

						Intent websiteIntent = new Intent(
								Intent.ACTION_VIEW, Uri.parse(openUrl));
						startActivity(websiteIntent);
					}
				});
			}

			// The icon repeats the text's scheme rule and is hidden when there is no usable
			// website.
			if (!url.trim().equalsIgnoreCase("")
					&& !url.trim().equalsIgnoreCase("-")) {
				websiteImage.setOnClickListener(view -> {
                                    String openUrl = null;

                                    if (url.startsWith("https://")
                                            || url.startsWith("http://")) {
                                        openUrl = url;
                                    } else {
                                        openUrl = "http://" + url;
                                    }

                                    Intent websiteIntent = new Intent(
                                            Intent.ACTION_VIEW, Uri.parse(openUrl));
                                    startActivity(websiteIntent);
                                });
			} else {
				websiteImage.setVisibility(View.GONE);
			}

			TextView promoDesc = findViewById(R.id.promoDescription_value);
			promoDesc.setTypeface(regularFace);
			promoDesc.setText(shop(ListShopsActivity.shopList)
					.getPromoDesc());

			TextView promoStart = findViewById(R.id.promoStart_value);
			promoStart.setTypeface(regularFace);
			promoStart.setText(shop(ListShopsActivity.shopList).getPromoStart());

			TextView promoEnd = findViewById(R.id.promoEnd_value);
			promoEnd.setTypeface(regularFace);
			promoEnd.setText(shop(ListShopsActivity.shopList).getPromoEnd());

			final ImageView shopImage = findViewById(R.id.shopImage);
			// A loaded icon is shown on a black background; without one, the image is cleared and
			// the placeholder drawable is set as the background.
			if (ListShopsActivity.shopIcon != null) {
				shopImage.setBackgroundColor(getResources().getColor(R.color.black_color));
				shopImage.setImageBitmap(ListShopsActivity.shopIcon);
			} else {
				shopImage.setImageBitmap(null);
				shopImage.setBackground(getResources().getDrawable(
						R.drawable.where2shop));
			}

			ImageView promoImage = findViewById(R.id.promoImage);
			final String promoUrl = shop(ListShopsActivity.shopList).getPromoPhoto();

			// The promo photo is tappable only when its URL is not "" or "-" and ListShopsActivity
			// recorded an HTTP 200 for it; otherwise the image is hidden.
			if (!promoUrl.trim().equalsIgnoreCase("")
					&& !promoUrl.trim().equalsIgnoreCase("-")) {
				if (ListShopsActivity.promoStatusCode == HttpStatus.SC_OK) {
					promoImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent promoIntent = new Intent(
									ShopsDetailActivity.this,
									WebviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("title", "Shops Information");
							bundle.putString("url", promoUrl);
							promoIntent.putExtras(bundle);
							startActivity(promoIntent);
						}
					});
				} else {
					promoImage.setVisibility(View.GONE);
				}
			} else {
				promoImage.setVisibility(View.GONE);
			}

			// Any exception while setting up the deals area hides the whole layoutForAR section.
			try {
				// When the flag is false, layoutForAR and the deals button keep whatever
				// visibility the layout file gives them.
				if (SwipeFragmentTabsActivity.isShopAr == true) {
					layout.setVisibility(View.VISIBLE);
					if (currentDate != null) {
						try {
							/** show deals only while the promotion has not ended **/
							if (dateFormat.parse(shop(ListShopsActivity.shopList)
									.getPromoEnd()).compareTo(currentDate) >= 0) {
								shopDeals.setVisibility(View.VISIBLE);
								shopDeals.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent webIntent = new Intent(
												ShopsDetailActivity.this,
												WebviewActivity.class);
										Bundle dealsBundle = new Bundle();
										dealsBundle.putString("title",
												"Shops Information");
										dealsBundle.putString("url",
												promoDealUrl);
										webIntent.putExtras(dealsBundle);
										startActivity(webIntent);
									}
								});
							} else {
								// A promotion that has already ended hides the deals button.
								shopDeals.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							LogUtils.error(getClass().getSimpleName(), "Exception : " , e);
							shopDeals.setVisibility(View.GONE);
						}

					} else {
						shopDeals.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				LogUtils.error(getClass().getSimpleName(), "Exception : " , e);
				layout.setVisibility(View.GONE);
			}

		} else {

			// An empty RecentTabActivity.shopList with no sent shop throws from shop() here. It is
			// only logged, leaving the views as the layout file sets them.
			try {
				// In this branch every view, text fields included, is filled only when isShopAr is
				// set.
				if (SwipeFragmentTabsActivity.isShopAr) {
					layout.setVisibility(View.VISIBLE);
					// Both dates being "-" means no promotion, so the button is hidden without
					// trying to parse "-".
					if (shop(RecentTabActivity.shopList).getPromoStart().equals("-")
							&& shop(RecentTabActivity.shopList).getPromoEnd()
							.equals("-")) {
						shopDeals.setVisibility(View.GONE);
					} else {
						try {
							// Same date rule as the list branch: shown while the end date is today
							// or later, hidden when it has passed, fails to parse or currentDate
							// is null.
							if (currentDate != null) {
								try {
									if (dateFormat.parse(shop(RecentTabActivity.shopList)
											.getPromoEnd()).compareTo(currentDate) >= 0) {
										shopDeals.setVisibility(View.VISIBLE);
										shopDeals.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent promoIntent = new Intent(
														ShopsDetailActivity.this,
														WebviewActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("title",
														"Shops Information");
												bundle.putString("url",
														promoDealUrl);
												promoIntent
														.putExtras(bundle);
												startActivity(promoIntent);
											}
										});
									} else {
										shopDeals.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									LogUtils.error(getClass().getSimpleName(), "Exception : " , e);
									shopDeals.setVisibility(View.GONE);
								}
	
							} else {
								shopDeals.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							LogUtils.error(getClass().getSimpleName(), "Exception : " , e);
							shopDeals.setVisibility(View.GONE);
						}
					}
					// From here the views are filled exactly as in the list branch, but from
					// RecentTabActivity's list, icon and status code.
					TextView blockNameValue = findViewById(R.id.blockName);
					blockNameValue.setTypeface(boldFace);
					blockNameValue.setText(shop(RecentTabActivity.shopList).getShopName());
					blockNameValue.setGravity(Gravity.CENTER_HORIZONTAL);
	
					TextView blockAddress = findViewById(R.id.blockAddress);
					blockAddress.setText(shop(RecentTabActivity.shopList).getAddress());
					blockAddress.setGravity(Gravity.CENTER_HORIZONTAL);
					TextView busDescValue = findViewById(R.id.businessDescriptionValue);
					busDescValue.setTypeface(regularFace);
					busDescValue.setText(shop(RecentTabActivity.shopList).getBusinessDesc());
					TextView opHourVal = findViewById(R.id.operatinghours_value);
					opHourVal.setTypeface(regularFace);
					opHourVal.setText(shop(RecentTabActivity.shopList).getOperatingHours());
					TextView telVal = findViewById(R.id.telNo_value);
					final ImageButton contactImage = findViewById(R.id.contactImage);
					telVal.setTypeface(regularFace);
					final String telNo = shop(RecentTabActivity.shopList).getTelNo();
					telVal.setText(telNo);
					// Same placeholder rule as the list branch: "" and "-" leave the number text
					// untappable and hide the call icon.
					if (!telNo.trim().equalsIgnoreCase("")
							&& !telNo.trim().equalsIgnoreCase("-")) {
						telVal.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent telIntent = new Intent(
										Intent.ACTION_DIAL);
								telIntent.setData(Uri.parse("tel:" + telNo));
								startActivity(telIntent);
							}
						});
					}
					if (telNo.trim().equalsIgnoreCase("")
							|| telNo.trim().equalsIgnoreCase("-")) {
						contactImage.setVisibility(View.GONE);
					}
					if (!telNo.trim().equalsIgnoreCase("-")) {
						contactImage
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent telIntent = new Intent(
												Intent.ACTION_DIAL);
										telIntent.setData(Uri.parse("tel:"
												+ telNo));
										startActivity(telIntent);
									}
								});
					}
	
					TextView emailVal = findViewById(R.id.email_value);
					ImageButton emailImage = findViewById(R.id.emailImage);
					emailVal.setTypeface(regularFace);
					final String mail = shop(RecentTabActivity.shopList).getEmail();
					emailVal.setText(mail);
					// An email of "" or "-" gets no mail action on the text, and the email icon is
					// hidden.
					if (!mail.trim().equalsIgnoreCase("")
							&& !mail.trim().equalsIgnoreCase("-")) {
						emailVal.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent emailIntent = new Intent(
										Intent.ACTION_SENDTO, Uri.fromParts(
												"mailto", mail, null));
								startActivity(Intent.createChooser(emailIntent,
										"Send Email"));
							}
						});
					}
					if (mail.trim().equalsIgnoreCase("")
							|| mail.trim().equalsIgnoreCase("-")) {
						emailImage.setVisibility(View.GONE);
					}
					if (!mail.trim().equalsIgnoreCase("-")) {
						emailImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent emailIntent = new Intent(
										Intent.ACTION_SENDTO, Uri.fromParts(
												"mailto", mail, null));
								startActivity(Intent.createChooser(emailIntent,
										"Send Email"));
							}
						});
					}
					TextView websiteVal = findViewById(R.id.website_value);
					ImageButton websiteImage = findViewById(R.id.websiteImage);
					websiteVal.setTypeface(regularFace);
					final String url = shop(RecentTabActivity.shopList).getWebsite();
	
					websiteVal.setText(url);
					if (!url.trim().equalsIgnoreCase("")
							&& !url.trim().equalsIgnoreCase("-")) {
						websiteVal.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String openUrl = null;
	
								if (url.startsWith("https://")
										|| url.startsWith("http://")) {
									openUrl = url;
								} else {
									openUrl = "http://" + url;
								}
	
								Intent websiteIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(openUrl));
								startActivity(websiteIntent);
							}
						});
					}
					// The website icon is hidden for "" or "-".
					if (url.trim().equalsIgnoreCase("")
							|| url.trim().equalsIgnoreCase("-")) {
						websiteImage.setVisibility(View.GONE);
					}
	
					if (!url.trim().equalsIgnoreCase("")
							|| !url.trim().equalsIgnoreCase("-")) {
						// The icon repeats the text's scheme rule when tapped.
						websiteImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String openUrl = null;
	
								if (url.startsWith("https://")
										|| url.startsWith("http://")) {
									openUrl = url;
								} else {
									openUrl = "http://" + url;
								}
	
								Intent websiteIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(openUrl));
								startActivity(websiteIntent);
							}
						});
					}
	
					TextView promoDesc = findViewById(R.id.promoDescription_value);
					promoDesc.setTypeface(regularFace);
					promoDesc.setText(shop(RecentTabActivity.shopList)
							.getPromoDesc());
	
					TextView promoStart = findViewById(R.id.promoStart_value);
					promoStart.setTypeface(regularFace);
					promoStart.setText(shop(RecentTabActivity.shopList)
							.getPromoStart());
	
					TextView promoEnd = findViewById(R.id.promoEnd_value);
					promoEnd.setTypeface(regularFace);
					promoEnd.setText(shop(RecentTabActivity.shopList).getPromoEnd());
	
					final ImageView shopImage = findViewById(R.id.shopImage);
					// With no recent icon, the placeholder drawable is shown instead of a bitmap.
					if (RecentTabActivity.shopIcon != null) {
						shopImage.setBackgroundColor(getResources().getColor(R.color.black_color));
						shopImage.setImageBitmap(RecentTabActivity.shopIcon);
					} else {
						shopImage.setImageBitmap(null);
						shopImage.setBackground(getResources().getDrawable(
								R.drawable.where2shop));
					}
	
					ImageView promoImage = findViewById(R.id.promoImage);
					final String promoUrl = shop(RecentTabActivity.shopList).getPromoPhoto();
	
					if (!promoUrl.trim().equalsIgnoreCase("")
							&& !promoUrl.trim().equalsIgnoreCase("-")) {
						// The photo link depends on RecentTabActivity.promoStatusCode being HTTP
						// 200; otherwise the image is hidden.
						if (RecentTabActivity.promoStatusCode == HttpStatus.SC_OK) {
							promoImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent promoIntent = new Intent(
											ShopsDetailActivity.this,
											WebviewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("title", "Shops Information");
									bundle.putString("url", promoUrl);
									promoIntent.putExtras(bundle);
									startActivity(promoIntent);
								}
							});
						} else {
							promoImage.setVisibility(View.GONE);
						}
					} else {
						promoImage.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// The exception is only logged; anything not yet filled keeps its layout defaults.
				LogUtils.error(getClass().getSimpleName(), "Exception : " , e);
			}

		}
		/** show shop location when clicked on directions option **/
		shopDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The destination is the block and street from the extras, separated by one space;
				// for block "12" and street "Main Rd" it becomes "12 Main Rd". With neither extra,
				// it is a lone space.
				String direction = "http://maps.google.com/maps?daddr=" + block
						+ " " + street;
				Intent directionIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(direction));
				startActivity(directionIntent);
			}
		});

		
	}

	/**
	 * Handles only the Up button; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			Intent parentIntent = new Intent(this, hdb.android.MainActivity.class);
			// The Up target is always the activity hosting the map (ShowMapMain is a fragment in it).
			if (NavUtils.shouldUpRecreateTask(this, parentIntent)) {
				// This activity is NOT part of this app's task, so create a new
				// task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.from(this)
						// Add all of this activity's parents to the back stack
						.addNextIntent(parentIntent)
						// Navigate up to the closest parent
						.startActivities();
				// The synthesized stack now holds MainActivity, so this screen is closed rather
				// than left on top.
				finish();
			} else {
                try {
                    // If navigating up throws, the fallback pops the framework fragment back stack
                    // when it has entries, else behaves like Back.
                    NavUtils.navigateUpTo(this, parentIntent);
                } catch (Exception e) {
                    LogUtils.error(getClass().getSimpleName(), "Exception : " , e);
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager.getBackStackEntryCount() > 0){
                        fragmentManager.popBackStack();
                    }
                    else {
                        onBackPressed();
                    }
                }
			}
			// Returning true marks the Up press as consumed so the superclass does not handle it
			// again.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Called when activity dies **/
	@Override
	protected void onDestroy() {

		// Defers entirely to the superclass; no resources are released here.
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		// Defers entirely to the superclass.
		super.onLowMemory();
	}
}
