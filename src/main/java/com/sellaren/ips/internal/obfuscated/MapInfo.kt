package com.sellaren.ips.internal.obfuscated

/**
 * Identifies a positioning map (one building's map) and, when known, the floor positioned on; as
 * a position, the building is the map.
 */
open class MapInfo @JvmOverloads constructor(val mapId: String, override val floorId: String? = null) : RawPosition {
    override val buildingId: String get() = mapId

    override fun equals(other: Any?) = other is MapInfo && other.mapId == mapId && other.floorId == floorId

    override fun hashCode() = mapId.hashCode() * 31 + floorId.hashCode()

    override fun toString() = "MapInfo(mapId=$mapId, floorId=$floorId)"
}
