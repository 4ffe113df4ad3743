package com.sellaren.ips.internal.obfuscated

/**
 * A map that the SDK positions on: its walkable network, its radio map and its floors.
 */
class PositioningMap(
    val mapInfo: MapInfo,
    val networkMap: NetworkMap,
    val radioNetworkMap: RadioNetworkMap,
    val floorPlanSource: FloorPlanSource
)
