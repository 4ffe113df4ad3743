/*
 * Two fields hold the manager's state. The first, parts, is built once by initialize and dropped
 * by terminate. The second, attachment, is the one handle currently bound to a callback. Each
 * attach builds a fresh handle whose provider comes from a factory lambda, either a mock driver or
 * a live engine, and replaces the previous attachment. Terminate notifies only the current
 * attachment, releases the data source and every engine built since initialize, then clears both
 * fields so a later initialize starts over.
 */
package com.sellaren.ips

import android.content.Context
import android.os.Build
import com.sellaren.ips.internal.AndroidMainThreadHandler
import com.sellaren.ips.internal.BasePositioningProvider
import com.sellaren.ips.internal.MapSessionImpl
import com.sellaren.ips.internal.MockPositioningDriver
import com.sellaren.ips.internal.PositioningController
import com.sellaren.ips.internal.PositioningEngine
import com.sellaren.ips.internal.PositioningServiceFactory
import com.sellaren.ips.internal.obfuscated.AndroidIpsSensorManager
import com.sellaren.ips.internal.obfuscated.AndroidNetworkStatusHelper
import com.sellaren.ips.internal.obfuscated.AndroidRequestClient
import com.sellaren.ips.internal.obfuscated.CoroutineWrapper
import com.sellaren.ips.internal.obfuscated.DefaultRetryPolicy
import com.sellaren.ips.internal.obfuscated.DeviceInfoProvider
import com.sellaren.ips.internal.obfuscated.EnabledFeature
import com.sellaren.ips.internal.obfuscated.EnabledFeatures
import com.sellaren.ips.internal.obfuscated.GrayLoadEventLogger
import com.sellaren.ips.internal.obfuscated.IpsSettings
import com.sellaren.ips.internal.obfuscated.LocationEngine2
import com.sellaren.ips.internal.obfuscated.LoggerRegistry
import com.sellaren.ips.internal.obfuscated.MainThreadHandler
import com.sellaren.ips.internal.obfuscated.MapDataMapLoader
import com.sellaren.ips.internal.obfuscated.MapDataSource
import com.sellaren.ips.internal.obfuscated.MotionSensorHeadingEstimator
import com.sellaren.ips.internal.obfuscated.RemoteMapDataSource
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManager
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManagerImpl
import com.sellaren.ips.mocking.MockPositioningProvider
import java.util.UUID

/**
 * Runs the SDK for an app: [initialize] prepares it, [attachHighPerformanceMode] hands a
 * [SellarenIPSHandle] to its callback on the main thread, [terminate] stops it again. With a mock
 * positioning provider the handle replays it (on the map of the first key, loaded from the
 * positioning backend); otherwise it runs the live engine on the maps of the keys.
 */
