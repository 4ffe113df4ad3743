package com.brabevel.core.pathfinding

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.site.objects
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.Utils
import org.json.JSONObject
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds routes over the path graph of each site whose content was loaded.
 */
class PathManager internal constructor() {

    interface Listener {
        /**
         * Called on a background thread when the site's path graph was loaded.
         */
        fun onPathManagerReadyForSite(site: Site)
    }

    private class Node(val point: GeoPoint, val levelIndex: Int) {
        val neighbours = mutableListOf<Node>()
    }

    private val graphs = ConcurrentHashMap<Int, List<Node>>()
    private val advertiser = PTRAdvertiserImpl<Listener>()

    fun addListener(listener: Listener) = advertiser.addListener(listener)

    fun removeListener(listener: Listener) = advertiser.removeListener(listener)

    fun isReadyForSite(site: Site): Boolean = graphs.containsKey(site.internalIdentifier)

    /**
     * The shortest route over the graph of the origin's site from the origin to the nearest
     * reachable target. Each end joins the graph at its nearest node on its level. Null when the
     * site has no graph or no target can be reached.
     */
    fun calculatePath(origin: LocationAware, targetLocations: List<LocationAware>): Path? {
        val from = Location(origin.cppSharedPtr)
        val nodes = graphs[from.siteIdentifier] ?: return null
        val start = nearestNode(nodes, from) ?: return null
        val targets = targetLocations.map { Location(it.cppSharedPtr) }
            .mapNotNull { target -> nearestNode(nodes, target)?.let { it to target } }.toMap()

        val distances = hashMapOf(start to 0.0)
        val previous = hashMapOf<Node, Node>()
        val queue = PriorityQueue<Pair<Node, Double>>(compareBy { it.second }).apply { add(start to 0.0) }
        while (queue.isNotEmpty()) {
            val (node, distance) = queue.poll()!!
            if (distance > distances.getValue(node)) continue
            targets[node]?.let { target ->
                val route = generateSequence(node) { previous[it] }.toList().reversed().map { it.point }
                val points = listOfNotNull(from.geoPoint) + route + listOfNotNull(target.geoPoint)
                return Path(points, points.zipWithNext { a, b -> distanceBetween(a, b) }.sum())
            }
            for (next in node.neighbours) {
                val nextDistance = distance + distanceBetween(node.point, next.point)
                if (nextDistance < (distances[next] ?: Double.MAX_VALUE)) {
                    distances[next] = nextDistance
                    previous[next] = node
                    queue.add(next to nextDistance)
                }
            }
        }
        return null
    }

    /**
     * The straight-line distance in metres from the location to the POI, null when either has
     * no coordinates.
     */
    fun getApproximateDistance(from: CalculatedLocation, poi: Poi): Number? {
        val fromPoint = from.geoPoint ?: return null
        return distanceBetween(fromPoint, poi.location.geoPoint ?: return null)
    }

    /**
     * Takes the site's graph from the content server's answer: "nodes" with "id", "lat", "lon",
     * "level", and "edges" as pairs of node ids, walkable both ways. Tells the listeners.
     */
    internal fun setGraph(site: Site, json: JSONObject) {
        val nodes = json.getJSONArray("nodes").objects().associate {
            it.getInt("id") to Node(GeoPoint(it.getDouble("lat"), it.getDouble("lon")), it.getInt("level"))
        }
        val edges = json.getJSONArray("edges")
        for (i in 0 until edges.length()) {
            val a = nodes.getValue(edges.getJSONArray(i).getInt(0))
            val b = nodes.getValue(edges.getJSONArray(i).getInt(1))
            a.neighbours.add(b)
            b.neighbours.add(a)
        }
        graphs[site.internalIdentifier] = nodes.values.toList()
        advertiser.advertise { it.onPathManagerReadyForSite(site) }
    }

    private fun nearestNode(nodes: List<Node>, location: Location): Node? {
        val point = location.geoPoint ?: return null
        val onLevel = if (location.levelIndex == PositioningTypes.INVALID_INTEGER) nodes
        else nodes.filter { it.levelIndex == location.levelIndex }
        return onLevel.minByOrNull { distanceBetween(point, it.point) }
    }

    private fun distanceBetween(a: GeoPoint, b: GeoPoint): Double = Utils.computeDistanceAndBearing(a, b).distance
}
