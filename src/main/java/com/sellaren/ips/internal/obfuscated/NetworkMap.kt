package com.sellaren.ips.internal.obfuscated

import org.json.JSONObject
import kotlin.math.hypot

/** A node of a map's walkable network, at x/y metres on a floor. */
data class NetworkNode(val id: Int, val x: Double, val y: Double, val floor: Int) {
    val position: Position get() = Position(x, y, floor, id)
}

/**
 * The walkable network of a map: its nodes, from the "nodes" of a map file
 * (`[{"id": 1, "x": 0.0, "y": 0.0, "floor": 0}, ...]`).
 */
class NetworkMap(val nodes: List<NetworkNode>) {
    private val byId = nodes.associateBy { it.id }

    fun findNode(nodeID: Int): NetworkNode? = byId[nodeID]

    /** The node of [floor] nearest to x/y, or null when the floor has none. */
    fun nearestNode(x: Double, y: Double, floor: Int): NetworkNode? =
        nodes.filter { it.floor == floor }.minByOrNull { hypot(it.x - x, it.y - y) }

    companion object {
        fun fromJson(map: JSONObject): NetworkMap {
            val nodes = map.getJSONArray("nodes")
            return NetworkMap(List(nodes.length()) {
                val node = nodes.getJSONObject(it)
                NetworkNode(node.getInt("id"), node.getDouble("x"), node.getDouble("y"), node.getInt("floor"))
            })
        }
    }
}

/**
 * The floors of a map (id and number), from the "floors" of a map file
 * (`[{"floorId": "1234", "floorNr": 0}, ...]`).
 */
class FloorPlanSource(private val floorIds: Map<Int, String>) {
    fun floorId(floorNr: Int): String? = floorIds[floorNr]

    companion object {
        fun fromJson(map: JSONObject): FloorPlanSource {
            val floors = map.getJSONArray("floors")
            return FloorPlanSource((0 until floors.length()).associate {
                floors.getJSONObject(it).let { floor -> floor.getInt("floorNr") to floor.getString("floorId") }
            })
        }
    }
}

/** Converts the map's metres to the units of its output coordinates. */
class CoordinateConverter(private val unitsPerMetre: Double = 1.0) {
    fun toMapUnits(metres: Double) = metres * unitsPerMetre
}
