package com.brabevel.core.management

import com.brabevel.core.service.ContentService

/**
 * Keeps the global configuration the maps content server gives the SDK when it starts.
 */
class ConfigurationManager internal constructor(private val contentService: ContentService) {

    @Volatile
    private var globalConfiguration: GlobalConfiguration? = null

    /**
     * Null until the SDK has started once.
     */
    fun getGlobalConfiguration(): GlobalConfiguration? = globalConfiguration

    /**
     * Loads the global configuration; throws when it cannot be read.
     */
    internal fun loadGlobalConfiguration() {
        val json = contentService.get("/configuration")
        val userInterface = json.optJSONObject("userInterfaceConfiguration")?.let {
            UserInterfaceConfiguration(
                if (it.has("enableDynamicMinimumZoomLevel")) it.getBoolean("enableDynamicMinimumZoomLevel") else null
            )
        }
        globalConfiguration = GlobalConfiguration(userInterface)
    }
}

class GlobalConfiguration(val userInterfaceConfiguration: UserInterfaceConfiguration?)

/**
 * @param enableDynamicMinimumZoomLevel whether the map may lower its minimum zoom to show a whole
 * site; null when the server does not say
 */
class UserInterfaceConfiguration(val enableDynamicMinimumZoomLevel: Boolean?)
