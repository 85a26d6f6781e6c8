// Stand-in for Google Maps' StreetViewPanorama (needs the Play services app and Google's imagery): keeps the
// position and camera it is given, reports the position to the change listener on the main looper, maps
// viewing directions to points of its view (and taps back to directions for the click listener).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    public interface OnStreetViewPanoramaClickListener {
        void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation);
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);
    private StreetViewPanoramaLocation location;
    private OnStreetViewPanoramaChangeListener changeListener;
    private OnStreetViewPanoramaClickListener clickListener;

    StreetViewPanorama(View view) {
        this.view = view;
        view.setOnTouchListener((v, e) -> {
            if (e.getAction() == android.view.MotionEvent.ACTION_UP && clickListener != null)
                clickListener.onStreetViewPanoramaClick(pointToOrientation(new Point((int) e.getX(), (int) e.getY())));
            return true;
        });
    }

    /** A panorama at the given place (none for null), reported to the change listener once loaded. */
    public void setPosition(LatLng position) {
        location = position == null ? null : new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0], position,
                String.format(java.util.Locale.US, "%.6f,%.6f", position.latitude, position.longitude));
        StreetViewPanoramaLocation now = location;
        main.post(() -> { if (changeListener != null) changeListener.onStreetViewPanoramaChange(now); });
    }

    public StreetViewPanoramaLocation getLocation() { return location; }

    public StreetViewPanoramaCamera getPanoramaCamera() { return camera; }

    public void animateTo(StreetViewPanoramaCamera target, long durationMs) {
        main.postDelayed(() -> camera = target, durationMs);
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener l) { changeListener = l; }

    public void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener l) { clickListener = l; }

    private float[] fov() {
        float h = (float) (90 / Math.pow(2, camera.zoom));
        return new float[]{h, view.getWidth() == 0 ? h : h * view.getHeight() / view.getWidth()};
    }

    /** The point of the view showing this direction, or null when it is off screen. */
    public Point orientationToPoint(StreetViewPanoramaOrientation o) {
        if (location == null || view.getWidth() == 0) return null;
        float[] fov = fov();
        float db = ((o.bearing - camera.bearing) % 360 + 540) % 360 - 180, dt = o.tilt - camera.tilt;
        if (Math.abs(db) > fov[0] / 2 || Math.abs(dt) > fov[1] / 2) return null;
        return new Point(Math.round(view.getWidth() * (0.5f + db / fov[0])), Math.round(view.getHeight() * (0.5f - dt / fov[1])));
    }

    public StreetViewPanoramaOrientation pointToOrientation(Point p) {
        float[] fov = fov();
        float w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        return new StreetViewPanoramaOrientation(camera.tilt + (0.5f - p.y / h) * fov[1],
                ((camera.bearing + (p.x / w - 0.5f) * fov[0]) % 360 + 360) % 360);
    }
}
