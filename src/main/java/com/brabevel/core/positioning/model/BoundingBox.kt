/*
 * Tests whether a point falls inside a latitude and longitude rectangle.
 */
package com.brabevel.core.positioning.model

import com.brabevel.core.geometry.GeoPoint

/**
 * The area from [southWest] to [northEast].
 */
class BoundingBox(val southWest: GeoPoint, val northEast: GeoPoint) {

    /**
     * Both ranges include their ends, so a point on an edge counts as inside.
     */
    fun contains(point: GeoPoint): Boolean =
        point.lat in southWest.lat..northEast.lat && point.lon in southWest.lon..northEast.lon
}
