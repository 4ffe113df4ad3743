package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.views.PTRMapFragment

/**
 * Told about the map of a [PTRMapFragment], on the main thread.
 */
interface MapEventsListener : PTRListener {
    /**
     * Called when the map's style has loaded.
     */
    fun mapDidEndLoading(mapFragment: PTRMapFragment) {
    }

    /**
     * Called when the user taps the map inside a building.
     */
    fun mapDidReceiveTapOnBuilding(mapFragment: PTRMapFragment, building: Building) {
    }

    /**
     * Called when the user taps the map inside a site, outside its buildings.
     */
    fun mapDidReceiveTapOnSite(mapFragment: PTRMapFragment, site: Site) {
    }

    /**
     * Called when the map's style could not be loaded.
     */
    fun mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError) {
    }
}
