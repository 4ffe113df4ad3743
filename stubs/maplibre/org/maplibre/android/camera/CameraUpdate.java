/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

/** A camera move; the position it leads to may depend on the map (its size, its camera). */
public interface CameraUpdate {
    CameraPosition getCameraPosition(MapLibreMap mapLibreMap);
}
