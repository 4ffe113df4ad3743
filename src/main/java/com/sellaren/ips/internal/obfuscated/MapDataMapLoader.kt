package com.sellaren.ips.internal.obfuscated

import org.json.JSONObject
import java.io.File

/**
 * Reads the map files that [mapDataSource] stores: a JSON object whose "mapId" names the base map.
 * A file that cannot be read is reported to [loadEventLogger].
 */
class MapDataMapLoader(
    private val mapDataSource: MapDataSource,
    private val loadEventLogger: GrayLoadEventLogger
) : PositioningMapDataLoader {
    override fun load(mapFile: File): LoadedMapData = try {
        val mapId = JSONObject(mapFile.readText()).getString("mapId")
        val base = mapOf(MapIdentifier(mapId) to PositioningMap(MapInfo(mapId)))
        LoadedMapData(PositioningMapData(mapOf(MapKind.BASE to base)))
    } catch (e: Exception) {
        loadEventLogger.onMapFileUnreadable(mapFile, e)
        throw e
    }
}
