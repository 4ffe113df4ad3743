package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.positioning.model.CalculatedLocation

/**
 * Told when the map's level, its tracking mode or the location shown on it changes.
 */
interface LocationUpdatesEventsListener : PTRListener {
    fun handleMapLevelChange()

    fun handleMapTrackingModeChange()

    /**
     * Null when the location was lost.
     */
    fun handleLocationUpdate(location: CalculatedLocation?)
}
