package com.brabevel.core.poi

import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.Site
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.site.objects
import com.brabevel.core.util.Utils
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the points of interest of each site whose content was loaded.
 */
class PoiManager internal constructor() {

    private val poisBySite = ConcurrentHashMap<Int, List<Poi>>()

    fun getPoiByExternalIdentifier(site: Site, externalIdentifier: String): Poi? =
        poisBySite[site.internalIdentifier]?.firstOrNull { it.externalIdentifier == externalIdentifier }

    fun getPoi(site: Site, identifier: Int): Poi? = poisBySite[site.internalIdentifier]?.firstOrNull { it.id == identifier }

    fun hasContentForSite(site: Site): Boolean = poisBySite.containsKey(site.internalIdentifier)

    /**
     * The POI of the location's site farthest from it, null without a site or coordinates.
     */
    fun getFarthestPoi(location: CalculatedLocation): Poi? {
        val from = location.geoPoint ?: return null
        val pois = poisBySite[location.site?.internalIdentifier ?: return null] ?: return null
        return pois.maxByOrNull { poi ->
            poi.location.geoPoint?.let { Utils.computeDistanceAndBearing(from, it).distance } ?: -1.0
        }
    }

    /**
     * Takes the site's POIs from the content server's answer: each on the level "level" of the
     * building "building", or on the site only when it has no level there.
     */
    internal fun setPois(site: Site, json: JSONObject) {
        poisBySite[site.internalIdentifier] = json.getJSONArray("pois").objects().map { poiJson ->
            val point = GeoPoint(poiJson.getDouble("lat"), poiJson.getDouble("lon"))
            val level = if (!poiJson.has("level")) null else
                site.buildings.firstOrNull { it.internalIdentifier == poiJson.getInt("building") }
                    ?.levels?.firstOrNull { it.index == poiJson.getInt("level") }
            val location = if (level != null) Location(point, level) else
                Location(Location.createLocation0(point.lat, point.lon, site.cppSharedPtr, null, null))
            Poi(poiJson.getInt("id"), poiJson.getString("externalId"), location)
        }
    }
}
