package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.LocationSource
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** A geographic position, in degrees. */
interface Coordinate {
    val latitude: Double
    val longitude: Double
}

/** A position the positioning engine computed. */
data class LocationFix(override val latitude: Double, override val longitude: Double) : Coordinate

private const val EARTH_RADIUS_METERS = 6_371_000.0

/** The great-circle distance between two positions, in meters. */
fun coordinateDistance(from: Coordinate, to: Coordinate): Double {
    val dLat = Math.toRadians(to.latitude - from.latitude)
    val dLon = Math.toRadians(to.longitude - from.longitude)
    val a = sin(dLat / 2).let { it * it } +
        cos(Math.toRadians(from.latitude)) * cos(Math.toRadians(to.latitude)) * sin(dLon / 2).let { it * it }
    return 2 * EARTH_RADIUS_METERS * asin(sqrt(a))
}

/** Whether the positioning engine holds a fix for confirmed. */
enum class LocationStatus { CONFIRMED, UNCONFIRMED }

/** What the navigation filter last updated a fix from. */
enum class NavFilterStatus { WIFI, BLE, STEP }

/** Whether the app is in the foreground or the background. */
enum class ApplicationState {
    FOREGROUND,
    BACKGROUND;

    /** The name the backend knows the state by. */
    fun getName() = name.lowercase()
}

/** How the user moves. */
enum class MotionType { STANDING, WALKING, RUNNING }

/** Whether the position is steady or still varies. */
enum class PositionVariabilityState { VARIABLE, STEADY }

/** The source a fix came from. */
data class LocationSourceInfo(val locationSource: LocationSource)

/** A heading the sensors estimate, in degrees, with its uncertainty. */
data class HeadingEstimate(val heading: Double, val uncertainty: Double)

/** The positioning engine's settings, by key. */
data class EngineSettings(val values: Map<String, String>)
