// Stand-in for the Mapbox Maps SDK (its renderer is native): the attribution and logo, which no renderer draws here.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    UiSettings() {}

    public void setAttributionEnabled(boolean enabled) { }

    public void setLogoEnabled(boolean enabled) { }
}
