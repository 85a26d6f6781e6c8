/*
 * Shows the top-level e-service categories as a list and opens a sub-category screen for the
 * tapped one. onCreateView resets the static lists and builds the API client, then
 * onActivityCreated starts an asynchronous fetch. The fetch callback parses the nested category,
 * subcategory and eservice JSON into static lists and fills the items and urlHexs arrays that back
 * the adapter. Because the lists are static, the last parsed data outlives this instance and is
 * replaced on each new view. onListItemClick reads items and urlHexs by the tapped position, so it
 * depends on the fetch having finished.
 */
package com.example.eservices;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.example.eservices.model.ServiceCategoryList;
import com.example.eservices.model.ServiceList;
import com.example.eservices.model.ServiceSubCategoryList;
import com.example.mobilehdb.adapter.CustomAdapter;
import com.example.util.TypeFaceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import hdb.android.CommonData;
import hdb.android.R;
import hdb.android.retrofit.ApiClient;
import hdb.android.retrofit.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListServiceActivityMain extends ListFragment {
	
	int mStackLevel = 1;
	AlertDialog builderDialog;
	/**
	 * Category names in list order, filled by the fetch callback; list position i shows items[i].
	 */
	private static String[] items;
	/**
	 * Parallel to items, holding each category's index, which equals its position because
	 * setIndex(i) uses the loop counter, e.g. the third category gets 2.
	 */
	private static int[] urlHexs;

	/**
	 * Name of the last tapped category; static, so it outlives this fragment instance.
	 */
	public static String mainCategory = "";
	ApiInterface apiInterface;

	//to draw menu items
	public static ArrayList<ServiceCategoryList> serviceCategoryList = new ArrayList<ServiceCategoryList>();
	public static ServiceCategoryList categoryList = new ServiceCategoryList();

	//to draw sub menu items
	public static ArrayList<ServiceSubCategoryList> serviceSubCategoryArrayList = new ArrayList<ServiceSubCategoryList>();
	public static ServiceSubCategoryList subCategoryList = new ServiceSubCategoryList();
	public static ArrayList<ArrayList<ServiceSubCategoryList>> serviceSubArrayList = new ArrayList<ArrayList<ServiceSubCategoryList>>();

	//for full list of services
	public static ArrayList<ServiceList> serviceArrayList = new ArrayList<ServiceList>();
	public static ServiceList serviceList = new ServiceList();

    String urlString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.home_main_layout, container, false);

		// Replacing the static lists here keeps a recreated view from appending a second copy of
		// the data to the previous load's entries.
		serviceCategoryList = new ArrayList<ServiceCategoryList>();
		categoryList = new ServiceCategoryList();

		serviceSubCategoryArrayList = new ArrayList<ServiceSubCategoryList>();
		subCategoryList = new ServiceSubCategoryList();
		serviceSubArrayList = new ArrayList<ArrayList<ServiceSubCategoryList>>();

		serviceArrayList = new ArrayList<ServiceList>();
		serviceList = new ServiceList();

		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		TypeFaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Cabin-Bold.ttf");

		// Must be set before onActivityCreated runs retrieveListing, which uses it; onCreateView
		// comes first in the fragment lifecycle.
		apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {


		retrieveListing();

		super.onActivityCreated(savedInstanceState);
	}


	private void retrieveListing() {
		getFromJSON();
	}

	private void getFromJSON() {
		// The call is enqueued, so this returns at once and the list is filled later in
		// onResponse; onFailure leaves the list as it is.
		Call<ResponseBody> call = apiInterface.getServiceList();
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {



					// Retrofit leaves body() null for non-2xx responses, so those leave the list
					// empty.
					if (response.body() == null) {
						return;
					}
					// The expected shape is eservicelist.category[], each with name and
					// subcategory[], each with name and eservice[]. Any missing key makes a get
					// call throw, which stops the parse with the lists partly filled and no
					// adapter set.
					JSONObject root = new JSONObject(response.body().string());
					JSONObject jObject = root.getJSONObject("eservicelist");
					JSONArray categories = jObject.getJSONArray("category");

					for(int i=0;i<categories.length();i++)
					{
						JSONObject categoryObject = categories.getJSONObject(i);
						categoryList = new ServiceCategoryList();
						categoryList.setName(categoryObject.getString("name"));
						// The index is the position in the JSON array; it is later copied into
						// urlHexs and passed on as urlHex.
						categoryList.setIndex(i);

						// Only the first category gets an explicit empty URL string.
						if(categoryList.getIndex()==0){
							categoryList.setUrls("");
						}
						serviceCategoryList.add(categoryList);


						//now get subcategory + their eservices
						JSONArray subcategories = categoryObject.getJSONArray("subcategory");
						for(int j=0;j<subcategories.length();j++)
						{
							JSONObject subcategoryObject = subcategories.getJSONObject(j);
							subCategoryList = new ServiceSubCategoryList();
							subCategoryList.setCategoryName(categoryObject.getString("name"));
							subCategoryList.setSubCategoryName(subcategoryObject.getString("name"));
							serviceSubCategoryArrayList.add(subCategoryList);
							serviceSubArrayList.add(serviceSubCategoryArrayList);

							JSONArray eservices = subcategoryObject.getJSONArray("eservice");
							for(int k=0;k<eservices.length();k++)
							{
								JSONObject eserviceObject = eservices.getJSONObject(k);
								serviceList = new ServiceList();
								// Each service carries its category and subcategory names, its
								// only link back to its parents in the flat serviceArrayList.
								serviceList.setCategoryName(categoryObject.getString("name"));
								serviceList.setSubCategoryName(subcategoryObject.getString("name"));
								serviceList.setServiceId(eserviceObject.getString("eserviceid"));
								serviceList.setServiceName(eserviceObject.getString("eservicename"));
								serviceList.setServiceDescription(eserviceObject.getString("eservicedescription"));
								serviceList.setTimeComplete(eserviceObject.getString("timecomplete"));
								serviceList.setSingpass(eserviceObject.getString("singpass"));
								serviceList.setPayment(eserviceObject.getString("payment"));
								serviceList.setUrl(eserviceObject.getString("url"));
								serviceList.setFileupload(eserviceObject.getString("fileupload"));

								serviceArrayList.add(serviceList);
							}
						}

					}


					// With zero categories no adapter is set, leaving the list unchanged.
					if(serviceCategoryList.size()>0)
					{
						items = new String[serviceCategoryList.size()];
						urlHexs = new int[serviceCategoryList.size()];
						// For categories [A, B] this yields items {A, B} and urlHexs {0, 1}.
						for(int i=0;i<serviceCategoryList.size();i++){
							items[i] = serviceCategoryList.get(i).getName();
							urlHexs[i] = serviceCategoryList.get(i).getIndex();
						}

						CustomAdapter adapter = new CustomAdapter(getActivity(), items);
						// This touches views; Retrofit's default Android executor runs onResponse
						// on the main thread.
						setListAdapter(adapter);

					}
				}
				catch (JSONException | IOException e) {
					e.getMessage();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes items and urlHexs directly because the adapter was built from items in
		// the same order.
		mainCategory = items[position];

		//Firebase GA
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		// Logs a screenView event named after the tapped category, e.g. tapping B logs "e-Services
		// - List - B".
		Bundle bundle = new Bundle();
		bundle.putString("screenName", "e-Services - List - " + mainCategory);
		bundle.putString("environment", CommonData.site_environment);
		bundle.putString("gtm_container_id_version", CommonData.GTM_ID);
		mFirebaseAnalytics.logEvent("screenView", bundle);

		// SubCategoryFragment is started as an activity through an explicit intent; subtitle is
		// empty at this level and urlHex passes the category index.
		Intent subCategoryIntent = new Intent(getActivity(), SubCategoryFragment.class);
		Bundle extras = new Bundle();
		extras.putString("title", items[position]);
		extras.putString("mainCategory", mainCategory);
		extras.putString("subtitle", "");
		extras.putInt("urlHex", urlHexs[position]);
		subCategoryIntent.putExtras(extras);
		startActivity(subCategoryIntent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	 }
	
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
		
		// Dismisses the dialog if one is held, then drops the reference so the closed dialog is
		// not kept.
		if(builderDialog!=null){
			builderDialog.dismiss();
			builderDialog = null;
		}
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

}
