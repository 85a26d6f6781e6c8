// Stand-in for the Mapbox Maps SDK (its renderer is native): makes the symbol layer properties the app sets.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public final class PropertyFactory {
    private PropertyFactory() {}

    public static PropertyValue<String> iconImage(String value) { return new PropertyValue<>("icon-image", value); }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) { return new PropertyValue<>("icon-allow-overlap", value); }

    public static PropertyValue<Float[]> iconOffset(Float[] value) { return new PropertyValue<>("icon-offset", value); }

    public static PropertyValue<Float> iconSize(Float value) { return new PropertyValue<>("icon-size", value); }

    public static PropertyValue<String> iconAnchor(String value) { return new PropertyValue<>("icon-anchor", value); }

    public static PropertyValue<String> textField(String value) { return new PropertyValue<>("text-field", value); }

    public static PropertyValue<Expression> textField(Expression value) { return new PropertyValue<>("text-field", value); }

    public static PropertyValue<Float[]> textOffset(Float[] value) { return new PropertyValue<>("text-offset", value); }
}
