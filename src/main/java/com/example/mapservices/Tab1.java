/*
 * Shows car parking rates in a list. Each time the view is built, it inflates the car_rates
 * layout, copies the rates that ShowMapMain holds statically into this fragment's weekday list,
 * and binds that list to the weekday ListView through CarRateAdapter.
 */
package com.example.mapservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.mapservices.adapter.CarRateAdapter;
import com.example.mapservices.model.CarparkRate;

import hdb.android.R;

import java.util.ArrayList;

public class Tab1 extends Fragment {

	View view;
	ArrayList<CarparkRate> carRateList = new ArrayList<CarparkRate>();
	ArrayList<CarparkRate> carRateListWeekdays = new ArrayList<CarparkRate>();
	ArrayList<CarparkRate> carRateListSaturdays = new ArrayList<CarparkRate>();
	ArrayList<CarparkRate> carRateListSundaysPH = new ArrayList<CarparkRate>();
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.car_rates, container, false);

		// The field now refers to the shared list itself, not a copy, so it holds whatever
		// ShowMapMain has stored when this view is created.
		carRateList = ShowMapMain.carRateList;
		
		ListView listViewWeekdays = (ListView) view.findViewById(R.id.listViewWeekdays);
		
		// Refills the field list from the shared rates each time the view is created.
		carRateListWeekdays.clear();
		for(int i = 0; i < carRateList.size(); i++){
			carRateListWeekdays.add(carRateList.get(i));
		}
    	 
		// The adapter is given the fragment's own copy, so the shared list can change without
		// touching the rows built here.
		listViewWeekdays.setAdapter(new CarRateAdapter(getActivity(), carRateListWeekdays));
		
		return view;
	}
}
