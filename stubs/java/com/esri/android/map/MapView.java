// Stand-in for ArcGIS Runtime for Android's MapView (not served by any registry here; the real one
// draws tiles with OpenGL and native code). It keeps its layers, centre and resolution (map units
// per pixel), maps points to screen positions, turns touches into single-tap and pan callbacks, and
// when its first service layer is added reads "<url>?f=json" for the spatial reference and initial
// extent, then reports STATUS.INITIALIZED (or INITIALIZATION_FAILED) on the main thread.
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<Layer> layers = new ArrayList<>();
    private SpatialReference spatialReference;
    private Point center = new Point();
    private double resolution = 1;
    private boolean paused;
    private Callout callout;
    private LocationDisplayManager locationDisplayManager;
    private OnStatusChangedListener statusListener;
    private OnSingleTapListener singleTapListener;
    private OnPanListener panListener;
    private float[] panStart;
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) singleTapListener.onSingleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                float fx = e2.getX() + dx, fy = e2.getY() + dy;
                if (panStart == null) panStart = new float[]{e1 == null ? fx : e1.getX(), e1 == null ? fy : e1.getY()};
                if (panListener != null) panListener.prePointerMove(fx, fy, e2.getX(), e2.getY());
                center = new Point(center.getX() + dx * resolution, center.getY() - dy * resolution);
                if (panListener != null) panListener.postPointerMove(fx, fy, e2.getX(), e2.getY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps and one-finger pans are handled; pinch and double-tap zoom, which ArcGIS
        // Runtime's MapView supports, do nothing in this stub.
        gestures.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && panStart != null) {
            float[] from = panStart;
            panStart = null;
            if (panListener != null) {
                panListener.prePointerUp(from[0], from[1], event.getX(), event.getY());
                panListener.postPointerUp(from[0], from[1], event.getX(), event.getY());
            }
        }
        return true;
    }

    public void addLayer(Layer layer) {
        boolean first = layers.isEmpty();
        layers.add(layer);
        layer.map = this;
        if (first && layer.url != null) {
            new Thread(() -> readServiceInfo(layer.url)).start();
        }
    }

    private void readServiceInfo(String url) {
        OnStatusChangedListener.STATUS status;
        try (InputStream in = new URL(url + "?f=json").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONObject info = new JSONObject(out.toString("UTF-8"));
            JSONObject sr = info.getJSONObject("spatialReference");
            SpatialReference ref = SpatialReference.create(sr.optInt("latestWkid", sr.optInt("wkid")));
            JSONObject ext = info.optJSONObject("initialExtent");
            if (ext == null) ext = info.optJSONObject("fullExtent");
            Envelope extent = ext == null ? null : new Envelope(ext.getDouble("xmin"), ext.getDouble("ymin"),
                    ext.getDouble("xmax"), ext.getDouble("ymax"));
            new Handler(Looper.getMainLooper()).post(() -> {
                spatialReference = ref;
                if (extent != null && Double.isNaN(center.getX())) setExtent(extent);
                fireStatus(OnStatusChangedListener.STATUS.INITIALIZED);
            });
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> fireStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED));
        }
    }

    private void fireStatus(OnStatusChangedListener.STATUS status) {
        if (statusListener != null) statusListener.onStatusChanged(this, status);
    }

    /** Screen position of a map point, or null while the map has no centre. */
    float[] toScreen(Point p) {
        if (Double.isNaN(center.getX())) return null;
        return new float[]{(float) (getWidth() / 2.0 + (p.getX() - center.getX()) / resolution),
                (float) (getHeight() / 2.0 - (p.getY() - center.getY()) / resolution)};
    }

    public void setExtent(Envelope extent) {
        center = new Point((extent.getXMin() + extent.getXMax()) / 2, (extent.getYMin() + extent.getYMax()) / 2);
        double w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
        resolution = Math.max((extent.getXMax() - extent.getXMin()) / w, (extent.getYMax() - extent.getYMin()) / h);
        if (resolution <= 0) resolution = 1;
    }

    /**
     * animated is ignored here and the centre jumps at once, whereas ArcGIS Runtime's MapView pans
     * there with an animation when it is true.
     */
    public void centerAt(Point point, boolean animated) {
        center = new Point(point.getX(), point.getY());
    }

    /** Centres on the point and divides the resolution by factor (2 shows half the width). */
    public void zoomTo(Point point, float factor) {
        centerAt(point, false);
        resolution /= factor;
    }

    public Point getCenter() {
        return new Point(center.getX(), center.getY());
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public Callout getCallout() {
        if (callout == null) callout = new Callout(this);
        return callout;
    }

    public LocationDisplayManager getLocationDisplayManager() {
        if (locationDisplayManager == null) locationDisplayManager = new LocationDisplayManager(this);
        return locationDisplayManager;
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        statusListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setOnPanListener(OnPanListener listener) {
        panListener = listener;
    }

    /**
     * In this stub it only sets a flag that nothing reads; ArcGIS Runtime's MapView pauses its
     * rendering here until unpause().
     */
    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }
}
