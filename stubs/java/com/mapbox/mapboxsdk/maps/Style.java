// Stand-in for the Mapbox Maps SDK (its renderer is native): a map style, named by its URI, that keeps the
// sources, layers and images the app adds (ids are unique, as in the SDK: adding one twice throws).
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final String uri;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(Builder builder) {
        uri = builder.uri;
        images.putAll(builder.images);
    }

    public String getUri() { return uri; }

    public void addSource(@NonNull Source source) {
        // Throws IllegalStateException here, where the SDK throws CannotAddSourceException
        // instead.
        if (sources.containsKey(source.getId())) throw new IllegalStateException("Source " + source.getId() + " already exists");
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) { return sources.get(id); }

    /** A source still used by a layer stays, as in the SDK. */
    public boolean removeSource(@NonNull String id) {
        // Only symbol layers are checked here, whereas in the SDK a source used by any layer is
        // kept.
        for (Layer layer : layers.values())
            if (layer instanceof SymbolLayer && id.equals(((SymbolLayer) layer).getSourceId())) return false;
        return sources.remove(id) != null;
    }

    public void addLayer(@NonNull Layer layer) {
        // IllegalStateException here, where the SDK throws CannotAddLayerException.
        if (layers.containsKey(layer.getId())) throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        layers.put(layer.getId(), layer);
    }

    public Layer getLayer(@NonNull String id) { return layers.get(id); }

    public List<Layer> getLayers() { return new ArrayList<>(layers.values()); }

    public boolean removeLayer(@NonNull String id) { return layers.remove(id) != null; }

    public void addImage(@NonNull String name, @NonNull Bitmap image) { images.put(name, image); }

    public void addImages(@NonNull HashMap<String, Bitmap> images) { this.images.putAll(images); }

    public Bitmap getImage(@NonNull String id) { return images.get(id); }

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }

    public static class Builder {
        private String uri;
        private final Map<String, Bitmap> images = new HashMap<>();

        public Builder fromUri(@NonNull String uri) { this.uri = uri; return this; }

        public Builder withImage(@NonNull String id, @NonNull Bitmap image) { images.put(id, image); return this; }
    }
}
