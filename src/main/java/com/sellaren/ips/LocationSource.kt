package com.sellaren.ips

/**
 * Where locations come from.
 */
interface LocationSource

/**
 * Locations computed by the SDK on the map of [mapKey].
 */
data class SellarenLocationSource(val mapKey: MapKey?) : LocationSource

/**
 * Locations from Android's own location providers.
 */
class AndroidLocationSource : LocationSource
