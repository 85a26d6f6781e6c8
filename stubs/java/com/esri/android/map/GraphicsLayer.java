// Stand-in for ArcGIS Runtime for Android's GraphicsLayer (SDK not served here): keeps its
// graphics by id and finds those near a screen position through the map it was added to.
package com.esri.android.map;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {
    private final Map<Integer, Graphic> graphics = new LinkedHashMap<>();
    private int nextId = 1;

    public GraphicsLayer() {
        super(null);
    }

    public synchronized int addGraphic(Graphic graphic) {
        graphics.put(nextId, graphic);
        return nextId++;
    }

    public synchronized Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    public synchronized void removeAll() {
        graphics.clear();
    }

    /** Ids of the point graphics within tolerance pixels of (x, y) on screen, nearest first. */
    public synchronized int[] getGraphicIDs(float x, float y, int tolerance) {
        List<double[]> hits = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) {
                if (!(e.getValue().getGeometry() instanceof Point)) continue;
                float[] s = map.toScreen((Point) e.getValue().getGeometry());
                if (s != null && Math.abs(s[0] - x) <= tolerance && Math.abs(s[1] - y) <= tolerance) {
                    hits.add(new double[]{Math.hypot(s[0] - x, s[1] - y), e.getKey()});
                }
            }
        }
        hits.sort((a, b) -> Double.compare(a[0], b[0]));
        int[] ids = new int[hits.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = (int) hits.get(i)[1];
        return ids;
    }
}
