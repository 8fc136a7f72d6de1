/*
 * Stand-in for Urban Airship's com.urbanairship.location.LocationRequestOptions, which no registry
 * serves: how often and how precisely locations are requested.
 */
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

public class LocationRequestOptions {

    private final int priority;
    private final float minDistance;
    private final long minTimeMillis;

    private LocationRequestOptions(Builder builder) {
        priority = builder.priority;
        minDistance = builder.minDistance;
        minTimeMillis = builder.minTimeMillis;
    }

    /**
     * Negative distances or times and unknown priorities are kept as given here; Airship's builder
     * rejects them with IllegalArgumentException.
     */
    public static class Builder {
        private int priority;
        private float minDistance;
        private long minTimeMillis;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setMinDistance(float meters) {
            this.minDistance = meters;
            return this;
        }

        public Builder setMinTime(long time, TimeUnit unit) {
            this.minTimeMillis = unit.toMillis(time);
            return this;
        }

        public LocationRequestOptions build() {
            return new LocationRequestOptions(this);
        }
    }
}
