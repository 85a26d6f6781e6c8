/*
 * Hosts a Mapbox MapView inside a fragment. The SDK is initialised with the app's access token
 * before the layout is inflated. The view is then passed the saved state and each lifecycle event
 * of the fragment, ending with its destruction when the fragment's view goes away.
 */
package com.example.mapservices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapView;

import hdb.android.R;

public class ShowMapBoxFragment extends Fragment {

    private View view; 
    private MapView mapView;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
        // Runs before inflation because the MapView in the layout needs the Mapbox instance and
        // token when it is built.
        Mapbox.getInstance(getActivity(), getString(R.string.access_token));
        view = inflater.inflate(
	            R.layout.mapbox, container, false);

	    return view;
	}
	
	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState); 
		mapView = view.findViewById(R.id.mapView);
		// Gives the map its saved state so it can restore itself after recreation.
		mapView.onCreate(savedInstanceState);
	}

	// The map view follows the fragment's lifecycle, as Mapbox requires.
	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroyed with the fragment's view rather than the fragment, since the MapView belongs
		// to that view.
		mapView.onDestroy();
	}
}