class SellarenIPSManager private constructor(
    private val context: Context,
    private val apiKey: ApiKey,
    private val mapKeys: List<MapKey>,
    private val mockPositioningProvider: MockPositioningProvider?
) {
    /**
     * onAttached arrives through a main-thread post, while onAttachmentLost is called directly
     * from terminate, on whatever thread calls it.
     */
    interface AttachCallback {
        fun onAttached(sdk: SellarenIPSHandle)
        fun onAttachmentLost()
    }

    /**
     * Pairs a handle with the callback that received it. Terminate uses it to notify that
     * callback, and a pending post uses it to check by identity whether the attachment is still
     * current.
     */
    private class Attachment(val handle: SellarenIPSHandle, val callback: AttachCallback)

    /** What an initialized manager runs on. */
    private class Parts(
        val mainThreadHandler: MainThreadHandler,
        val zoneDetectionManager: ZoneDetectionManager,
        val mapDataSource: MapDataSource?,
        val mapSession: MapSessionImpl?
    ) {
        /**
         * Collects each live engine built for this parts instance so terminate can release it;
         * mock drivers are never added.
         */
        val engines = ArrayList<PositioningEngine>()
    }

    /**
     * Null before initialize and after terminate.
     */
    private var parts: Parts? = null
    /**
     * Only the latest attach counts: a new attach overwrites this field, and a matching detach or
     * a terminate clears it.
     */
    private var attachment: Attachment? = null

    fun initialize() {
        // Returns early when already initialized, so attach can call initialize every time without
        // rebuilding.
        if (parts != null) return
        // Only a mock setup gets a remote map data source. A live setup keeps it null, which
        // leaves mapSession null as well.
        val mapDataSource = mockPositioningProvider?.let {
            RemoteMapDataSource(
                apiKey.value, mapKeys.map { it.value }, AndroidNetworkStatusHelper(context),
                AndroidRequestClient.Builder(context).build(), DefaultRetryPolicy(0.0, null, 3, null)
            )
        }
        // The positions are replayed on the map of the first key.
        val mapSession = mapDataSource?.let { source ->
            mapKeys.firstOrNull()?.let {
                // With an empty mapKeys list no session is made, even with a mock provider, and
                // the driver then receives null.
                MapSessionImpl(it, source, MapDataMapLoader(source, GrayLoadEventLogger(LoggerRegistry.getGrayLogger())))
            }
        }
        // Status errors and attach callbacks are posted to the main thread through this handler,
        // which wraps the context's main looper.
        parts = Parts(AndroidMainThreadHandler(context.mainLooper), ZoneDetectionManagerImpl(), mapDataSource, mapSession)
    }

    fun attachHighPerformanceMode(context: Context, callback: AttachCallback) {
        // Initializes on demand, so attach works without an earlier initialize and also after a
        // terminate.
        initialize()
        val parts = parts!!
        // The provider is built inside the handle's constructor, which passes in a status listener
        // that reposts errors to the main thread. As a result, each attach creates a new driver or
        // a new live engine.
        val handle = SellarenIPSHandle(parts.mainThreadHandler, { statusListener ->
            val mock = mockPositioningProvider
            if (mock != null) MockPositioningDriver(
                mock, statusListener, parts.mainThreadHandler, parts.zoneDetectionManager, parts.mapSession, null
            ) else liveEngine(parts, statusListener)
        }, ::detach)
        val current = Attachment(handle, callback)
        // Any previous attachment is overwritten without a call to its loseAttachment or
        // onAttachmentLost; only terminate makes those calls.
        attachment = current
        parts.mainThreadHandler.post {
            // A terminate or detach before this runs cancels the attachment.
            if (attachment === current) callback.onAttached(handle)
        }
    }

    /**
     * The live engine as the SDK's factory builds it, with the device's sensors and the SDK's
     * analytics reporter; the customer is the one the API key names.
     */
    private fun liveEngine(parts: Parts, statusListener: SellarenIPS.StatusListener): BasePositioningProvider {
        // The analytics engine and the positioning engine receive the same sensor and settings
        // instances.
        val sensors = AndroidIpsSensorManager(context)
        val settings = IpsSettings()
        // A name-based UUID of the key's UTF-8 bytes, so the same API key always yields the same
        // customer id.
        val customerId = UUID.nameUUIDFromBytes(apiKey.value.toByteArray())
        // Zone detection is the only feature listed as enabled.
        val analytics = LocationEngine2(
            CoroutineWrapper(), customerId, DeviceInfoProvider.getDeviceInfo(context),
            EnabledFeatures(listOf(EnabledFeature.ZoneDetection.INSTANCE)), Build.VERSION.RELEASE, mapKeys, apiKey.value,
            settings, sensors
        )
        val engine = PositioningServiceFactory.instance.createPositioningEngine(
            context, customerId.toString(), apiKey.value, mapKeys, statusListener, sensors, MotionSensorHeadingEstimator(),
            settings, parts.mainThreadHandler, LoggerRegistry.getGrayLogger(), analytics
        )
        // Recorded so terminate can release it. The handle exposes the controller built below, not
        // the engine itself.
        parts.engines += engine
        // The handle starts and stops this controller, which wraps the engine together with the
        // main-thread handler, zone detection and analytics.
        return PositioningController(engine, parts.mainThreadHandler, parts.zoneDetectionManager, analytics)
    }

    private fun detach(handle: SellarenIPSHandle) {
        // Clears the field only when the given handle is the current one by identity, so detaching
        // an older handle leaves the newest attachment in place.
        if (attachment?.handle === handle) attachment = null
    }

    fun terminate() {
        // The provider is stopped first, and only then is the callback told that the attachment is
        // gone.
        attachment?.let {
            it.handle.loseAttachment()
            it.callback.onAttachmentLost()
        }
        attachment = null
        parts?.let { parts ->
            parts.mapDataSource?.release()
            // Engines built by earlier attaches are released as well, not only the one belonging
            // to the current handle.
            parts.engines.forEach { it.release() }
        }
        // Clearing parts lets the next initialize or attach build fresh parts.
        parts = null
    }

    /**
     * Each setter returns the builder for chaining. Map keys default to an empty list and the mock
     * provider to none.
     */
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
         * Null without an API key.
         */
        fun build(): SellarenIPSManager? {
            // The Elvis return inside the argument list makes build return null when no API key
            // was set; map keys may still be empty.
            return SellarenIPSManager(context, apiKey ?: return null, mapKeys, mockPositioningProvider)
        }
    }
}
