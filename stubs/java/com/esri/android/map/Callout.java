// Stand-in for ArcGIS Runtime for Android's Callout (SDK not served here): shows its content view
// inside the MapView at the screen position of a map point; hide() takes it off the map.
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;

import com.esri.core.geometry.Point;

public class Callout {
    private final MapView map;
    private View content;
    private Point location;
    private int styleRes;

    Callout(MapView map) {
        this.map = map;
    }

    public void setStyle(int xmlRes) {
        styleRes = xmlRes;
    }

    public void show(Point location, View content) {
        hide();
        this.location = location;
        this.content = content;
        if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
        map.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        float[] s = map.toScreen(location);
        if (s != null) {
            content.setTranslationX(s[0]);
            content.setTranslationY(s[1]);
        }
    }

    public void hide() {
        if (content != null) map.removeView(content);
        content = null;
    }
}
