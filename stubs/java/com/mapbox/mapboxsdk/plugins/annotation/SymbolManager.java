// Stand-in for the Mapbox annotation plugin (the Maps SDK's renderer is native): keeps the symbols of one map
// and deletes them on request; onDestroy drops them all.
package com.mapbox.mapboxsdk.plugins.annotation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import java.util.ArrayList;
import java.util.List;

public class SymbolManager {
    private final List<Symbol> symbols = new ArrayList<>();

    public SymbolManager(@NonNull MapView mapView, @NonNull MapboxMap mapboxMap, @Nullable Style style) {}

    public void delete(List<Symbol> list) { symbols.removeAll(list); }

    public void deleteAll() { symbols.clear(); }

    public void onDestroy() { symbols.clear(); }
}
