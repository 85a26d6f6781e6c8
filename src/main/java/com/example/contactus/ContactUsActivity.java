/*
 * Shows the Contact Us menu as a list fragment whose rows come from the contactinfo XML resource.
 * onViewCreated logs a screenView analytics event, then walks the XML with a pull parser: the
 * resources tag sizes a set of parallel arrays, and each menuitem tag fills the next index.
 * onActivityCreated hands the labels and icons to a CustomAdapter. onListItemClick logs another
 * screenView, then uses that row's slots in the arrays to choose which screen to start and which
 * extras to pass. Every array shares one index per row, and all but iscontacts are static, so
 * every instance shares them.
 */
package com.example.contactus;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.example.eservices.SubMenuFragment;
import com.example.eservices.WebviewActivity;
import com.example.eservices.adapter.CustomAdapter;
import com.example.util.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactUsActivity extends ListFragment {
	private final static String DEBUG_TAG = "TabHomeActivity";
	/**
	 * Parallel arrays indexed by list position, each sized from the resources tag's total
	 * attribute.
	 */
	private static String[] items;
	private static Drawable[] icons;
	private static String[] urls;
	/**
	 * Resource id from a menuitem's url attribute, or 0 when the attribute is not a resource
	 * reference; 0 makes the row use its urls string instead.
	 */
	private static int[] urlHexs;
	private static String[] xmlandtags;
	/**
	 * Value of the iscontact attribute; it stays null for rows without that attribute.
	 */
	private static String[] contactTypes;
	private boolean[] iscontacts;
	String mainCategory = "Contact Us";
	FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Replaced with a new Bundle before each event, so values from one event never carry into the
	 * next.
	 */
	Bundle params;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_main_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		params = new Bundle();
		params.putString("screenName", mainCategory);
		params.putString("environment", CommonData.site_environment);
		params.putString("gtm_container_id_version", CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", params);
		setHasOptionsMenu(true);

		XmlResourceParser parser = getResources().getXml(R.xml.contactinfo);
		int i = 0;
		try {
			// The loop looks at the current event first and calls next() at the end, so
			// START_DOCUMENT is seen once and falls through the switch untouched.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("resources")) {
						// total must be present and numeric; otherwise parseInt throws
						// NumberFormatException, which the catch below does not list.
						int total = Integer.parseInt(parser.getAttributeValue(null, "total"));
						// create arrays of the correct size
						items = new String[total];
						icons = new Drawable[total];
						urls = new String[total];
						urlHexs = new int[total];
						iscontacts = new boolean[total];
						contactTypes = new String[total];
						xmlandtags = new String[total];
					} else if (name.equalsIgnoreCase("menuitem")) {
						// populate the arrays for the current item
						int resId = parser.getAttributeResourceValue(null, "pic", 0);
						if(resId != 0){ icons[i] = getResources().getDrawable(resId);}

						items[i] = parser.getAttributeValue(null, "id");
						
						
						// For example, a url given as an XML resource reference yields its id and
						// later opens a sub-menu, while a plain text url yields 0 and is kept in
						// urls.
						urlHexs[i] = parser.getAttributeResourceValue(null, "url", 0);
						if(urlHexs[i] == 0){
							urls[i] = parser.getAttributeValue(null, "url");
						} 
						
						String iscontact = parser.getAttributeValue(null,"iscontact");
						// Any iscontact value, even an empty string, marks the row as a contact;
						// only a missing attribute marks it as not one.
						if(iscontact == null){
							iscontacts[i] = false;
						}else{
							iscontacts[i] = true;
							contactTypes[i] = iscontact;
							xmlandtags[i] = parser.getAttributeValue(null, "xmlandtag");
						}
						i++;
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				parser.next();
			}
			parser.next();
		} catch (XmlPullParserException | IOException exception) {
			LogUtils.error(getClass().getSimpleName(),
					"Exception : ", exception);
		} finally {
			parser.close();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment lifecycle calls onViewCreated before this, so items and icons are already
		// filled from the XML when the adapter is built.
		ListAdapter adapter = new CustomAdapter(getActivity(), items, icons);
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		params = new Bundle();
		params.putString("screenName", mainCategory +" - "+ items[position]);
		params.putString("environment", CommonData.site_environment);
		params.putString("gtm_container_id_version", CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", params);
		// A row that is not a contact opens its url in WebviewActivity when urlHex is 0; otherwise
		// it passes the resource id to SubMenuFragment.
		if(!iscontacts[position]){
			if(urlHexs[position] == 0){
				Intent intent = new Intent(getActivity(), WebviewActivity.class);
				Bundle b = new Bundle();
				b.putString("main_category", mainCategory);
				b.putString("title", items[position]);
				b.putString("url", urls[position]);
				intent.putExtras(b); 
				startActivity(intent);
			}else {
				Intent intent = new Intent(getActivity(), SubMenuFragment.class);
				Bundle b = new Bundle();
				b.putString("main_category", mainCategory);
				b.putString("sub_category1", items[position]);
				b.putInt("urlHex", urlHexs[position]);
				intent.putExtras(b); 
				startActivity(intent);
			}
		}else{
			// Contact rows are matched against string resources by label, ignoring case, and the
			// first match wins. Labels with no match fall through to the same urlHex test used for
			// other rows.
			if(items[position].equalsIgnoreCase(getResources().getString(R.string.inside_the_flat))){
				Intent intent = new Intent(getActivity(), InsidetheFlatActivity.class);
				Bundle b = new Bundle();
				b.putString("main_category", mainCategory);
				b.putString("sub_category1", items[position]);
				b.putString("title", items[position]);
				b.putString("xmlandtag", xmlandtags[position]);
				intent.putExtras(b); 
				startActivity(intent);
			}else if(items[position].equalsIgnoreCase(getResources().getString(R.string.outside_the_flat))){
				Intent intent = new Intent(getActivity(), OutsidetheFlatActivity.class);
				Bundle b = new Bundle();
				b.putString("main_category", mainCategory);
				b.putString("sub_category1", items[position]);
				b.putString("title", items[position]);
				b.putString("xmlandtag", xmlandtags[position]);
				intent.putExtras(b); 
				startActivity(intent);
			}else if(items[position].equalsIgnoreCase(getResources().getString(R.string.car_park_matters))){
				Intent intent = new Intent(getActivity(), CarparkMattersActivity.class);
				Bundle b = new Bundle();
				b.putString("main_category", mainCategory);
				b.putString("sub_category1", items[position]);
				b.putString("title", items[position]);
				b.putString("xmlandtag", xmlandtags[position]);
				intent.putExtras(b); 
				startActivity(intent);
			}else if(items[position].equalsIgnoreCase(getResources().getString(R.string.events)) 
					|| items[position].equalsIgnoreCase(getResources().getString(R.string.filming)) 
					|| items[position].equalsIgnoreCase(getResources().getString(R.string.park_usage)) 
					|| items[position].equalsIgnoreCase(getResources().getString(R.string.bbq_pits))){
				Intent intent = new Intent(getActivity(), UseofVacantStateLandActivity.class);
				Bundle b = new Bundle();
				b.putString("main_category", mainCategory);
				b.putString("sub_category1", items[position]);
				b.putString("title", items[position]);
				b.putString("xmlandtag", xmlandtags[position]);
				intent.putExtras(b); 
				startActivity(intent);
			}else if(items[position].equalsIgnoreCase(getResources().getString(R.string.bo_sc))){
				Intent intent = new Intent(getActivity(), BOSCActivity.class);
				Bundle b = new Bundle();
				b.putString("main_category", mainCategory);
				b.putString("title", items[position]);
				b.putString("xmlandtag", xmlandtags[position]);
				intent.putExtras(b); 
				startActivity(intent);
			}else if(urlHexs[position]==0){
				Intent intent = new Intent(getActivity(), CommonContactActivity.class);
				intent.putExtra("main_category", "");
				intent.putExtra("sub_category1", items[position]);
				intent.putExtra("title", items[position]);
				intent.putExtra("url", urls[position]);
				intent.putExtra("contactType", contactTypes[position]);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), SubMenuFragment.class);
				Bundle b = new Bundle();
				b.putString("main_category", mainCategory);
				b.putString("sub_category1", items[position]);
				b.putInt("urlHex", urlHexs[position]);
				intent.putExtras(b); 
				startActivity(intent);
			}
		}
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
