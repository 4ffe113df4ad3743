/*
 * Downloads the map file of each configured key in turn on one background thread. For each key it
 * reports whether the map loaded, failed, or failed while offline, and it emits a key change after
 * each success. Files are kept in a folder under the app's files directory.
 */
package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.internal.obfuscated.PositioningMapDataCacheLoader.CacheLoadState
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Loads the latest map files of [mapKeys] from the positioning backend into the app's files
 * folder, one key after the other on a thread of its own, and keeps the stored file of a key when
 * the backend cannot give a newer one.
 */
class RemoteMapDataSource(
    private val apiKey: String,
    private val mapKeys: List<String>,
    private val networkStatusHelper: NetworkStatusHelper,
    requestClient: AndroidRequestClient,
    retryPolicy: DefaultRetryPolicy
) : MapDataSource {
    private val mapFiles = MapFiles(File(requestClient.context.filesDir, "sellaren-maps"))
    private val mapHandler = MapHandler(requestClient, retryPolicy, mapFiles)
    private val loader = Executors.newSingleThreadExecutor()
    private val states = EventSubject.create<CacheLoadState>()
    private val changes = EventSubject.create<Any>()

    override val loadStates: EventStream<CacheLoadState> get() = states
    override val mapKeysChanges: EventStream<Any> get() = changes

    private val hasMapFile: (String) -> Boolean = { getCachedFile(it) != null }

    /**
     * Counts the passes that are queued or running; the finally lowers it even when a pass throws.
     */
    private val passesQueued = AtomicInteger()

    override fun refresh(force: Boolean) {
        // Unless forced, nothing is queued while a pass is pending or running, so repeated
        // refreshes do not pile up.
        if (force || passesQueued.get() == 0) startLoading()
    }

    override fun startLoading() {
        // The pass is counted before it is submitted, so a refresh right after this already sees
        // it.
        passesQueued.incrementAndGet()
        loader.execute {
            try {
                loadEachMap()
            } finally {
                passesQueued.decrementAndGet()
            }
        }
    }

    private fun loadEachMap() {
        for (mapKey in mapKeys) {
            // The loader is given the cache check. An Interrupted result ends the whole pass, so
            // later keys go unreported.
            when (MapLoader.INSTANCE.loadMap(mapKey, apiKey, mapHandler, hasMapFile)) {
                is MapLoadResult.Success -> {
                    states.emit(CacheLoadState.Loaded(mapKey))
                    changes.emit(mapKey)
                }
                is MapLoadResult.Failure.General -> states.emit(
                    if (networkStatusHelper.isConnected) CacheLoadState.Failed(mapKey)
                    else CacheLoadState.NoInternetConnection(mapKey)
                )
                is MapLoadResult.Failure.Interrupted -> return
            }
        }
    }

    override fun release() {
        loader.shutdownNow()
    }

    /**
     * Gives null unless the SLNR file exists as a regular file.
     */
    override fun getCachedFile(mapKey: String): File? = mapFiles.mapFile(mapKey, MapFiles.FileType.SLNR).takeIf { it.isFile }
}
