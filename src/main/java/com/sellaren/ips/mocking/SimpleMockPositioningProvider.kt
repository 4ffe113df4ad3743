package com.sellaren.ips.mocking

import com.sellaren.ips.Location

/**
 * Yields [locations] in order as location events, each [delayMs] milliseconds after the one
 * before; after the last location it starts again with the first.
 */
class SimpleMockPositioningProvider(private val locations: List<Location>, private val delayMs: Int) :
    MockPositioningProvider {
    private var next = 0

    @Synchronized
    override fun yieldNextMockPositioningEvent(): MockPositioningEvent {
        val location = locations[next]
        next = (next + 1) % locations.size
        return MockLocationEvent(location, delayMs.toLong())
    }
}
