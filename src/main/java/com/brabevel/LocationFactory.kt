package com.brabevel

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.CppSharedPtr

/**
 * Makes native locations.
 */
object LocationFactory {

    /**
     * A location on [level], in its building and site.
     */
    fun create(latLon: GeoPoint, level: Level): CppSharedPtr {
        val building = level.building
        return Location.createLocation0(
            latLon.lat, latLon.lon, building?.site?.cppSharedPtr, building?.cppSharedPtr, level.cppSharedPtr
        )
    }

    /**
     * A location with coordinates only.
     */
    fun create(latLon: GeoPoint): CppSharedPtr = Location.createLocationFromLatLon0(latLon.lat, latLon.lon)
}
