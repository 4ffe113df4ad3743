package com.brabevel.core.map.models

/**
 * Whether and how the map follows the user's location.
 */
enum class MapTrackingMode {
    NO_TRACKING,
    NOT_AVAILABLE,
    LOCATION_TRACKING,
    LOCATION_TRACKING_WITH_ROTATION,
    OUTDOOR_PATH_TRACKING,
    PATH_TRACKING
}
