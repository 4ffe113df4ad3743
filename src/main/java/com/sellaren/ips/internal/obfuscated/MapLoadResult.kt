package com.sellaren.ips.internal.obfuscated

/**
 * Whether a map file of a map key is on disk after loading, and which version it is.
 */
sealed class MapLoadResult {
    sealed class Success(val mapVersionId: String) : MapLoadResult() {
        class Downloaded(mapVersionId: String) : Success(mapVersionId)
        class Unchanged(mapVersionId: String) : Success(mapVersionId)
        class Cached(mapVersionId: String) : Success(mapVersionId)
    }

    sealed class Failure(val exception: Exception) : MapLoadResult() {
        class General(exception: Exception) : Failure(exception)
        class Interrupted(exception: InterruptedException) : Failure(exception)
    }
}
