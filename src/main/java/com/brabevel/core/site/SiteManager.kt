package com.brabevel.core.site

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.service.ContentService
import com.brabevel.core.util.PTRAdvertiserImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the sites of the maps content server, with their buildings and levels.
 */
class SiteManager internal constructor(private val contentService: ContentService) {

    interface Listener {
        /**
         * Called on a background thread when the site list was loaded.
         */
        fun onSiteManagerDataChanged()
    }

    private val advertiser = PTRAdvertiserImpl<Listener>()

    @Volatile
    var sites: List<Site> = emptyList()
        private set

    fun getSite(externalIdentifier: String): Site? = sites.firstOrNull { it.externalIdentifier == externalIdentifier }

    fun getSite(internalIdentifier: Int): Site? = sites.firstOrNull { it.internalIdentifier == internalIdentifier }

    fun getBuilding(internalIdentifier: Int): Building? =
        sites.asSequence().flatMap { it.buildings }.firstOrNull { it.internalIdentifier == internalIdentifier }

    fun addListener(listener: Listener) = advertiser.addListener(listener)

    fun removeListener(listener: Listener) = advertiser.removeListener(listener)

    /**
     * Loads the site list from the server, as native sites, buildings and levels, and tells the
     * listeners. Throws when the list cannot be read.
     */
    internal fun loadSites() {
        val sitesJson = contentService.get("/sites").getJSONArray("sites")
        sites = sitesJson.objects().map { siteJson ->
            val site = Site.create0(
                siteJson.getInt("id"), siteJson.getString("externalId"), siteJson.getString("title"), boundsOf(siteJson)
            )
            siteJson.getJSONArray("buildings").objects().forEach { buildingJson ->
                val building = Building.create0(
                    site, buildingJson.getInt("id"), buildingJson.getString("externalId"),
                    buildingJson.getString("title"), boundsOf(buildingJson), buildingJson.getInt("defaultLevel")
                )
                buildingJson.getJSONArray("levels").objects().forEach { Level.create0(building, it.getInt("index")) }
            }
            Site(site)
        }
        advertiser.advertise { it.onSiteManagerDataChanged() }
    }

    /**
     * "bounds" is [south, west, north, east].
     */
    private fun boundsOf(json: JSONObject): DoubleArray? =
        json.optJSONArray("bounds")?.let { bounds -> DoubleArray(4) { bounds.getDouble(it) } }
}

internal fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }
