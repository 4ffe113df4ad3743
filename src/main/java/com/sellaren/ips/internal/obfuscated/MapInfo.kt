package com.sellaren.ips.internal.obfuscated

/**
 * Identifies a positioning map.
 */
data class MapInfo(val mapId: String)
