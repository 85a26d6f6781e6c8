// Stand-in for ArcGIS Runtime for Android's tiled map service layer (SDK not served here; tiles
// are drawn natively): keeps the service URL, whose description the MapView reads.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {
    public ArcGISTiledMapServiceLayer(String url) {
        super(url);
    }
}
