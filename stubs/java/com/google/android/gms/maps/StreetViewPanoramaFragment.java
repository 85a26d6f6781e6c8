// Stand-in for Google Maps' StreetViewPanoramaFragment (a platform Fragment; needs the Play services app):
// its view hosts the panorama, which is handed to each callback on the main looper.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class StreetViewPanoramaFragment extends Fragment {
    private FrameLayout view;
    private StreetViewPanorama panorama;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) view = new FrameLayout(inflater.getContext());
        return view;
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (panorama == null) panorama = new StreetViewPanorama(view != null ? view : (view = new FrameLayout(getActivity())));
            callback.onStreetViewPanoramaReady(panorama);
        });
    }
}
