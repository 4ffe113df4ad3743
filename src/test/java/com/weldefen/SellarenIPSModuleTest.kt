/*
 * Tests SellarenIPSModule through a ReactApplicationContext under Robolectric. Every JS call is
 * captured as an event name with its payload map, and each promise records whether it resolved or
 * rejected, in call order. The first test checks the fixed values of the first five location
 * events and that start, stop, restart and destroy turn the events on and off. The second test
 * points the SDK at a local backend and expects one load error plus the zone-detection log line.
 */
package com.weldefen

import com.sellaren.ips.runMainLooper
import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableNativeMap
import com.sellaren.ips.internal.MapLoadingTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import positioningbackend.PositioningBackend
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SellarenIPSModuleTest {
    private val reactContext = ReactApplicationContext(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
    /**
     * The package must create exactly one native module.
     */
    private val module = SellarenIPSPackage().createNativeModules(reactContext).single() as SellarenIPSModule
    private val settled = mutableListOf<String>()

    init {
        // Any JS call other than RCTDeviceEventEmitter.emit fails the test. args[0] is the event
        // name and args[1] the payload, converted to a HashMap.
        reactContext.setJavaScriptReceiver { module, method, args ->
            assertEquals("RCTDeviceEventEmitter.emit", "$module.$method")
            events.add(args[0] as String to (args[1] as ReadableNativeMap).toHashMap())
        }
    }

    /**
     * Both callbacks append to the same list, so `settled` shows the order in which promises
     * settled.
     */
    private fun promise(call: String) = PromiseImpl({ settled.add("$call resolved") }, { settled.add("$call rejected") })

    private fun locations() = events.filter { it.first == "onLocationUpdated" }.map { it.second }


    @Test
    fun startReplaysTheFiveLocationsToJsUntilStopped() {
        val before = System.currentTimeMillis()
        // The key array mixes a string with the number 42, yet start must still resolve.
        module.start("demo-key", JavaOnlyArray.of("map-1", 42), promise("start"))
        runMainLooper(5_000) { locations().size >= 5 }

        assertEquals(listOf("start resolved"), settled)
        val five = locations().take(5)
        // The first event is on floor "1234" with uncertainty 4.5; the next four are on "abcd"
        // with 5.4.
        assertEquals(listOf("1234", "abcd", "abcd", "abcd", "abcd"), five.map { it["floorId"] })
        assertEquals(listOf(2936.0, 2870.486971604036, 2924.0, 2961.92365363094, 2990.0580173315275),
            five.map { it["latitude"] })
        assertEquals(listOf(3792.0, 3868.76942242534, 3923.0, 3962.504789747535, 3991.797092035723),
            five.map { it["longitude"] })
        assertEquals(listOf(4.5, 5.4, 5.4, 5.4, 5.4), five.map { it["uncertaintyRadius"] })
        five.forEach {
            assertEquals(mapOf("type" to "NATIVE", "mapKey" to null), (it["source"] as ReadableNativeMap).toHashMap())
            assertTrue(it["time"] as Long in before..System.currentTimeMillis())
        }

        module.stop(promise("stop"))
        runMainLooper(700) // an event already fetched by the replay may still arrive
        // Counted after the 700 ms grace period; the following 1.2 s must add no event at all.
        val afterStop = events.size
        runMainLooper(1_200)
        assertEquals(afterStop, events.size)
        assertEquals(listOf("start resolved", "stop resolved"), settled)

        module.start("demo-key-2", JavaOnlyArray.of("map-2"), promise("restart"))
        // Taken right after start, so the next event is the first of the new run, which must begin
        // again at floor "1234".
        val replayed = locations().size
        runMainLooper(3_000) { locations().size > replayed }
        assertEquals("1234", locations()[replayed]["floorId"])

        // Destroying the module must stop events the same way stop does, checked with the same 700
        // ms and 1.2 s pattern.
        module.onCatalystInstanceDestroy()
        runMainLooper(700)
        val afterDestroy = events.size
        runMainLooper(1_200)
        assertEquals(afterDestroy, events.size)
    }

    @Test
    fun startLoadsTheMapOfItsFirstKeyAndReportsAKeyWithoutAMap() {
        val backend = PositioningBackend.start(PositioningBackend.DATA)
        MapLoadingTest.pointSdkAt(reactContext, backend.url())
        val zoneLog = "Zone detection on map 3f6b2a4e-8c1d-4e7a-9b2f-5d0c1a7e9f31"
        module.start("demo-key", JavaOnlyArray.of("map-1", "missing"), promise("start"))
        runMainLooper(5_000) {
            events.any { it.first == "onError" } && ShadowLog.getLogsForTag("SellarenIPS").any { it.msg == zoneLog }
        }
        module.stop(promise("stop"))
        backend.stop()

        // Exactly one onError is expected for the two keys, with code 1 and message
        // FailedToLoadMapData.
        assertEquals(listOf(mapOf("code" to 1, "message" to "FailedToLoadMapData")),
            events.filter { it.first == "onError" }.map { it.second })
        assertTrue(ShadowLog.getLogsForTag("SellarenIPS").any { it.msg == zoneLog })
    }
}
