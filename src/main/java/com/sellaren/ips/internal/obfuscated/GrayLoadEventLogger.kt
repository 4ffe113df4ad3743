package com.sellaren.ips.internal.obfuscated

import java.io.File

/**
 * Reports the failures of map loading to a [GrayLogger].
 */
class GrayLoadEventLogger(private val grayLogger: GrayLogger) {
    fun onMapFileUnreadable(mapFile: File, cause: Exception) =
        grayLogger.report(GrayLogEvent.MAP_DATA_LOADER__FAILED_TO_READ_MAP_FILE, Exception("cannot read $mapFile", cause))
}
