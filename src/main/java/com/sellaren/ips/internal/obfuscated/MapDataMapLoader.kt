package com.sellaren.ips.internal.obfuscated

import org.json.JSONObject
import java.io.File

/**
 * Reads the map files that [mapDataSource] stores: a JSON object whose "mapId" names the base map,
 * with the map's "floors", network "nodes", radio "beacons" and beacon "reporting" settings. A
 * file that cannot be read is reported to [loadEventLogger].
 */
class MapDataMapLoader(
    val mapDataSource: MapDataSource,
    private val loadEventLogger: GrayLoadEventLogger
) : PositioningMapDataLoader {
    override fun load(mapFile: File): LoadedMapData = try {
        val json = JSONObject(mapFile.readText())
        val mapId = json.getString("mapId")
        val networkMap = NetworkMap.fromJson(json)
        val reporting = json.optJSONObject("reporting")
        val map = PositioningMap(
            MapInfo(mapId), networkMap, RadioNetworkMap.fromJson(json, networkMap), FloorPlanSource.fromJson(json),
            MapSettings(
                reporting?.optBoolean("enabled") == true, reporting?.optBoolean("alwaysEnabled") == true,
                reporting?.optDouble("uploadIntervalSeconds", 60.0) ?: 60.0
            )
        )
        val base = mapOf(MapIdentifier(mapId) to map)
        LoadedMapData(PositioningMapData(mapOf(MapKind.BASE to base)))
    } catch (e: Exception) {
        loadEventLogger.onMapFileUnreadable(mapFile, e)
        throw e
    }

    /**
     * The base map of the stored map file of [mapKey], or null when there is none or it cannot be
     * read.
     */
    fun loadMapData(mapKey: String): MapData? {
        val file = mapDataSource.getCachedFile(mapKey) ?: return null
        val map = runCatching { load(file) }.getOrNull()?.positioningMapData
            ?.let { data -> data.getMapsOfKind(MapKind.BASE).values.firstOrNull() } ?: return null
        return MapData(mapKey, MapMetadata(map.mapInfo), map)
    }
}
