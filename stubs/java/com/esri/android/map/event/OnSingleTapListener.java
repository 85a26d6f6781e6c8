// Stand-in for ArcGIS Runtime for Android's single-tap listener (SDK not served here; see MapView).
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {
    void onSingleTap(float x, float y);
}
