package com.brabevel.core.positioning.model

object PositioningTypes {
    /**
     * Marks a missing identifier or level index; the native core uses the same value.
     */
    const val INVALID_INTEGER: Int = Int.MIN_VALUE

    /**
     * Marks a missing coordinate, accuracy or heading; the native core uses the same value.
     */
    const val INVALID_FLOAT: Double = -999.0

    /**
     * Whether the device can give positions: [LOCATION_SERVICES_OFF] while no location provider
     * is enabled.
     */
    enum class PositioningServiceState {
        RUNNING,
        LOCATION_SERVICES_OFF
    }
}
