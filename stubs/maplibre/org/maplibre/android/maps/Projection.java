/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

/** Web Mercator: the whole world is 512 logical pixels wide at zoom 0, the camera's target at the view's centre. */
public class Projection {
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6_378_137.0;
    private final MapLibreMap map;

    Projection(MapLibreMap map) {
        this.map = map;
    }

    /** Metres per logical pixel at the latitude, at the camera's zoom. */
    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE
                / (512.0 * Math.pow(2, map.getCameraPosition().zoom));
    }

    /** The place shown at the view's pixel, the map turned by the camera's bearing. */
    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        MapView view = map.getMapView();
        float density = view.getResources().getDisplayMetrics().density;
        double world = 512.0 * Math.pow(2, camera.zoom);
        double dx = (point.x - view.getWidth() / 2.0) / density;
        double dy = (point.y - view.getHeight() / 2.0) / density;
        double bearing = Math.toRadians(camera.bearing);
        double sin = Math.sin(Math.toRadians(camera.target.getLatitude()));
        double x = (camera.target.getLongitude() + 180) / 360 * world + dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + dx * Math.sin(bearing) + dy * Math.cos(bearing);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }
}
