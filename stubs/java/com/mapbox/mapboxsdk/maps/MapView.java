// Stand-in for the Mapbox Maps SDK (its renderer is native, so nothing is drawn): a FrameLayout usable from
// XML layouts. getMapAsync hands its MapboxMap (one per view) to the callback on the main looper, unless the
// view was destroyed first; the lifecycle calls the app forwards are accepted.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MapView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private MapboxMap map;
    private boolean destroyed;

    public MapView(@NonNull Context context) { super(context); }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); }

    public MapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getMapAsync(@NonNull OnMapReadyCallback callback) {
        main.post(() -> {
            if (destroyed) return;
            if (map == null) map = new MapboxMap(this);
            callback.onMapReady(map);
        });
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onLowMemory() {}

    public void onSaveInstanceState(@NonNull Bundle outState) {}

    public void onDestroy() { destroyed = true; }
}
