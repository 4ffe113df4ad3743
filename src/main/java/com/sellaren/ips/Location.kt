package com.sellaren.ips

import java.util.Date

/**
 * A position: coordinates in the frame of its source (map coordinates for map positions), the
 * floor when known, and the radius in which the true position lies.
 */
data class Location(
    val latitude: Double,
    val longitude: Double,
    val floorId: FloorId?,
    val uncertaintyRadius: Double,
    val source: LocationSource,
    val time: Date
)
