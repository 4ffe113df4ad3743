package com.sellaren.ips.mocking

/**
 * A source of scripted positioning events, replayed in the order it yields them.
 */
interface MockPositioningProvider {
    /**
     * The next event; never null.
     */
    fun yieldNextMockPositioningEvent(): MockPositioningEvent
}
