// Stand-in for the Mapbox Maps SDK (its renderer is native): a marker's icon. Nothing is drawn here, so it
// holds no picture.
package com.mapbox.mapboxsdk.annotations;

public class Icon {
}
