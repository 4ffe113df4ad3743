package com.brabevel.core.geometry

/**
 * A point on the earth in degrees. The native core creates these too, through this constructor.
 */
data class GeoPoint(val lat: Double, val lon: Double)
