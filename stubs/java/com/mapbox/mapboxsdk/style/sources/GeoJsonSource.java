// Stand-in for the Mapbox Maps SDK (its renderer is native): a GeoJSON source. Like the SDK it takes a copy
// of the features when they are set, so later changes to them show only after setGeoJson.
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.Nullable;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {
    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(FeatureCollection collection) {
        List<Feature> copy = collection == null ? null : FeatureCollection.fromJson(collection.toJson()).features();
        features = copy == null ? new ArrayList<>() : copy;
    }

    /** The features held, those passing the filter if one is given. */
    public List<Feature> querySourceFeatures(@Nullable Expression filter) {
        List<Feature> out = new ArrayList<>();
        for (Feature f : features) if (filter == null || Boolean.TRUE.equals(filter.evaluate(f))) out.add(f);
        return out;
    }
}
