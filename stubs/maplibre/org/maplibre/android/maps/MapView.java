/*
 * Stand-in for the MapLibre map renderer (its native renderer cannot run here): only the members this
 * project calls, keeping their state in memory and calling back; it draws nothing.
 */
package org.maplibre.android.maps;

import android.content.Context;
import android.view.View;

/** The view of a map: a plain view holding its map, which is ready as soon as the view exists. */
public class MapView extends View {
    private final MapLibreMap map = new MapLibreMap(this);

    public MapView(Context context) {
        super(context);
    }

    /** Calls back at once, on the calling (main) thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
