package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PtrDataLoadState

/**
 * Told how far the content of the site the map widget shows has loaded.
 */
interface MapWidgetEventsListener : PTRListener {
    fun onMapLoadStateUpdate(state: PtrDataLoadState)
}
