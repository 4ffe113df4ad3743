/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

/** Where the camera looks: its target, zoom, tilt and bearing (degrees clockwise from north). */
public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
