package com.brabevel.core.map.viewmodels

/**
 * What the map widget shows and does. React Native sets these by name.
 */
data class PTRMapWidgetConfiguration(
    var isBlueDotAnimationsEnabled: Boolean = false,
    var isMarkMyCarEnabled: Boolean = true,
    var isSearchEnabled: Boolean = true,
    var shouldFocusOnFirstUserLocation: Boolean = true,
    var exitButtonShown: Boolean = true,
    var isBuildingLevelSelectorEnabled: Boolean = true
) {
    companion object {
        fun defaultConfiguration() = PTRMapWidgetConfiguration()
    }
}
