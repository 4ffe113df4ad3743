/*
 * Keeps the latest two distinct calculated locations from one PositionManager at a time. start
 * swaps the manager it listens to and seeds itself from that manager's current location, and each
 * callback shifts current into previous.
 */
package com.brabevel

import com.brabevel.core.management.PositionManager
import com.brabevel.core.positioning.model.CalculatedLocation

/**
 * Follows the position manager's calculated locations for a map: the current one and the one
 * before it.
 */
class LocationWorker : PositionManager.Listener {
    @Volatile
    private var current: CalculatedLocation? = null

    @Volatile
    private var previous: CalculatedLocation? = null

    private var positionManager: PositionManager? = null

    fun getCurrentLocation(): CalculatedLocation? = current

    fun getPreviousLocation(): CalculatedLocation? = previous

    /**
     * Follows [positionManager], starting with its current location.
     */
    internal fun start(positionManager: PositionManager) {
        // Removes any earlier manager's listener first, so only one manager feeds this worker.
        stop()
        this.positionManager = positionManager
        positionManager.addListener(this)
        positionManager.currentCalculatedLocation?.let { onPositionManagerCalculatedLocation(it) }
    }

    internal fun stop() {
        positionManager?.removeListener(this)
        positionManager = null
    }

    override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation) {
        synchronized(this) {
            // An equal repeat is dropped, so after any update previous differs from current.
            if (calculatedLocation == current) return
            previous = current
            current = calculatedLocation
        }
    }
}
