/*
 * Runs an indoor positioning SDK session for React Native and relays its callbacks to JavaScript
 * as device events. start and stop re-post themselves onto the UI queue thread, so the session
 * fields change only there. start first runs a full stop and builds the new session inside that
 * stop's resolve callback. startSdk builds a manager over a fixed mock dataset, initializes it and
 * asks for attachment. Once attached, the handle gets the positioning and status listeners and is
 * started, and each listener callback turns its SDK object into a native map and emits it under an
 * event name.
 */
package com.weldefen

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.sellaren.ips.ApiKey
import com.sellaren.ips.FloorId
import com.sellaren.ips.Location
import com.sellaren.ips.LocationAvailability
import com.sellaren.ips.LocationSource
import com.sellaren.ips.MapKey
import com.sellaren.ips.PositioningApi
import com.sellaren.ips.SellarenIPS
import com.sellaren.ips.SellarenIPSError
import com.sellaren.ips.SellarenIPSHandle
import com.sellaren.ips.SellarenIPSManager
import com.sellaren.ips.SellarenLocationSource
import com.sellaren.ips.mocking.MockPositioningProvider
import com.sellaren.ips.mocking.SimpleMockPositioningProvider
import com.sellaren.ips.Heading
import java.util.Date

/**
 * Converts through Arguments.makeNativeMap, so every value must be a type the bridge accepts; the
 * callers below convert nested maps before nesting them.
 */
fun <T> Map<String, T>.toReadableNativeMap(): ReadableNativeMap =
    Arguments.makeNativeMap(this)

class SellarenIPSWrapper(private var reactContext: ReactContext) {

    // Set before any SDK work, so a session counts as started even if attachment never completes;
    // only stopSdk clears it.
    private var hasStarted: Boolean = false
    // Handle delivered by onAttached; null before attachment, after attachment is lost, and after
    // stopSdk.
    private var sdk: SellarenIPSHandle? = null
    private var sdkManager: SellarenIPSManager? = null

    // Application context taken once at construction and passed to both the manager builder and
    // attachHighPerformanceMode.
    private val reactApplicationContext: Context = reactContext.applicationContext

    fun start(apiKey: String, mapKeys: ReadableArray, promise: Promise) {
        // Re-posts the same call to the UI queue thread and returns, so every start and stop reads
        // and writes the session fields from that one thread.
        if (!reactContext.isOnUiQueueThread) {
            reactContext.runOnUiQueueThread {
                start(apiKey, mapKeys, promise)
            }
            return
        }

        // Restarts instead of stacking sessions: stopSdk resolves synchronously after clearing
        // hasStarted, so the resolve callback reaches startSdk with a clean state. Entries that
        // are not strings are dropped by filterIsInstance; for example ["a", 3] yields a single
        // MapKey.
        stop(PromiseImpl({
            val finalApiKey = ApiKey(apiKey)
            val finalMapKeys = mapKeys.toArrayList()
                .filterIsInstance<String>()
                .map(::MapKey)
            startSdk(finalApiKey, finalMapKeys, promise)
        }, {
            // Hands the first rejection argument to the caller's promise as a Throwable.
            promise.reject(it[0] as Throwable)
        }))
    }

    fun stop(promise: Promise) {
        // Same thread hop as start; stopSdk then runs inline on the UI queue thread.
        if (!reactContext.isOnUiQueueThread) {
            reactContext.runOnUiQueueThread {
                stop(promise)
            }
            return
        }
        stopSdk(promise)
    }

