package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet

/**
 * Told of each mark-my-car event of the map widget, on the main thread.
 */
interface MarkMyCarDetailsEventsListener : PTRListener {
    fun onMarkMyCarDetailsEvent(markMyCarSheet: MarkMyCarBottomSheet, markMyCarDetailsEvent: MarkMyCarDetailsEvent) {
    }
}
