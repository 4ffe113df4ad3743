package com.sellaren.ips.internal.obfuscated

/**
 * The kinds of maps that a map file holds.
 */
enum class MapKind {
    BASE
}

/**
 * Identifies a map within a map file.
 */
data class MapIdentifier(val id: String)

/**
 * The maps of a map file, by kind.
 */
class PositioningMapData(private val maps: Map<MapKind, Map<MapIdentifier, PositioningMap>>) {
    fun getMapsOfKind(kind: MapKind): Map<MapIdentifier, PositioningMap> = maps[kind].orEmpty()

    fun getPositioningMap(identifier: MapIdentifier): PositioningMap? =
        maps.values.firstNotNullOfOrNull { it[identifier] }
}

/**
 * What a map file gave when it was read.
 */
class LoadedMapData(val positioningMapData: PositioningMapData)
