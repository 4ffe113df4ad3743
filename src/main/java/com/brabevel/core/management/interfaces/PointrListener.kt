package com.brabevel.core.management.interfaces

import com.brabevel.core.management.Pointr

interface PointrListener {
    /**
     * Called on a background thread each time the SDK's state changes.
     */
    fun onStateUpdated(state: Pointr.State?)
}
