package com.brabevel.core.util

import android.content.res.Resources
import com.brabevel.core.geometry.GeoPoint
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object Utils {
    private const val EARTH_RADIUS_METERS = 6_371_008.8

    /**
     * Distance in metres and initial bearing in radians, clockwise from north, of the great
     * circle from one point to another.
     */
    class DistanceAndBearing(val distance: Double, val initialBearing: Double)

    /**
     * SDK angles are degrees clockwise from north in -180..180; the map takes 0..360.
     */
    fun mapAngleFromSDKToMaplibre(angle: Double): Double = normalizeAngleInDegrees(angle)

    /**
     * The same angle in 0 (inclusive) to 360 (exclusive) degrees.
     */
    fun normalizeAngleInDegrees(angle: Double): Double = ((angle % 360.0) + 360.0) % 360.0

    fun dpToPx(dp: Int): Number = dp * Resources.getSystem().displayMetrics.density

    fun computeDistanceAndBearing(from: GeoPoint, to: GeoPoint): DistanceAndBearing {
        val lat1 = Math.toRadians(from.lat)
        val lat2 = Math.toRadians(to.lat)
        val dLat = lat2 - lat1
        val dLon = Math.toRadians(to.lon - from.lon)
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
        val distance = 2 * EARTH_RADIUS_METERS * atan2(sqrt(a), sqrt(1 - a))
        val bearing = atan2(sin(dLon) * cos(lat2), cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon))
        return DistanceAndBearing(distance, bearing)
    }
}
