package com.sellaren.ips.internal.obfuscated

/**
 * The backend's answer to a request for the latest map file of a map key.
 */
sealed class MapFetchResult {
    /** A new map file was downloaded and stored with [mapVersionId]. */
    class Downloaded(val mapVersionId: String) : MapFetchResult()

    /** The stored map file, [mapVersionId], is the latest. */
    class NoUpdate(val mapVersionId: String) : MapFetchResult()

    /** No answer could be had. */
    class Failure(val exception: Exception?) : MapFetchResult()
}
