package com.brabevel.core.map.models

import com.brabevel.core.poi.models.Poi

/**
 * What the map widget shows of a POI: the POI, the user's distance to it in metres (0 when
 * unknown) and whether a route to it may be asked for.
 */
class PoiDetailsModel(val poi: Poi, val distance: Int, val canNavigate: Boolean)
