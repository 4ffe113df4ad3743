/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.location;

import android.content.Context;

/** How the location component shows the location: pulse, animations, elevation, tracking thresholds, colours. */
public final class LocationComponentOptions {
    boolean pulseEnabled;
    boolean compassAnimationEnabled;
    boolean accuracyAnimationEnabled;
    float elevation;
    float trackingAnimationDurationMultiplier = 1f;
    float trackingMultiFingerMoveThreshold;
    float trackingInitialMoveThreshold;
    int accuracyColor;
    int foregroundTintColor;
    int backgroundTintColor;

    private LocationComponentOptions() {
    }

    public static Builder builder(Context context) {
        // The context is ignored, so unset options stay false or zero (multiplier 1), whereas
        // MapLibre takes its defaults from the context's location component style.
        return new Builder();
    }

    public static final class Builder {
        private final LocationComponentOptions options = new LocationComponentOptions();

        public Builder pulseEnabled(boolean enabled) {
            options.pulseEnabled = enabled;
            return this;
        }

        public Builder compassAnimationEnabled(boolean enabled) {
            options.compassAnimationEnabled = enabled;
            return this;
        }

        public Builder accuracyAnimationEnabled(boolean enabled) {
            options.accuracyAnimationEnabled = enabled;
            return this;
        }

        public Builder elevation(float elevation) {
            options.elevation = elevation;
            return this;
        }

        public Builder trackingAnimationDurationMultiplier(float multiplier) {
            options.trackingAnimationDurationMultiplier = multiplier;
            return this;
        }

        public Builder trackingMultiFingerMoveThreshold(float threshold) {
            options.trackingMultiFingerMoveThreshold = threshold;
            return this;
        }

        public Builder trackingInitialMoveThreshold(float threshold) {
            options.trackingInitialMoveThreshold = threshold;
            return this;
        }

        public Builder accuracyColor(int color) {
            options.accuracyColor = color;
            return this;
        }

        public Builder foregroundTintColor(int color) {
            options.foregroundTintColor = color;
            return this;
        }

        public Builder backgroundTintColor(int color) {
            options.backgroundTintColor = color;
            return this;
        }

        public LocationComponentOptions build() {
            // Returns the same object each time, so later builder calls still change it;
            // MapLibre's build() makes a new one.
            return options;
        }
    }
}
