package com.brabevel

/**
 * What the map widget focuses on: the whole site, a building or a level.
 */
enum class FocusTarget {
    site,
    building,
    level
}
