package com.sellaren.ips

import android.content.Context
import com.sellaren.ips.internal.AndroidMainThreadHandler
import com.sellaren.ips.internal.MockPositioningDriver
import com.sellaren.ips.internal.obfuscated.MainThreadHandler
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManager
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManagerImpl
import com.sellaren.ips.mocking.MockPositioningProvider

/**
 * Runs the SDK for an app: [initialize] prepares it, [attachHighPerformanceMode] hands a
 * [SellarenIPSHandle] to its callback on the main thread, [terminate] stops it again.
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

    private var mainThreadHandler: MainThreadHandler? = null
    private var zoneDetectionManager: ZoneDetectionManager? = null
    private var attachment: Attachment? = null

    fun initialize() {
        if (mainThreadHandler == null) {
            mainThreadHandler = AndroidMainThreadHandler(context.mainLooper)
            zoneDetectionManager = ZoneDetectionManagerImpl()
        }
    }

    fun attachHighPerformanceMode(context: Context, callback: AttachCallback) {
        initialize()
        val mainThread = mainThreadHandler!!
        val zones = zoneDetectionManager!!
        val handle = SellarenIPSHandle({ statusListener ->
            MockPositioningDriver(mockPositioningProvider, statusListener, mainThread, zones, null, null)
        }, ::detach)
        val current = Attachment(handle, callback)
        attachment = current
        mainThread.post {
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
        mainThreadHandler = null
        zoneDetectionManager = null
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
