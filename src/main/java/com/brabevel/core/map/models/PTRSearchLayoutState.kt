package com.brabevel.core.map.models

/**
 * What the search of the map widget shows: [Base] is its resting state, the search field alone.
 */
enum class PTRSearchLayoutState {
    Base
}
