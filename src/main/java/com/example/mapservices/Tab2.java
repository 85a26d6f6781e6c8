/*
 * Builds the motorcycle rates tab by inflating the car_rates layout and pointing its list field at
 * the motorcycle rates that ShowMapMain holds statically.
 */
package com.example.mapservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.mapservices.model.CarparkRate;

import hdb.android.R;

import java.util.ArrayList;

public class Tab2 extends Fragment {

	View view;
	ArrayList<CarparkRate> motorcycleRateList = new ArrayList<CarparkRate>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.car_rates, container, false);
		
		// Shares the reference rather than copying the entries.
		motorcycleRateList = ShowMapMain.motorcycleRateList;
			
		return view;
	}

}
