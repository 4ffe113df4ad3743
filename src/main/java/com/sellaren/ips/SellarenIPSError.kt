package com.sellaren.ips

/**
 * Errors that the SDK reports to its status listeners.
 */
enum class SellarenIPSError(val errorCode: Int) {
    FailedToLoadMapData(1),
    FailedToLoadMapDataDueToNoInternetConnection(2),
    BLENotAvailable(3),
    BLENotEnabled(4)
}
