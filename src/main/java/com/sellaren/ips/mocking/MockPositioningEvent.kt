/*
 * Defines the scripted events that a mock provider yields. A sealed base carries the delay before
 * publishing, and there is one subclass per payload kind: location, heading, availability and
 * source. A when over these events can therefore be exhaustive.
 */
package com.sellaren.ips.mocking

import com.sellaren.ips.Heading
import com.sellaren.ips.Location
import com.sellaren.ips.LocationAvailability
import com.sellaren.ips.LocationSource

/**
 * A scripted positioning event, published [delayMs] milliseconds after the one before it.
 */
sealed class MockPositioningEvent(val delayMs: Long)

class MockLocationEvent(val location: Location, delayMs: Long) : MockPositioningEvent(delayMs)

class MockHeadingEvent(val heading: Heading, delayMs: Long) : MockPositioningEvent(delayMs)

class MockLocationAvailabilityEvent(val locationAvailability: LocationAvailability, delayMs: Long) :
    MockPositioningEvent(delayMs)

class MockLocationSourceEvent(val locationSource: LocationSource, delayMs: Long) : MockPositioningEvent(delayMs)
