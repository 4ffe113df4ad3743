package com.brabevel.core.map.viewmodels

/**
 * What the map widget shows and does. React Native sets these by name.
 */
class PTRMapWidgetConfiguration {
    var isBlueDotAnimationsEnabled = false
    var isMarkMyCarEnabled = true
    var isSearchEnabled = true
    var shouldFocusOnFirstUserLocation = true
    var exitButtonShown = true
    var isBuildingLevelSelectorEnabled = true

    companion object {
        fun defaultConfiguration() = PTRMapWidgetConfiguration()
    }
}
