// Stand-in for the Mapbox Maps SDK (its renderer is native): a layer of icons and labels over the features of
// one source, with an optional filter; it keeps what is set and answers it back.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class SymbolLayer extends Layer {
    private final String sourceId;
    private Expression filter;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() { return sourceId; }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public SymbolLayer withFilter(Expression filter) {
        this.filter = filter;
        return this;
    }

    public Expression getFilter() { return filter; }

    public PropertyValue<String> getIconImage() { return property("icon-image"); }

    public PropertyValue<Float> getIconSize() { return property("icon-size"); }

    public PropertyValue<Float[]> getIconOffset() { return property("icon-offset"); }

    public PropertyValue<String> getIconAnchor() { return property("icon-anchor"); }

    public PropertyValue<?> getTextField() { return property("text-field"); }
}
