// Stand-in for the Mapbox Maps SDK (its renderer is native): what a LocationComponent is activated with.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import androidx.annotation.NonNull;
import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
    private final Context context;
    private final Style style;
    private final boolean useDefaultLocationEngine;

    private LocationComponentActivationOptions(Builder b) {
        context = b.context;
        style = b.style;
        useDefaultLocationEngine = b.useDefaultLocationEngine;
    }

    public static Builder builder(@NonNull Context context, @NonNull Style style) { return new Builder(context, style); }

    public Context context() { return context; }

    public Style style() { return style; }

    public boolean useDefaultLocationEngine() { return useDefaultLocationEngine; }

    public static final class Builder {
        private final Context context;
        private final Style style;
        private boolean useDefaultLocationEngine = true;

        Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder useDefaultLocationEngine(boolean use) { useDefaultLocationEngine = use; return this; }

        /**
         * Builds without checking the style, unlike the SDK, which throws if the Style is not yet
         * fully loaded.
         */
        public LocationComponentActivationOptions build() { return new LocationComponentActivationOptions(this); }
    }
}
