package com.sellaren.ips.internal.obfuscated

/**
 * A map that the SDK positions on.
 */
class PositioningMap(val mapInfo: MapInfo)
