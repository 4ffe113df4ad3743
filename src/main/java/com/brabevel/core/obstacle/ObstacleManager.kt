package com.brabevel.core.obstacle

import com.brabevel.core.management.models.Site

/**
 * Keeps the obstacle content of the sites.
 */
interface ObstacleManager {

    interface Listener {
        /**
         * Called, on the thread that set it, when a site's obstacle content was set.
         */
        fun onObstacleManagerContentChangedForSite(siteInternalIdentifier: Int)
    }

    fun hasContentForSite(site: Site): Boolean

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)
}
