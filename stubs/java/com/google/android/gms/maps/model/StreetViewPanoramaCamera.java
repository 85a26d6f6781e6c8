// Stand-in for Google Maps' StreetViewPanoramaCamera (needs the Play services app): zoom, tilt and bearing.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    /**
     * Google Maps rejects a tilt outside -90 to 90 and wraps the bearing, but this stub stores
     * both unchecked.
     */
    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public StreetViewPanoramaOrientation getOrientation() { return new StreetViewPanoramaOrientation(tilt, bearing); }

    public static final class Builder {
        private float zoom, tilt, bearing;

        public Builder orientation(StreetViewPanoramaOrientation o) { tilt = o.tilt; bearing = o.bearing; return this; }

        public Builder zoom(float zoom) { this.zoom = zoom; return this; }

        public Builder tilt(float tilt) { this.tilt = tilt; return this; }

        public Builder bearing(float bearing) { this.bearing = bearing; return this; }

        public StreetViewPanoramaCamera build() { return new StreetViewPanoramaCamera(zoom, tilt, bearing); }
    }
}
