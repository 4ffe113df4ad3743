package com.sellaren.ips.internal.obfuscated

import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.log10
import kotlin.math.max

/** A radio of a map at x/y metres on a floor, with its level at one metre ([txPower], dBm). */
data class Beacon(val id: String, val type: RadioType, val x: Double, val y: Double, val floor: Int, val txPower: Double)

/**
 * The radio map: where the map's radios are and the level expected of each at a position
 * (log-distance path loss, [PATH_LOSS_EXPONENT], and [FLOOR_LOSS_DB] per floor between), over the
 * nodes of its [networkMap]. From the "beacons" of a map file
 * (`[{"id": "b1", "type": "BLE", "x": 0.0, "y": 0.0, "floor": 0, "txPower": -59.0}, ...]`).
 */
class RadioNetworkMap(val networkMap: NetworkMap, beacons: List<Beacon>) {
    private val beacons = beacons.associateBy { it.id }

    fun hasBleNodes() = beacons.values.any { it.type == RadioType.BLE }

    fun hasIBeaconNodes() = beacons.values.any { it.type == RadioType.IBEACON_IOS }

    fun hasMultipleFloors() = networkMap.nodes.map { it.floor }.distinct().size > 1

    fun knows(radioId: String) = radioId in beacons

    /** The level expected of the radio at [position], or null for a radio not in the map. */
    fun expectedRssi(radioId: String, position: Position): Double? = beacons[radioId]?.let {
        it.txPower - 10 * PATH_LOSS_EXPONENT * log10(max(1.0, hypot(it.x - position.x, it.y - position.y))) -
            FLOOR_LOSS_DB * abs(it.floor - position.floor)
    }

    /**
     * The nodes of the floors of the radios heard (with [percentileRejectionDBm], of those heard at
     * least that strong, when there are any): where a global reinitialisation may put particles.
     */
    fun selectNodes(radios: List<RadioMeasurement>, percentileRejectionDBm: Double? = null): List<NetworkNode> {
        val strong = percentileRejectionDBm?.let { limit -> radios.filter { it.rssi >= limit } }?.takeIf { it.isNotEmpty() }
        val floors = (strong ?: radios).mapNotNull { beacons[it.id]?.floor }.toSet()
        return networkMap.nodes.filter { it.floor in floors }
    }

    /** The nodes within [LOCAL_RADIUS_M] of a particle, on its floor. */
    fun localNodes(particles: List<Position>): List<NetworkNode> = networkMap.nodes.filter { node ->
        particles.any { it.floor == node.floor && hypot(it.x - node.x, it.y - node.y) <= LOCAL_RADIUS_M }
    }

    /** The nodes of the floors that no position is on. */
    fun floorChangeNodes(positions: List<Position>): List<NetworkNode> {
        val floors = positions.map { it.floor }.toSet()
        return networkMap.nodes.filter { it.floor !in floors }
    }

    companion object {
        const val PATH_LOSS_EXPONENT = 2.0
        const val FLOOR_LOSS_DB = 20.0
        const val LOCAL_RADIUS_M = 10.0

        fun fromJson(map: JSONObject, networkMap: NetworkMap): RadioNetworkMap {
            val beacons = map.getJSONArray("beacons")
            return RadioNetworkMap(networkMap, List(beacons.length()) {
                val beacon = beacons.getJSONObject(it)
                Beacon(
                    beacon.getString("id"), RadioType.valueOf(beacon.getString("type")), beacon.getDouble("x"),
                    beacon.getDouble("y"), beacon.getInt("floor"), beacon.getDouble("txPower")
                )
            })
        }
    }
}
