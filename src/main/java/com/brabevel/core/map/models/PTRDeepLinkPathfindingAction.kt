package com.brabevel.core.map.models

/**
 * A POI of a site, by the site's internal identifier and the POI's id.
 */
class PTRDeepLinkPoiLocation(val siteIdentifier: Int, val poiIdentifier: Int)

/**
 * Asks the map widget for a route from the user's location to [target].
 */
class PTRDeepLinkPathfindingAction(val target: PTRDeepLinkPoiLocation)
