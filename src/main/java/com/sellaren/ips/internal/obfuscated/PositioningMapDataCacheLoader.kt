package com.sellaren.ips.internal.obfuscated

import java.io.File

/**
 * Keeps the map files of a set of map keys up to date on disk and tells how loading goes.
 */
interface PositioningMapDataCacheLoader {
    /** One state per map key and loading pass. */
    val loadStates: EventStream<CacheLoadState>

    /** The map key whose stored map file may have changed. */
    val mapKeysChanges: EventStream<Any>

    fun startLoading()

    /** Loads the maps again; unless [force]d, not while a loading pass is under way. */
    fun refresh(force: Boolean)

    /** Stops loading; a download under way ends as interrupted. */
    fun release()

    /** The stored map file of [mapKey], or null when there is none. */
    fun getCachedFile(mapKey: String): File?

    object Defaults {
        /** [refresh] with bit 1 of [mask] taking the default, no forcing; [marker] is always null. */
        @JvmStatic
        fun refresh(loader: PositioningMapDataCacheLoader, force: Boolean, mask: Int, marker: Any?) =
            loader.refresh(if (mask and 1 != 0) false else force)
    }

    sealed class CacheLoadState(val mapKey: String) {
        class Loaded(mapKey: String) : CacheLoadState(mapKey)
        class NoInternetConnection(mapKey: String) : CacheLoadState(mapKey)
        class Failed(mapKey: String) : CacheLoadState(mapKey)
    }
}
