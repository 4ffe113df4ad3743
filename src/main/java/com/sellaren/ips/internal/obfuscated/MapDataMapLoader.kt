package com.sellaren.ips.internal.obfuscated

import org.json.JSONObject
import java.io.File

/**
 * Reads the map files that [mapDataSource] stores: a JSON object whose "mapId" names the base map,
 * with the map's "floors", network "nodes" and radio "beacons". A file that cannot be read is
 * reported to [loadEventLogger].
 */
class MapDataMapLoader(
    private val mapDataSource: MapDataSource,
    private val loadEventLogger: GrayLoadEventLogger
) : PositioningMapDataLoader {
    override fun load(mapFile: File): LoadedMapData = try {
        val json = JSONObject(mapFile.readText())
        val mapId = json.getString("mapId")
        val networkMap = NetworkMap.fromJson(json)
        val map = PositioningMap(
            MapInfo(mapId), networkMap, RadioNetworkMap.fromJson(json, networkMap), FloorPlanSource.fromJson(json)
        )
        val base = mapOf(MapIdentifier(mapId) to map)
        LoadedMapData(PositioningMapData(mapOf(MapKind.BASE to base)))
    } catch (e: Exception) {
        loadEventLogger.onMapFileUnreadable(mapFile, e)
        throw e
    }
}
