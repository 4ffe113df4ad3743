/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.location;

import android.location.Location;
import android.os.Looper;

import org.maplibre.android.location.engine.LocationEngineCallback;
import org.maplibre.android.location.engine.LocationEngineRequest;
import org.maplibre.android.location.engine.LocationEngineResult;
import org.maplibre.android.location.modes.RenderMode;

/**
 * Shows the device's location on the map: once activated it keeps its layers in the style, and while
 * enabled it takes locations from its location engine and the heading from its compass engine.
 */
public final class LocationComponent {
    private LocationLayerController locationLayerController;
    private LocationComponentActivationOptions options;
    private CompassEngine compassEngine;
    private LocationEngineRequest locationEngineRequest = new LocationEngineRequest.Builder(1000L).build();
    private int renderMode = RenderMode.NORMAL;
    private boolean enabled;

    private final LocationEngineCallback<LocationEngineResult> locationCallback = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            Location location = result.getLastLocation();
            if (location != null && locationLayerController != null) locationLayerController.setLocation(location);
        }

        @Override
        public void onFailure(Exception exception) {
            if (locationLayerController != null) locationLayerController.setLocation(null);
        }
    };

    private final CompassListener compassListener = new CompassListener() {
        @Override
        public void onCompassChanged(float userHeading) {
            if (locationLayerController != null && renderMode == RenderMode.COMPASS) locationLayerController.setBearing(userHeading);
        }

        @Override
        public void onCompassAccuracyChange(int compassStatus) {
            if (locationLayerController != null) locationLayerController.setCompassStatus(compassStatus);
        }
    };

    /** Adds the location layers to the options' style. */
    public void activateLocationComponent(LocationComponentActivationOptions options) {
        setLocationComponentEnabled(false);
        this.options = options;
        locationLayerController = new LocationLayerController(options.style);
    }

    public void setCompassEngine(CompassEngine engine) {
        if (enabled && compassEngine != null) compassEngine.removeCompassListener(compassListener);
        compassEngine = engine;
        if (enabled && engine != null) engine.addCompassListener(compassListener);
    }

    public void setLocationEngineRequest(LocationEngineRequest request) {
        locationEngineRequest = request;
        if (enabled) {
            options.locationEngine.removeLocationUpdates(locationCallback);
            options.locationEngine.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /** Only an activated component can be enabled; enabled, it asks its engines for updates. */
    public void setLocationComponentEnabled(boolean enable) {
        if (options == null || enable == enabled) return;
        enabled = enable;
        if (enable) {
            options.locationEngine.requestLocationUpdates(locationEngineRequest, locationCallback, Looper.getMainLooper());
            options.locationEngine.getLastLocation(locationCallback);
            if (compassEngine != null) compassEngine.addCompassListener(compassListener);
        } else {
            options.locationEngine.removeLocationUpdates(locationCallback);
            if (compassEngine != null) compassEngine.removeCompassListener(compassListener);
        }
    }
}
