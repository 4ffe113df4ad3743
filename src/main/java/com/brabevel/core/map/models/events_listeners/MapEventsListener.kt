package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.views.PTRMapFragment

/**
 * Told about the map of a [PTRMapFragment].
 */
interface MapEventsListener : PTRListener {
    /**
     * Called on the main thread when the map's style has loaded.
     */
    fun mapDidEndLoading(mapFragment: PTRMapFragment) {
    }
}
