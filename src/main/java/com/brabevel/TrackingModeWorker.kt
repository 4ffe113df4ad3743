package com.brabevel

import com.brabevel.core.map.models.MapTrackingMode

/**
 * Keeps how the map follows the user's location.
 */
class TrackingModeWorker {
    @Volatile
    var trackingMode: MapTrackingMode = MapTrackingMode.NO_TRACKING

    /**
     * True while the map follows the location, with or without a path.
     */
    fun isTrackingActive(): Boolean =
        trackingMode != MapTrackingMode.NO_TRACKING && trackingMode != MapTrackingMode.NOT_AVAILABLE
}
