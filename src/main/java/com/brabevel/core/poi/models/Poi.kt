package com.brabevel.core.poi.models

import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.positioning.model.LocationAware

/**
 * A point of interest of a site, at [location].
 */
class Poi(val id: Int, val externalIdentifier: String, val location: Location) : LocationAware(location.cppSharedPtr) {

    val level: Level?
        get() = location.level
}