    private fun startSdk(apiKey: ApiKey, mapKeys: List<MapKey>, promise: Promise) {
        if (hasStarted) {
            promise.resolve(null)
            return
        }
        hasStarted = true

        // One source instance is shared by all five mock locations, and their timestamps are all
        // taken at session start.
        val locationSource = MyLocationSource()
        val dataSet = listOf(
            Location(
                latitude = 2936.0, longitude = 3792.0, floorId = FloorId("1234"),
                uncertaintyRadius = 4.5, source = locationSource, time = Date()
            ),
            Location(
                latitude = 2870.486971604036, longitude = 3868.76942242534, floorId = FloorId("abcd"),
                uncertaintyRadius = 5.4, source = locationSource, time = Date()
            ),
            Location(
                latitude = 2924.0, longitude = 3923.0, floorId = FloorId("abcd"),
                uncertaintyRadius = 5.4, source = locationSource, time = Date()
            ),
            Location(
                latitude = 2961.92365363094, longitude = 3962.504789747535, floorId = FloorId("abcd"),
                uncertaintyRadius = 5.4, source = locationSource, time = Date()
            ),
            Location(
                latitude = 2990.0580173315275, longitude = 3991.797092035723, floorId = FloorId("abcd"),
                uncertaintyRadius = 5.4, source = locationSource, time = Date()
            )
        )
        // Passing this provider to the builder makes the fixed dataset above the SDK's positioning
        // input.
        val dataSource: MockPositioningProvider = SimpleMockPositioningProvider(dataSet, 500)
        val sdkManager = SellarenIPSManager.Builder(reactApplicationContext)
            .withApiKey(apiKey)
            .withMapKeys(mapKeys)
            .withMockPositioningProvider(dataSource)
            .build()

        this.sdkManager = sdkManager  // Store manager reference to allow it to terminate
        sdkManager?.initialize()

        // The promise below resolves right after this request without waiting for onAttached, so
        // JavaScript's start can complete while sdk is still null.
        this.sdkManager?.attachHighPerformanceMode(reactApplicationContext,
            object : SellarenIPSManager.AttachCallback {

                override fun onAttached(sdk: SellarenIPSHandle) {
                    // The SDK is now ready for use:
                    this@SellarenIPSWrapper.sdk = sdk // Store it to use for future calls

                    sdk.positioning().addListener(positioningEventListener) // Registers the PositioningListener defined below
                    sdk.addStatusListener(statusListener) // Registers the StatusListener defined below
                    // Started only after both listeners are registered, so updates and errors from
                    // the very start have a receiver.
                    sdk.start()
                }

                override fun onAttachmentLost() {
                    // Clears only the wrapper's stored handle; the manager and hasStarted stay
                    // set, so only stop fully resets the session.
                    sdk = null
                }
        })
        promise.resolve(null)
    }

    private fun stopSdk(promise: Promise) {
        // Stops the handle, detaches it, then terminates the manager, and drops the references
        // only afterwards. When nothing was started, every safe call is skipped and the promise
        // still resolves.
        sdk?.stop()
        sdk?.detach()
        sdkManager?.terminate()
        sdk = null
        sdkManager = null
        hasStarted = false
        promise.resolve(null)

    }

    // Delivers the map through the device event emitter to JavaScript listeners subscribed to
    // eventName.
    private fun emit(eventName: String, event: ReadableNativeMap) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, event)
    }

    // Source shared by the mock locations; it declares no members of its own.
    class MyLocationSource: LocationSource

    // Each callback builds a plain Kotlin map, converts it and emits it under the callback's own
    // name; nullable fields such as floorId and mapKey go out as null entries.
    private val positioningEventListener: PositioningApi.Listener =
        object : PositioningApi.Listener {

            // type is "SELLAREN" or "NATIVE"; mapKey is null for non-Sellaren sources; time is epoch
            // milliseconds from Date.
            override fun onLocationUpdated(location: Location) {
                val finalEvent = mapOf(
                    "floorId" to location.floorId?.value,
                    "latitude" to location.latitude,
                    "longitude" to location.longitude,
                    "uncertaintyRadius" to location.uncertaintyRadius,
                    "source" to mapOf(
                        "type" to if (location.source is SellarenLocationSource) "SELLAREN" else "NATIVE",
                        "mapKey" to (location.source as? SellarenLocationSource)?.mapKey?.value
                    ).toReadableNativeMap(),
                    "time" to location.time.time
                ).toReadableNativeMap()
                emit("onLocationUpdated", finalEvent)
            }

            // type here is the runtime class simple name, not the SELLAREN/NATIVE label above.
            override fun onLocationSourceUpdated(locationSource: LocationSource) {
                val finalEvent = mapOf(
                    "type" to locationSource.javaClass.simpleName,
                    "mapKey" to (locationSource as? SellarenLocationSource)?.mapKey?.value
                ).toReadableNativeMap()
                emit("onLocationSourceUpdated", finalEvent)
            }

            override fun onLocationAvailabilityUpdated(locationAvailability: LocationAvailability) {
                // The availability value is sent only as its string form.
                val finalEvent =
                    mapOf("locationAvailability" to locationAvailability.toString()).toReadableNativeMap()
                emit("onLocationAvailabilityUpdated", finalEvent)
            }

            override fun onHeadingUpdated(heading: Heading) {
                // Heading time is converted to epoch milliseconds in the same way as location
                // time.
                val finalEvent = mapOf("angle" to heading.angle, "time" to heading.time.time).toReadableNativeMap()
                emit("onHeadingUpdated", finalEvent)
            }
        }

    private val statusListener: SellarenIPS.StatusListener =
        object : SellarenIPS.StatusListener {
            override fun onError(error: SellarenIPSError) {
                // code comes from errorCode and message from the error's name, not from a
                // descriptive text.
                val finalEvent = mapOf("code" to error.errorCode, "message" to error.name).toReadableNativeMap()
                emit("onError", finalEvent)
            }
        }
}
