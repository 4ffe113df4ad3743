package com.weldefen

import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableNativeMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SellarenIPSModuleTest {
    private val reactContext = ReactApplicationContext(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
    private val module = SellarenIPSPackage().createNativeModules(reactContext).single() as SellarenIPSModule
    private val settled = mutableListOf<String>()

    init {
        reactContext.setJavaScriptReceiver { module, method, args ->
            assertEquals("RCTDeviceEventEmitter.emit", "$module.$method")
            events.add(args[0] as String to (args[1] as ReadableNativeMap).toHashMap())
        }
    }

    private fun promise(call: String) = PromiseImpl({ settled.add("$call resolved") }, { settled.add("$call rejected") })

    private fun locations() = events.filter { it.first == "onLocationUpdated" }.map { it.second }

    /** Lets the main looper run for [ms] of real time, or until [done]. */
    private fun run(ms: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun startReplaysTheFiveLocationsToJsUntilStopped() {
        val before = System.currentTimeMillis()
        module.start("demo-key", JavaOnlyArray.of("map-1", 42), promise("start"))
        run(5_000) { locations().size >= 5 }

        assertEquals(listOf("start resolved"), settled)
        val replayed = locations().take(5)
        assertEquals(listOf("1234", "abcd", "abcd", "abcd", "abcd"), replayed.map { it["floorId"] })
        assertEquals(listOf(2936.0, 2870.486971604036, 2924.0, 2961.92365363094, 2990.0580173315275),
            replayed.map { it["latitude"] })
        assertEquals(listOf(3792.0, 3868.76942242534, 3923.0, 3962.504789747535, 3991.797092035723),
            replayed.map { it["longitude"] })
        assertEquals(listOf(4.5, 5.4, 5.4, 5.4, 5.4), replayed.map { it["uncertaintyRadius"] })
        replayed.forEach {
            assertEquals(mapOf("type" to "NATIVE", "mapKey" to null), (it["source"] as ReadableNativeMap).toHashMap())
            assertTrue(it["time"] as Long in before..System.currentTimeMillis())
        }

        module.stop(promise("stop"))
        run(700) // an event already fetched by the replay may still arrive
        val afterStop = events.size
        run(1_200)
        assertEquals(afterStop, events.size)
        assertEquals(listOf("start resolved", "stop resolved"), settled)

        module.start("demo-key-2", JavaOnlyArray.of("map-2"), promise("restart"))
        run(3_000) { locations().size > afterStop }
        assertEquals("1234", locations()[afterStop]["floorId"])

        module.onCatalystInstanceDestroy()
        run(700)
        val afterDestroy = events.size
        run(1_200)
        assertEquals(afterDestroy, events.size)
    }
}
