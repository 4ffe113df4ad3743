package com.sellaren.ips

/**
 * The positioning stream of an attached SDK.
 */
interface PositioningApi {
    fun addListener(listener: Listener)

    /**
     * Called on the main thread for each update.
     */
    interface Listener {
        fun onLocationUpdated(location: Location)
        fun onLocationSourceUpdated(locationSource: LocationSource)
        fun onLocationAvailabilityUpdated(locationAvailability: LocationAvailability)
        fun onHeadingUpdated(heading: Heading)
    }
}
