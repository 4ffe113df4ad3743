package com.brabevel.core.management

import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.obstacle.ObstacleManager
import com.brabevel.core.obstacle.impl.ObstacleManagerImpl
import com.brabevel.core.pathfinding.PathManager
import com.brabevel.core.poi.PoiManager
import com.brabevel.core.service.ContentService
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import org.json.JSONObject

/**
 * Loads the content of a site from the maps content server: its POIs, its path graph and its
 * obstacle content, each handed to the manager that keeps it.
 */
class DataManager internal constructor(
    private val contentService: ContentService,
    private val poiManager: PoiManager,
    private val pathManager: PathManager
) {

    interface Listener : DataManagerListenerBase

    private val advertiser = PTRAdvertiserImpl<Listener>()
    private val executor = PointrExecutor(DataManager::class.java.name)
    private val obstacleManagerRef = createObstacleManager0()
    internal val obstacleManager: ObstacleManager = ObstacleManagerImpl(obstacleManagerRef)

    /**
     * Each part of a site's content: its path under the site on the server and who takes it.
     */
    private val contentParts: List<Pair<String, (Site, JSONObject) -> Unit>> = listOf(
        "pois" to poiManager::setPois,
        "graph" to pathManager::setGraph,
        "obstacles" to { site, json -> setObstacleContent0(obstacleManagerRef, site.internalIdentifier, json.toString()) }
    )

    fun addListener(listener: Listener) = advertiser.addListener(listener)

    fun removeListener(listener: Listener) = advertiser.removeListener(listener)

    fun isSiteContentReady(site: Site): Boolean = poiManager.hasContentForSite(site) &&
            pathManager.isReadyForSite(site) && obstacleManager.hasContentForSite(site)

    /**
     * Loads the site's content in the background, telling the listeners when it starts and ends.
     * A part that cannot be loaded keeps what was loaded for it before.
     */
    fun loadDataForSite(site: Site) {
        executor.runOnBackground {
            val hasSavedData = isSiteContentReady(site)
            advertiser.advertise { it.onDataManagerStartDataManagementForSite(site, hasSavedData) }
            val errors = mutableListOf<PTRBaseError>()
            for ((part, takeContent) in contentParts) {
                try {
                    takeContent(site, contentService.get("/sites/${site.internalIdentifier}/$part"))
                } catch (e: Exception) {
                    Plog.e(ErrorCategory.ContentServerFailure, ErrorCause.SiteContentNotLoaded, null, part, site.title, e.message)
                    errors.add(PTRBaseError(cause = ErrorCause.SiteContentNotLoaded))
                }
            }
            val loadedAny = errors.size < contentParts.size
            advertiser.advertise { it.onDataManagerCompleteAllForSite(site, errors.isEmpty(), loadedAny, errors) }
        }
    }

    private external fun createObstacleManager0(): CppSharedPtr

    /**
     * Gives the native obstacle manager a site's obstacle content, which tells its listeners.
     */
    private external fun setObstacleContent0(obstacleManager: CppSharedPtr, siteId: Int, content: String)

    private companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }
}
