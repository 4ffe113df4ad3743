/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.location;

import android.location.Location;

import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Point;

/** Keeps the location component's layers, bottom first, and its renderer. */
final class LocationLayerController {
    static final String SOURCE = "mapbox-location-source";

    private final SymbolLocationLayerRenderer locationLayerRenderer;

    LocationLayerController(Style style) {
        GeoJsonSource source = new GeoJsonSource(SOURCE);
        style.addSource(source);
        style.addLayer(new CircleLayer("mapbox-location-accuracy-layer", SOURCE));
        style.addLayer(new CircleLayer("mapbox-location-pulsing-circle-layer", SOURCE));
        style.addLayer(new SymbolLayer("mapbox-location-background-layer", SOURCE));
        style.addLayer(new SymbolLayer("mapbox-location-foreground-layer", SOURCE));
        style.addLayer(new SymbolLayer("mapbox-location-bearing-layer", SOURCE));
        locationLayerRenderer = new SymbolLocationLayerRenderer(source);
    }

    void setLocation(Location location) {
        locationLayerRenderer.setLocation(location);
    }

    void setBearing(float bearing) {
        locationLayerRenderer.locationFeature.addNumberProperty("bearing", bearing);
    }

    void setCompassStatus(int status) {
        locationLayerRenderer.locationFeature.addNumberProperty("compass-status", status);
    }
}

/**
 * Keeps the one location feature in the location source: its point follows the location, its
 * properties stay the same object throughout, so whoever holds the feature sees what is set on it.
 */
final class SymbolLocationLayerRenderer {
    private final GeoJsonSource source;
    Feature locationFeature = Feature.fromGeometry(Point.fromLngLat(0, 0));

    SymbolLocationLayerRenderer(GeoJsonSource source) {
        this.source = source;
    }

    /** Null hides the location. */
    void setLocation(Location location) {
        if (location != null) {
            locationFeature = Feature.fromGeometry(Point.fromLngLat(location.getLongitude(), location.getLatitude()),
                    locationFeature.properties());
            locationFeature.addNumberProperty("accuracy", location.getAccuracy());
        }
        source.setGeoJson(FeatureCollection.fromFeatures(location == null ? new Feature[0] : new Feature[]{locationFeature}));
    }
}
