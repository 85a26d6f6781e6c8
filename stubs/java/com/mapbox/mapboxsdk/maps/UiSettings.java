// Stand-in for the Mapbox Maps SDK (its renderer is native): keeps whether the attribution and logo show.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private boolean attributionEnabled = true;
    private boolean logoEnabled = true;

    UiSettings() {}

    public void setAttributionEnabled(boolean enabled) { attributionEnabled = enabled; }

    public boolean isAttributionEnabled() { return attributionEnabled; }

    public void setLogoEnabled(boolean enabled) { logoEnabled = enabled; }

    public boolean isLogoEnabled() { return logoEnabled; }
}
