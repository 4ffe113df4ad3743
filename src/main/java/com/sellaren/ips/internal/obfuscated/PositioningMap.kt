package com.sellaren.ips.internal.obfuscated

/**
 * A map that the SDK positions on: its walkable network, its radio map, its floors and its
 * settings.
 */
class PositioningMap(
    val mapInfo: MapInfo,
    val networkMap: NetworkMap,
    val radioNetworkMap: RadioNetworkMap,
    val floorPlanSource: FloorPlanSource,
    val mapSettings: MapSettings = MapSettings()
)

/**
 * How the beacons heard on a map are reported to the backend: whether at all, also while the map
 * is not the active one, and how often (seconds). From the "reporting" of a map file.
 */
class MapSettings(
    private val enabled: Boolean = false,
    private val alwaysEnabled: Boolean = false,
    val uploadIntervalSeconds: Double = 60.0
) {
    fun isEnabled() = enabled
    fun isAlwaysEnabled() = alwaysEnabled
}
