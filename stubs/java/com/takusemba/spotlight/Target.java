// Stand-in for the Spotlight library's Target (not served by Maven Central): an anchor view to light up,
// the overlay shown with it, the cut-out shape and its listener.
package com.takusemba.spotlight;

import android.view.View;

import com.takusemba.spotlight.shape.Shape;

public final class Target {
    final View anchor, overlay;
    final Shape shape;
    final OnTargetListener listener;

    Target(Builder b) {
        anchor = b.anchor;
        overlay = b.overlay;
        shape = b.shape;
        listener = b.listener;
    }

    public static final class Builder {
        private View anchor, overlay;
        private Shape shape;
        private OnTargetListener listener;

        public Builder setAnchor(View anchor) { this.anchor = anchor; return this; }

        public Builder setOverlay(View overlay) { this.overlay = overlay; return this; }

        public Builder setShape(Shape shape) { this.shape = shape; return this; }

        public Builder setOnTargetListener(OnTargetListener listener) { this.listener = listener; return this; }

        public Target build() { return new Target(this); }
    }
}
