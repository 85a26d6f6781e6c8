// Stand-in for ArcGIS Runtime's Graphic (SDK not served here): a geometry with its symbol and
// attributes.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

public class Graphic {
    private final Geometry geometry;
    private final Symbol symbol;
    private final Map<String, Object> attributes;

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
        this.geometry = geometry;
        this.symbol = symbol;
        this.attributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
    }

    public Object getAttributeValue(String name) {
        return attributes.get(name);
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
