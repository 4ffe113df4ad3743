/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.location;

import android.content.Context;

import org.maplibre.android.location.engine.LocationEngine;
import org.maplibre.android.maps.Style;

/** What the location component is activated with: the style it adds its layers to, its engine and options. */
public final class LocationComponentActivationOptions {
    final Style style;
    final LocationEngine locationEngine;
    final LocationComponentOptions locationComponentOptions;

    private LocationComponentActivationOptions(Builder builder) {
        style = builder.style;
        locationEngine = builder.locationEngine;
        locationComponentOptions = builder.locationComponentOptions;
    }

    public static final class Builder {
        private final Style style;
        private LocationEngine locationEngine;
        private LocationComponentOptions locationComponentOptions;

        public Builder(Context context, Style style) {
            this.style = style;
        }

        public Builder locationEngine(LocationEngine engine) {
            locationEngine = engine;
            return this;
        }

        public Builder locationComponentOptions(LocationComponentOptions options) {
            locationComponentOptions = options;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(this);
        }
    }
}
