/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.location.engine;

/** How often, at most and at least, and after how much movement locations are wanted. */
public final class LocationEngineRequest {
    private final long interval;
    private final long fastestInterval;
    private final float displacement;

    private LocationEngineRequest(Builder builder) {
        interval = builder.interval;
        fastestInterval = builder.fastestInterval;
        displacement = builder.displacement;
    }

    public static final class Builder {
        private final long interval;
        private long fastestInterval;
        private float displacement;

        public Builder(long interval) {
            this.interval = interval;
        }

        public Builder setFastestInterval(long interval) {
            fastestInterval = interval;
            return this;
        }

        public Builder setDisplacement(float distance) {
            displacement = distance;
            return this;
        }

        public LocationEngineRequest build() {
            return new LocationEngineRequest(this);
        }
    }
}
