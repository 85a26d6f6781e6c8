/*
 * Builds the heavy-vehicle rates tab. It inflates the same car_rates layout the other tabs use and
 * points its list field at the heavy-vehicle rates held statically by ShowMapMain, which is read
 * once each time the view is created.
 */
package com.example.mapservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.mapservices.model.CarparkRate;

import hdb.android.R;

import java.util.ArrayList;

public class Tab3 extends Fragment {

	View view;
	ArrayList<CarparkRate> heavyVehicleRateList = new ArrayList<CarparkRate>();
	ArrayList<CarparkRate> carRateListWeekdays = new ArrayList<CarparkRate>();
	ArrayList<CarparkRate> carRateListSaturdays = new ArrayList<CarparkRate>();
	ArrayList<CarparkRate> carRateListSundaysPH = new ArrayList<CarparkRate>();
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.car_rates, container, false);
		// The field refers to the shared list itself, so entries that ShowMapMain adds to it later
		// are visible here too.
		heavyVehicleRateList = ShowMapMain.heavyVehicleRateList;
		ListView listViewWeekdays = (ListView) view.findViewById(R.id.listViewWeekdays);
		
		return view;
	}

}
