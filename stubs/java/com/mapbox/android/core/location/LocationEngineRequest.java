// Stand-in for mapbox-android-core (not served here): how often and how precisely fixes are asked for.
package com.mapbox.android.core.location;

public final class LocationEngineRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 0;
    private final long interval;

    private LocationEngineRequest(Builder b) {
        interval = b.interval;
    }

    public long getInterval() { return interval; }

    public static final class Builder {
        private final long interval;

        public Builder(long interval) { this.interval = interval; }

        public Builder setPriority(int priority) { return this; }

        public Builder setMaxWaitTime(long maxWaitTime) { return this; }

        public LocationEngineRequest build() { return new LocationEngineRequest(this); }
    }
}
