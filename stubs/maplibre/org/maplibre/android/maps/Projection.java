/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.maps;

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
}
