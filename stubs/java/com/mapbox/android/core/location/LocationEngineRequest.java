// Stand-in for mapbox-android-core (not served here): how often and how precisely fixes are asked for.
package com.mapbox.android.core.location;

public final class LocationEngineRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 0;
    private final long interval;
    private final int priority;
    private final long maxWaitTime;

    private LocationEngineRequest(Builder b) {
        interval = b.interval;
        priority = b.priority;
        maxWaitTime = b.maxWaitTime;
    }

    public long getInterval() { return interval; }

    public int getPriority() { return priority; }

    public long getMaxWaitTime() { return maxWaitTime; }

    public static final class Builder {
        private final long interval;
        private int priority = PRIORITY_HIGH_ACCURACY;
        private long maxWaitTime;

        public Builder(long interval) { this.interval = interval; }

        public Builder setPriority(int priority) { this.priority = priority; return this; }

        public Builder setMaxWaitTime(long maxWaitTime) { this.maxWaitTime = maxWaitTime; return this; }

        public LocationEngineRequest build() { return new LocationEngineRequest(this); }
    }
}
