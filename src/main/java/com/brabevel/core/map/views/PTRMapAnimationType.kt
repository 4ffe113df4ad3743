package com.brabevel.core.map.views

/**
 * How the camera moves to what is shown. React Native sends the ordinal.
 */
enum class PTRMapAnimationType {
    none,
    standard,
    flyOver
}
