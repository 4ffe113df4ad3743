/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.geometry;

/** A point in degrees. */
public final class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
