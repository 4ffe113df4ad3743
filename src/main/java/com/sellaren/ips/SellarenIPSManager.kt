package com.sellaren.ips

import android.content.Context
import com.sellaren.ips.internal.AndroidMainThreadHandler
import com.sellaren.ips.internal.MapSessionImpl
import com.sellaren.ips.internal.MockPositioningDriver
import com.sellaren.ips.internal.obfuscated.AndroidNetworkStatusHelper
import com.sellaren.ips.internal.obfuscated.AndroidRequestClient
import com.sellaren.ips.internal.obfuscated.DefaultRetryPolicy
import com.sellaren.ips.internal.obfuscated.GrayLoadEventLogger
import com.sellaren.ips.internal.obfuscated.LoggerRegistry
import com.sellaren.ips.internal.obfuscated.MainThreadHandler
import com.sellaren.ips.internal.obfuscated.MapDataMapLoader
import com.sellaren.ips.internal.obfuscated.MapDataSource
import com.sellaren.ips.internal.obfuscated.RemoteMapDataSource
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManager
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManagerImpl
import com.sellaren.ips.mocking.MockPositioningProvider

/**
 * Runs the SDK for an app: [initialize] prepares it, [attachHighPerformanceMode] hands a
 * [SellarenIPSHandle] to its callback on the main thread, [terminate] stops it again. The maps of
 * the map keys are loaded from the positioning backend once an SDK is attached.
 */
class SellarenIPSManager private constructor(
    private val context: Context,
    private val apiKey: ApiKey,
    private val mapKeys: List<MapKey>,
    private val mockPositioningProvider: MockPositioningProvider
) {
    interface AttachCallback {
        fun onAttached(sdk: SellarenIPSHandle)
        fun onAttachmentLost()
    }

    private class Attachment(val handle: SellarenIPSHandle, val callback: AttachCallback)

    /** What an initialized manager runs on. */
    private class Parts(
        val mainThreadHandler: MainThreadHandler,
        val zoneDetectionManager: ZoneDetectionManager,
        val mapDataSource: MapDataSource,
        val mapSession: MapSessionImpl?
    )

    private var parts: Parts? = null
    private var attachment: Attachment? = null

    fun initialize() {
        if (parts != null) return
        val mapDataSource = RemoteMapDataSource(
            apiKey.value, mapKeys.map { it.value }, AndroidNetworkStatusHelper(context),
            AndroidRequestClient.Builder(context).build(), DefaultRetryPolicy(0.0, null, 3, null)
        )
        // The positions are replayed on the map of the first key.
        val mapSession = mapKeys.firstOrNull()?.let {
            MapSessionImpl(it, mapDataSource, MapDataMapLoader(mapDataSource, GrayLoadEventLogger(LoggerRegistry.getGrayLogger())))
        }
        parts = Parts(AndroidMainThreadHandler(context.mainLooper), ZoneDetectionManagerImpl(), mapDataSource, mapSession)
    }

    fun attachHighPerformanceMode(context: Context, callback: AttachCallback) {
        initialize()
        val parts = parts!!
        val handle = SellarenIPSHandle(parts.mainThreadHandler, { statusListener ->
            MockPositioningDriver(
                mockPositioningProvider, statusListener, parts.mainThreadHandler, parts.zoneDetectionManager,
                parts.mapSession, null
            )
        }, ::detach)
        val current = Attachment(handle, callback)
        attachment = current
        parts.mainThreadHandler.post {
            // A terminate or detach before this runs cancels the attachment.
            if (attachment === current) callback.onAttached(handle)
        }
    }

    private fun detach(handle: SellarenIPSHandle) {
        if (attachment?.handle === handle) attachment = null
    }

    fun terminate() {
        attachment?.let {
            it.handle.loseAttachment()
            it.callback.onAttachmentLost()
        }
        attachment = null
        parts?.mapDataSource?.release()
        parts = null
    }

    class Builder(private val context: Context) {
        private var apiKey: ApiKey? = null
        private var mapKeys: List<MapKey> = emptyList()
        private var mockPositioningProvider: MockPositioningProvider? = null

        fun withApiKey(apiKey: ApiKey) = apply { this.apiKey = apiKey }

        fun withMapKeys(mapKeys: List<MapKey>) = apply { this.mapKeys = mapKeys }

        /**
         * Positions are replayed from [provider] instead of being computed.
         */
        fun withMockPositioningProvider(provider: MockPositioningProvider) =
            apply { mockPositioningProvider = provider }

        /**
         * Null when the builder lacks what the manager runs on: an API key and a positioning
         * provider.
         */
        fun build(): SellarenIPSManager? {
            return SellarenIPSManager(context, apiKey ?: return null, mapKeys, mockPositioningProvider ?: return null)
        }
    }
}
