package com.sellaren.ips

/**
 * The identifier of a floor of a map.
 */
data class FloorId(val value: String)
