package com.example.mapservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.ListFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.mapservices.adapter.AutoSuggestAdapter;
import com.example.mapservices.adapter.SearchAdapter;
import com.example.mapservices.model.Address;
import com.example.util.LogUtils;
import com.example.util.TypeFaceUtil;

import hdb.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that lists address choices: on open it shows recently picked places read from two
 * preference files, and while the user types it fetches suggestions through ApiCall after a short
 * pause. Picking a row records it in both preference files and replaces the main content with
 * ShowMapMain centred on that place. addressList always backs the visible rows, so it is replaced
 * whenever a new list adapter is set.
 */
public class AddrSearchActivity extends ListFragment{

	/** autoCompleteTextView Update */
	private AutoSuggestAdapter autoSuggestAdapter;
	private static final int TRIGGER_AUTO_COMPLETE = 100;
	/**
	 * Pause in milliseconds after the last keystroke before a lookup runs; each new keystroke
	 * restarts it.
	 */
	private static final long AUTO_COMPLETE_DELAY = 200;
	private Handler handler;
	TextView suggested;
	
	EditText txtAddreName;
	/**
	 * True while the list shows only the "No results found" row; onListItemClick ignores taps in
	 * that state.
	 */
	boolean noResult = false;
	SearchView search;
	ListView listResult;
	ImageView closeButton;
	ProgressDialog progressDlg;
	/**
	 * onListItemClick reads this by row position, so it must hold the same items as the current
	 * list adapter.
	 */
	ArrayList<Address> addressList;
	Address address;
	/**
	 * HDB_PREFERENCES maps each picked name to "address|latitude|longitude"; SORTED_URLS maps the
	 * same name to the time it was last picked, in milliseconds.
	 */
	SharedPreferences mHDBSettings;
	SharedPreferences sortedUrls;
	AppCompatAutoCompleteTextView autoCompleteTextView;
	Button btnSearch;
	TreeSet<Long> sortedSet = new TreeSet<Long>();
	List<String> paddedRecentNames = new ArrayList<String>();
	List<String> recentNames = new ArrayList<String>();
	View rootView;
	private Map<String, ?> favMap;

	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			 // attachToRoot is false because the fragment machinery adds the returned view to the
			 // container itself.
			 rootView = inflater.inflate(R.layout.address_autocomplete, container, false);
		TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Bold.ttf");
		 
