/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public final class CameraUpdateFactory {
    /** Logical pixels of the whole world at zoom 0. */
    private static final double WORLD_SIZE = 512.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return map -> cameraPosition;
    }

    /**
     * The camera, without bearing or tilt, that shows the bounds inside the map view less the
     * padding (in pixels) on each side, centred in that space.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop,
                                               int paddingRight, int paddingBottom) {
        return map -> {
            float density = map.getMapView().getResources().getDisplayMetrics().density;
            double width = Math.max(1, map.getMapView().getWidth() - paddingLeft - paddingRight) / density;
            double height = Math.max(1, map.getMapView().getHeight() - paddingTop - paddingBottom) / density;
            double x0 = (bounds.longitudeWest + 180.0) / 360.0;
            double x1 = (bounds.longitudeEast + 180.0) / 360.0;
            double y0 = mercatorY(bounds.latitudeNorth);
            double y1 = mercatorY(bounds.latitudeSouth);
            double zoom = Math.log(Math.min(width / ((x1 - x0) * WORLD_SIZE), height / ((y1 - y0) * WORLD_SIZE))) / Math.log(2);
            // the bounds' centre, moved by half the difference of the paddings
            double scale = WORLD_SIZE * Math.pow(2, zoom) * density;
            double x = (x0 + x1) / 2 - (paddingLeft - paddingRight) / 2.0 / scale;
            double y = (y0 + y1) / 2 - (paddingTop - paddingBottom) / 2.0 / scale;
            return new CameraPosition(new LatLng(latitudeOf(y), x * 360.0 - 180.0), zoom, 0, 0);
        };
    }

    /** Web Mercator: 0 at the north edge of the world, 1 at the south edge. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
