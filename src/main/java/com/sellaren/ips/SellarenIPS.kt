package com.sellaren.ips

/**
 * The SDK's listener types.
 */
object SellarenIPS {
    /**
     * Gets the errors of a running SDK.
     */
    fun interface StatusListener {
        fun onError(error: SellarenIPSError)
    }
}
