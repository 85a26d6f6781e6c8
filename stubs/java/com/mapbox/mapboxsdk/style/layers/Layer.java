// Stand-in for the Mapbox Maps SDK (its renderer is native): a style layer, keeping its properties by name
// (a later value of a property replaces the earlier one).
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();

    protected Layer(String id) { this.id = id; }

    public String getId() { return id; }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> v : values) properties.put(v.name, v);
    }

    @SuppressWarnings("unchecked")
    protected <T> PropertyValue<T> property(String name) { return (PropertyValue<T>) properties.get(name); }
}
