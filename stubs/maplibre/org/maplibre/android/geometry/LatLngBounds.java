/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.geometry;

/** The area between two latitudes and two longitudes, in degrees. */
public final class LatLngBounds {
    public final double latitudeNorth;
    public final double longitudeEast;
    public final double latitudeSouth;
    public final double longitudeWest;

    private LatLngBounds(double north, double east, double south, double west) {
        latitudeNorth = north;
        longitudeEast = east;
        latitudeSouth = south;
        longitudeWest = west;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }
}
