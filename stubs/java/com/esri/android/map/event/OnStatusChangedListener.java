// Stand-in for ArcGIS Runtime for Android's status listener (SDK not served here; see MapView):
// the map reports INITIALIZED once its first layer has read its service description.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {
    enum STATUS { INITIALIZED, INITIALIZATION_FAILED }

    void onStatusChanged(Object source, STATUS status);
}
