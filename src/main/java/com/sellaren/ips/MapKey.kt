package com.sellaren.ips

/**
 * The key of a map that the SDK positions on.
 */
data class MapKey(val value: String)
