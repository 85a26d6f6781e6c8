// Stand-in for the Spotlight library (not served by Maven Central): a layer over the activity, dimmed in
// the background colour with the current target's anchor cut out, showing that target's overlay; start()
// shows the first target, next() the following one (or finishes after the last), finish() removes it.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class Spotlight {
    private final Activity activity;
    private final List<Target> targets;
    private final int background;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final OnSpotlightListener listener;
    private FrameLayout layer;
    private int current = -1;

    private Spotlight(Builder b) {
        activity = b.activity;
        targets = new ArrayList<>(b.targets);
        background = b.background;
        duration = b.duration;
        interpolator = b.interpolator;
        listener = b.listener;
    }

    public void start() {
        if (layer != null) return;
        layer = new FrameLayout(activity) {
            private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

            {
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                setClickable(true);
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                int saved = canvas.saveLayer(null, null);
                canvas.drawColor(background);
                Target t = current >= 0 ? targets.get(current) : null;
                if (t != null && t.anchor != null && t.shape != null) {
                    int[] a = new int[2], me = new int[2];
                    t.anchor.getLocationInWindow(a);
                    getLocationInWindow(me);
                    // The cut-out is drawn at full size at once, whereas in the Spotlight library
                    // the shape grows in over its own animation.
                    t.shape.draw(canvas, new PointF(a[0] - me[0] + t.anchor.getWidth() / 2f,
                            a[1] - me[1] + t.anchor.getHeight() / 2f), clear);
                }
                canvas.restoreToCount(saved);
                super.dispatchDraw(canvas);
            }
        };
        layer.setAlpha(0f);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layer.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
        if (listener != null) listener.onStarted();
        // The first target is shown at once, while the layer is still fading in; the Spotlight
        // library shows it only once the fade-in has ended.
        show(0);
    }

    private void show(int i) {
        current = i;
        Target t = targets.get(i);
        if (t.overlay != null) layer.addView(t.overlay);
        if (t.listener != null) t.listener.onStarted();
        layer.invalidate();
    }

    private void endCurrent() {
        Target t = targets.get(current);
        if (t.listener != null) t.listener.onEnded();
        if (t.overlay != null) layer.removeView(t.overlay);
        current = -1;
    }

    public void next() {
        if (layer == null || current < 0) return;
        int following = current + 1;
        endCurrent();
        if (following < targets.size()) show(following);
        else finish();
    }

    /**
     * Removes the layer at once, without the fade-out that the Spotlight library plays over the
     * set duration before onEnded is called.
     */
    public void finish() {
        if (layer == null) return;
        if (current >= 0) endCurrent();
        ((ViewGroup) layer.getParent()).removeView(layer);
        layer = null;
        if (listener != null) listener.onEnded();
    }

    public static final class Builder {
        private final Activity activity;
        private List<Target> targets = new ArrayList<>();
        private int background = Color.argb(0xCC, 0, 0, 0);
        private long duration = 1000L;
        private TimeInterpolator interpolator;
        private OnSpotlightListener listener;

        public Builder(Activity activity) { this.activity = activity; }

        public Builder setTargets(List<Target> targets) { this.targets = targets; return this; }

        public Builder setBackgroundColorRes(int colorRes) { background = activity.getColor(colorRes); return this; }

        public Builder setDuration(long millis) { duration = millis; return this; }

        public Builder setAnimation(TimeInterpolator interpolator) { this.interpolator = interpolator; return this; }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) { this.listener = listener; return this; }

        public Spotlight build() { return new Spotlight(this); }
    }
}
