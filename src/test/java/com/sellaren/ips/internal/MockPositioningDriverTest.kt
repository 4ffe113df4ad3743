/*
 * Tests the mock positioning driver, which replays events from a MockPositioningProvider to
 * PositioningApi listeners, and the simple provider that cycles through a list of locations. The
 * provider records the nanoTime of each yield and returns the four-event script in rotation. The
 * listener records each update with its arrival time and whether it ran on the main looper's
 * thread, so delivery i pairs with yield i. The driver test then stops the driver and checks that
 * neither yields nor deliveries go on.
 */
package com.sellaren.ips.internal

import com.sellaren.ips.runMainLooper
import android.os.Looper
import com.sellaren.ips.AndroidLocationSource
import com.sellaren.ips.FloorId
import com.sellaren.ips.Heading
import com.sellaren.ips.Location
import com.sellaren.ips.LocationAvailability
import com.sellaren.ips.LocationSource
import com.sellaren.ips.PositioningApi
import com.sellaren.ips.SellarenIPS
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManagerImpl
import com.sellaren.ips.mocking.MockHeadingEvent
import com.sellaren.ips.mocking.MockLocationAvailabilityEvent
import com.sellaren.ips.mocking.MockLocationEvent
import com.sellaren.ips.mocking.MockLocationSourceEvent
import com.sellaren.ips.mocking.MockPositioningEvent
import com.sellaren.ips.mocking.MockPositioningProvider
import com.sellaren.ips.mocking.SimpleMockPositioningProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MockPositioningDriverTest {
    private val source = AndroidLocationSource()
    private val location = Location(
        latitude = 1.0, longitude = 2.0, floorId = FloorId("f"), uncertaintyRadius = 3.0, source = source, time = Date()
    )
    private val script: List<MockPositioningEvent> = listOf(
        MockHeadingEvent(Heading(90.0, Date()), 150),
        MockLocationAvailabilityEvent(LocationAvailability.Available, 150),
        MockLocationSourceEvent(source, 150),
        MockLocationEvent(location, 150)
    )
    private val yieldedAt = CopyOnWriteArrayList<Long>()
    private val delivered = CopyOnWriteArrayList<Triple<Any, Long, Boolean>>()

    private val provider = object : MockPositioningProvider {
        override fun yieldNextMockPositioningEvent(): MockPositioningEvent {
            yieldedAt.add(System.nanoTime())
            // (size - 1) % 4 rotates through the script: the fifth yield returns script[0] again.
            return script[(yieldedAt.size - 1) % script.size]
        }
    }

    private val listener = object : PositioningApi.Listener {
        private fun record(update: Any) {
            // Each update is stored with its arrival time and whether it arrived on the main
            // looper's thread.
            delivered.add(Triple(update, System.nanoTime(), Looper.getMainLooper().isCurrentThread))
        }

        override fun onLocationUpdated(location: Location) = record(location)
        override fun onLocationSourceUpdated(locationSource: LocationSource) = record(locationSource)
        override fun onLocationAvailabilityUpdated(locationAvailability: LocationAvailability) =
            record(locationAvailability)
        override fun onHeadingUpdated(heading: Heading) = record(heading)
    }


    @Test
    fun replaysEachEventOnTheMainThreadAfterItsDelayUntilStopped() {
        // The driver posts its deliveries to a handler on the main looper.
        val driver = MockPositioningDriver(
            provider, SellarenIPS.StatusListener { }, AndroidMainThreadHandler(Looper.getMainLooper()),
            ZoneDetectionManagerImpl(), null, null
        )
        driver.addListener(listener)
        driver.start()
        // Only one loop may run, so the delivery order still pairs one to one with the yields
        // checked below.
        driver.start() // a second start adds no second loop
        // Waits up to 3 seconds of real time for the first four deliveries.
        runMainLooper(3_000) { delivered.size >= 4 }

        // The first four updates must be the script's events, in order.
        assertEquals(listOf(script[0].let { (it as MockHeadingEvent).heading }, LocationAvailability.Available, source, location),
            delivered.take(4).map { it.first })
        delivered.take(4).forEachIndexed { i, (_, at, onMain) ->
            assertTrue(onMain)
            // Each delivery must come at least 150 ms (150,000,000 ns) after its yield, the delay
            // each script event carries.
            assertTrue(at - yieldedAt[i] >= 150_000_000)
        }

        driver.stop()
        // Lets an event that was already in flight at stop finish before the counts are taken.
        runMainLooper(400)
        val yields = yieldedAt.size
        val deliveries = delivered.size
        // During a further 600 ms, neither yields nor deliveries may increase.
        runMainLooper(600)
        assertEquals(yields, yieldedAt.size)
        assertEquals(deliveries, delivered.size)
    }

    @Test
    fun simpleProviderYieldsItsLocationsInOrderAndStartsAgain() {
        val second = location.copy(latitude = 5.0)
        val simple = SimpleMockPositioningProvider(listOf(location, second), 500)
        // Three yields from a list of two: the third wraps back to the first location.
        val events = List(3) { simple.yieldNextMockPositioningEvent() as MockLocationEvent }
        assertEquals(listOf(location, second, location), events.map { it.location })
        // Each event carries the 500 ms delay given to the constructor.
        assertEquals(listOf(500L, 500L, 500L), events.map { it.delayMs })
    }
}