		return rootView;
	}
	 @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		autoCompleteTextView = (AppCompatAutoCompleteTextView) view.findViewById(R.id.auto_complete_edit_text);
		suggested = (TextView) view.findViewById(R.id.suggestion);
		setHasOptionsMenu(true);
		 /**
		  * AutoCompleteTextView Related Update
		  */
		 autoSuggestAdapter = new AutoSuggestAdapter(getActivity(),
				 android.R.layout.simple_dropdown_item_1line);
		 autoCompleteTextView.setAdapter(autoSuggestAdapter);
		 autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			 }
		 });

		 autoCompleteTextView.addTextChangedListener(new TextWatcher() {
			 @Override
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			 }

			 @Override
			 public void onTextChanged(CharSequence s, int start, int before, int count) {

				 // Debounce: restart the delayed lookup on every keystroke
				 handler.removeMessages(TRIGGER_AUTO_COMPLETE);
				 handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE,
						 AUTO_COMPLETE_DELAY);
			 }

			 @Override
			 public void afterTextChanged(Editable s) {
			 }


		 });
		 // Built in onViewCreated on the main thread, so delayed lookups and list updates run on
		 // the UI thread.
		 handler = new Handler(new Handler.Callback() {
			 @Override
			 public boolean handleMessage(Message msg) {
				 if (msg.what == TRIGGER_AUTO_COMPLETE) {
					 // Empty text clears the list down to the placeholder row; addressList already
					 // exists because onViewCreated finishes before any delayed message is
					 // handled.
					 if (!TextUtils.isEmpty(autoCompleteTextView.getText())) {
						 makeApiCall(autoCompleteTextView.getText().toString());
					 }
					 else
					 {
						 noResult = true;
						 suggested.setVisibility(View.GONE);
						
							addressList.clear();
							Address address = new Address();
							address.setName("No results found");
							address.setAddress("");
							address.setLatitude(0.0);
							address.setLongitude(0.0);
							addressList.add(address);
							
							if (addressList!= null) {
								setListAdapter(new AutoSuggestAdapter(getActivity(), addressList));
							}
														
						 autoSuggestAdapter.notifyDataSetChanged();
					 }

				 }
				 // Returning false lets Handler.handleMessage run too, and the base implementation
				 // does nothing.
				 return false;
			 }
		 });
		
		closeButton = (ImageView) view.findViewById(R.id.closeButton);
        closeButton.setContentDescription(getResources().getString(R.string.wcag_mobile_concierge_back_button));
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				// Back stack entry means pressing Back returns to this search screen.
				ShowMapMain mapFragment = new ShowMapMain();
				 getFragmentManager().beginTransaction()
                .replace(R.id.main_content, mapFragment, "Map Services")
                .addToBackStack(null)
                .commit();
			}
		});
		mHDBSettings = getActivity().getSharedPreferences("HDB_PREFERENCES", Context.MODE_PRIVATE);
		favMap = mHDBSettings.getAll();
		// Fills paddedRecentNames in recency order before the loop below reads it.
		sortrecentlySearch();
		
		if (favMap != null) {
			if(recentNames.size()>0)
			{suggested.setVisibility(View.VISIBLE);
			}
			
			addressList = new ArrayList<Address>();

			
				// Walks the nine slots in recency order; names with no HDB_PREFERENCES value are
				// skipped.
				for(int i =0; i < paddedRecentNames.size();i++)
				{
				if(favMap.get(paddedRecentNames.get(i)) != null){
					double longi = 0.0;
					double lat = 0.0;
					String addressText = "";
					Address address = new Address();
					// Stored value format: address|latitude|longitude
					final String[] addressParts = ((favMap.get(paddedRecentNames.get(i))).toString()).split("\\|");
					
					// Example: "Tower A|1.35|103.82" gives address text "Tower A", latitude 1.35
					// and longitude 103.82.
					try{
						String text = addressParts[0];
						if(addressParts[1] != null)
							lat = Double.parseDouble(addressParts[1]);
						if(addressParts[2] != null)
							longi = Double.parseDouble(addressParts[2]);
						addressText = text;
						
					} catch (NumberFormatException ex) {
						LogUtils.error(getClass().getSimpleName(), "Exception : ",ex);
						if(addressParts[0] != null)
							lat = Double.parseDouble(addressParts[0]);
						if(addressParts[1] != null)
							longi = Double.parseDouble(addressParts[1]);
					}
					
					
							address.setName(paddedRecentNames.get(i));
							address.setLatitude(lat);
							address.setLongitude(longi);
							address.setAddress(addressText);
							// Only places with both coordinates nonzero are listed, which keeps
							// zero-coordinate placeholder rows out.
							if(lat != 0.0 && longi != 0.0){
								addressList.add(address);
							}
					
					}	
				}
				// An empty list, or a single entry named "No results found", shows the placeholder
				// row; anything else shows the recent places with taps enabled.
				if(addressList.size()!=0)
				{
					if(addressList.size()==1){
						if((addressList.get(0).getName()).equalsIgnoreCase("No results found"))
						{noResult = true;
						suggested.setVisibility(View.GONE);
						addressList = new ArrayList<Address>();
						Address address = new Address();
						address.setName("No results found");
						address.setAddress("");
						address.setLatitude(0.0);
						address.setLongitude(0.0);
						addressList.add(address);
						if (addressList!= null) {
							setListAdapter(new SearchAdapter(getActivity(), addressList));
						}}else{
							noResult = false;
							if (addressList!= null) {
								setListAdapter(new SearchAdapter(getActivity(), addressList));
							}
						}
					}else{
						noResult = false;
						if (addressList!= null) {
							setListAdapter(new SearchAdapter(getActivity(), addressList));
						}
					}
					}else{
						noResult = true;
						suggested.setVisibility(View.GONE); 
					addressList = new ArrayList<Address>();
					Address address = new Address();
					address.setName("No results found");
					address.setAddress("");
					address.setLatitude(0.0);
					address.setLongitude(0.0);
					addressList.add(address);
					if (addressList!= null) {
						setListAdapter(new SearchAdapter(getActivity(), addressList));
					}
				}
		
		}
	}

	 /**
	  * Sends the typed text to ApiCall.make; the response is read as a JSON object whose "results"
	  * array items supply BUILDING as the name, LATITUDE, LONGITUDE and ADDRESS.
	  */
	 private void makeApiCall(String text) {
		 ApiCall.make(getActivity(), text, new Response.Listener<String>() {
			 @Override
			 public void onResponse(String response) {
				 // The response can arrive after the fragment has left its activity, in which case
				 // it is dropped.
				 if (getActivity() == null) {
					 return;
				 }
				 // A new list replaces the old one so row positions match the latest results.
				 addressList = new ArrayList<>();

				 try {
					 JSONObject responseObject = new JSONObject(response);
					 JSONArray responseArray = responseObject.getJSONArray("results");

					 for (int i = 0; i < responseArray.length(); i++) {
						 JSONObject jsonObject = responseArray.getJSONObject(i);
						 address = new Address();
						 address.setName(jsonObject.getString("BUILDING"));
						 address.setLatitude(Double.parseDouble(jsonObject.getString("LATITUDE")));
						 address.setLongitude(Double.parseDouble(jsonObject.getString("LONGITUDE")));
						 address.setAddress(jsonObject.getString("ADDRESS"));

						 addressList.add(address);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }

				 // Results are shown in this fragment's own list, and the "suggested" label is
				 // shown with them.
				 if (addressList.size() > 0) {
					 autoSuggestAdapter = new AutoSuggestAdapter(
							 getActivity().getApplicationContext(), addressList);

					 autoSuggestAdapter.notifyDataSetChanged();
					 setListAdapter(autoSuggestAdapter);
					 noResult = false;
					 suggested.setVisibility(View.VISIBLE);
				 } else {
					 noResult = true;
					 suggested.setVisibility(View.GONE);
					 Address address = new Address();
					 address.setName("No results found");
					 address.setAddress("");
					 address.setLatitude(0.0);
					 address.setLongitude(0.0);
					 addressList.add(address);
					 if (addressList!= null) {
						 setListAdapter(new AutoSuggestAdapter(getActivity(), addressList));
					 }
				 }
			 }
		 }, new Response.ErrorListener() {
			 @Override
			 public void onErrorResponse(VolleyError error) {
			 }
		 });
	 }

	 
	  @Override
		public void onListItemClick(ListView l, View v, int position, long id) {
		  // Stops the placeholder row from being saved or opened.
		  if(!noResult){
		  try {
			 		  
			  Address address = addressList.get(position);
				// Same nonzero rule used when loading saved places, so anything saved here is
				// listed again next time.
				if((address.getLatitude() != 0) && (address.getLongitude() != 0)) {
				mHDBSettings = getActivity().getSharedPreferences("HDB_PREFERENCES", Context.MODE_PRIVATE);
				sortedUrls = getActivity().getSharedPreferences("SORTED_URLS", Context.MODE_PRIVATE);
				
				SharedPreferences.Editor srtedUrlEditor = sortedUrls.edit();
				// Written on every pick, so choosing a place again moves it to the front of the
				// recents; commit writes before the fragment is replaced.
				srtedUrlEditor.putLong(address.getName(),System.currentTimeMillis());
				srtedUrlEditor.commit();
				
				Map<String, ?> allEntries = mHDBSettings.getAll();
				if (allEntries != null) {
					// Only the first pick of a name stores its address and coordinates; later
					// picks under that name keep the first values.
					if (!allEntries.containsKey(address.getName())) {

						SharedPreferences.Editor editor = mHDBSettings.edit();
						// Same pipe format that onViewCreated splits.
						editor.putString(address.getName(),address.getAddress()+"|"+address.getLatitude()+"|"+address.getLongitude());
						editor.commit();
					}
				}
		  				
			  ShowMapMain newFragMap = ShowMapMain.newInstance(address.getName(),address.getLatitude(),address.getLongitude());
				if(newFragMap != null){
					  getFragmentManager().beginTransaction()
					  .replace(R.id.main_content, newFragMap, "Map Services")
					  .addToBackStack(null)
					  .commit();
				}
		  }}catch (Exception e) {
			  // Failures such as a position outside addressList are logged and no navigation
			  // happens.
			  LogUtils.error(getClass().getSimpleName(), "result Exception : ",e);
		  }
		  }
		 
		}


		/**
		 * This rebuilds paddedRecentNames and recentNames from SORTED_URLS, keeping at most nine names.
		 */
		private void sortrecentlySearch(){
			// Fresh lists each call, so calling again does not append to the previous results.
			paddedRecentNames = new ArrayList<String>();
			recentNames = new ArrayList<String>();
			sortedUrls = getActivity().getSharedPreferences("SORTED_URLS", Context.MODE_PRIVATE);
			Map<String, ?> allsortedUrls = sortedUrls.getAll();

			final TreeMap<String, String> sortedUrlMap = new TreeMap<String, String>();
			if (allsortedUrls != null) {	
			for (Map.Entry<String, ?> stringEntry : allsortedUrls.entrySet())
			{
				String key = stringEntry.getKey().toString();
				// The comparator later parses these strings with Long.valueOf, so each SORTED_URLS
				// value must be the text of a long, as putLong stores it.
				String value = stringEntry.getValue().toString();
				sortedUrlMap.put(key, value);
			}
			}
			//To get the key values
			List<String> keys = new ArrayList<String>(sortedUrlMap.keySet());

			// Keys are the address names; they are ordered by their stored selection time, most
			// recent first.
			Collections.sort(keys, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					// Arguments are reversed for newest first: times A=300, B=100, C=200 sort to
					// A, C, B.
					return Long.valueOf(sortedUrlMap.get(b)).compareTo(Long.valueOf(sortedUrlMap.get(a)));
				}
			});
				//To get the entry values
				Object[] entries = sortedUrlMap.entrySet().toArray();
			
				// Fill nine slots, padding with empty titles
				for(int i = 0; i <9; i++)
				{
					// paddedRecentNames always ends with nine items, while recentNames holds only real names,
					// so its size is the recent count. For example, 3 saved names give 9 and 3.
					if(i < entries.length){
						paddedRecentNames.add(keys.get(i));
						recentNames.add(keys.get(i));
					}
					else{
						paddedRecentNames.add("");
					}
				}
			}
	 
}
