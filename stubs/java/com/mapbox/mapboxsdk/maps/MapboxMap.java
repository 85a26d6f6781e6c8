// Stand-in for the Mapbox Maps SDK (its renderer is native): the map behind a MapView. It keeps the style,
// camera (held within the min/max zoom; a move by the app ends the location tracking), legacy markers and the
// listeners the app sets. setStyle hands the loaded Style to onStyleLoaded on the main looper;
// queryRenderedFeatures finds the point features of the named symbol layers (after their filter) whose icon box,
// placed as Projection places it, holds the point.
// Extra hooks (not in the SDK) for tests and the harness, standing in for a user's taps:
//   performMapClick(LatLng)       - a tap on the map: the map click listeners, until one returns true;
//   performMarkerClick(Marker)    - a tap on a marker: its listener; unless that returns true, selectMarker;
//   performInfoWindowClick(Marker)- a tap on an open info window: its listener;
//   getInfoWindow(Marker)         - the info window view the InfoWindowAdapter made for a selected marker.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import androidx.annotation.NonNull;
import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MapboxMap {
    private static final Pattern TOKEN = Pattern.compile("\\{([^}]+)\\}");
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final LocationComponent locationComponent;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double minZoom = 0, maxZoom = 25.5;
    private Style style, pendingStyle;
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, View> infoWindows = new HashMap<>();
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    MapboxMap(MapView view) {
        this.view = view;
        projection = new Projection(this, view);
        locationComponent = new LocationComponent(this);
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public Projection getProjection() { return projection; }

    public LocationComponent getLocationComponent() { return locationComponent; }

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style next = new Style(builder);
        pendingStyle = next;
        style = null;
        main.post(() -> {
            if (pendingStyle != next) return;
            pendingStyle = null;
            style = next;
            if (callback != null) callback.onStyleLoaded(next);
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleWaiters);
            styleWaiters.clear();
            for (Style.OnStyleLoaded w : waiting) w.onStyleLoaded(next);
        });
    }

    /** The style once it has loaded, else null. */
    public Style getStyle() { return style; }

    /** Calls back now if the style has loaded, else once it has. */
    public void getStyle(@NonNull Style.OnStyleLoaded callback) {
        if (style != null) callback.onStyleLoaded(style);
        else styleWaiters.add(callback);
    }

    public void setMinZoomPreference(double zoom) { minZoom = zoom; move(m -> camera); }

    public void setMaxZoomPreference(double zoom) { maxZoom = zoom; move(m -> camera); }

    public CameraPosition getCameraPosition() { return camera; }

    /** A move by the app ends the location component's tracking. */
    public void moveCamera(CameraUpdate update) {
        locationComponent.setCameraMode(CameraMode.NONE);
        move(update);
    }

    private void move(CameraUpdate update) {
        CameraPosition p = update.getCameraPosition(this);
        camera = new CameraPosition(p.target != null ? p.target : camera.target,
                Math.max(minZoom, Math.min(maxZoom, p.zoom >= 0 ? p.zoom : camera.zoom)),
                p.tilt >= 0 ? p.tilt : camera.tilt, p.bearing >= 0 ? p.bearing : camera.bearing);
    }

    /** No frames are drawn, so the camera gets to the end of the animation at once. */
    public void animateCamera(CameraUpdate update, int durationMs) { moveCamera(update); }

    public void addOnMapClickListener(@NonNull OnMapClickListener listener) { mapClickListeners.add(listener); }

    /** Hook: a tap on the map at point. */
    public boolean performMapClick(@NonNull LatLng point) {
        for (OnMapClickListener l : new ArrayList<>(mapClickListeners)) if (l.onMapClick(point)) return true;
        return false;
    }

    public List<Feature> queryRenderedFeatures(@NonNull PointF point, String... layerIds) {
        List<Feature> hits = new ArrayList<>();
        if (style == null) return hits;
        for (String id : layerIds) {
            Layer layer = style.getLayer(id);
            if (!(layer instanceof SymbolLayer)) continue;
            SymbolLayer symbols = (SymbolLayer) layer;
            Source source = style.getSource(symbols.getSourceId());
            if (!(source instanceof GeoJsonSource)) continue;
            for (Feature f : ((GeoJsonSource) source).querySourceFeatures(symbols.getFilter())) {
                if (!(f.geometry() instanceof Point)) continue;
                Point p = (Point) f.geometry();
                PointF at = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                if (iconBox(symbols, f, at).contains(point.x, point.y)) hits.add(f);
            }
        }
        return hits;
    }

    private RectF iconBox(SymbolLayer layer, Feature f, PointF at) {
        float density = view.getResources().getDisplayMetrics().density;
        float scale = layer.getIconSize() != null ? layer.getIconSize().value : 1f;
        Bitmap image = layer.getIconImage() != null ? style.getImage(resolve(layer.getIconImage().value, f)) : null;
        float w = (image != null ? image.getWidth() : 32 * density) * scale;
        float h = (image != null ? image.getHeight() : 32 * density) * scale;
        float x = at.x, y = at.y;
        PropertyValue<Float[]> offset = layer.getIconOffset();
        if (offset != null) {
            x += offset.value[0] * scale * density;
            y += offset.value[1] * scale * density;
        }
        float top = layer.getIconAnchor() != null && "bottom".equals(layer.getIconAnchor().value) ? y - h : y - h / 2;
        return new RectF(x - w / 2, top, x + w / 2, top + h);
    }

    /** Fills "{key}" tokens from the feature's properties. */
    private static String resolve(String text, Feature f) {
        Matcher m = TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            JsonElement value = f.getProperty(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null || value.isJsonNull() ? "" : value.getAsString()));
        }
        return m.appendTail(out).toString();
    }

    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker marker = options.getMarker();
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    /** Removes every marker (and its info window). */
    public void clear() {
        markers.clear();
        infoWindows.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }

    /** Selects the marker alone and opens its info window (made by the adapter, if one is set). */
    public void selectMarker(@NonNull Marker marker) {
        infoWindows.clear();
        if (infoWindowAdapter != null) infoWindows.put(marker, infoWindowAdapter.getInfoWindow(marker));
    }


    /** Hook: the open info window of a selected marker, or null. */
    public View getInfoWindow(@NonNull Marker marker) { return infoWindows.get(marker); }

    /** Hook: a tap on a marker. */
    public boolean performMarkerClick(@NonNull Marker marker) {
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled) selectMarker(marker);
        return handled;
    }

    /** Hook: a tap on a marker's open info window. */
    public boolean performInfoWindowClick(@NonNull Marker marker) {
        return infoWindowClickListener != null && infoWindowClickListener.onInfoWindowClick(marker);
    }

    public interface OnMapClickListener {
        boolean onMapClick(@NonNull LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(@NonNull Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(@NonNull Marker marker);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(@NonNull Marker marker);
    }
}
