package com.brabevel.core.management

import android.content.Context
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.PathManager
import com.brabevel.core.poi.PoiManager
import com.brabevel.core.service.ContentService
import com.brabevel.core.site.SiteManager
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import org.maplibre.geojson.Feature

/**
 * The maps SDK: set up with [with], then [start]ed to read its configuration and site list from
 * the maps content server and to follow the device's position. Its managers exist from set-up on.
 */
class Pointr private constructor(context: Context, params: PTRParams) {

    /**
     * Values below OFF's are failures, values between OFF's and RUNNING's are the steps of a start.
     */
    enum class State(val `val`: Int) {
        FAILED(-1),
        OFF(0),
        STARTING(1),
        LOADING_SITES(2),
        RUNNING(3)
    }

    private val advertiser = PTRAdvertiserImpl<PointrListener>()
    private val executor = PointrExecutor(Pointr::class.java.name)
    internal val contentService = ContentService(params)
    private val configurationManager = ConfigurationManager(contentService)

    @Volatile
    var state: State = State.OFF
        private set

    val siteManager = SiteManager(contentService)
    val permissionManager = PermissionManager(context.applicationContext)
    val analyticsManager = AnalyticsManager()
    val positionManager = PositionManager(context.applicationContext, siteManager, permissionManager)

    @get:JvmName("poiManagerInstance")
    val poiManager = PoiManager()

    @get:JvmName("pathManagerInstance")
    val pathManager = PathManager()

    @get:JvmName("dataManagerInstance")
    val dataManager = DataManager(contentService, poiManager, pathManager)

    /**
     * The car location saved with mark my car, null when none is saved.
     */
    @Volatile
    var myCarFeature: Feature? = null

    fun getPoiManager(): PoiManager = poiManager

    fun getPathManager(): PathManager = pathManager

    fun getDataManager(): DataManager = dataManager

    fun getConfigurationManager(): ConfigurationManager = configurationManager

    fun addListener(listener: PointrListener) = advertiser.addListener(listener)

    fun removeListener(listener: PointrListener) = advertiser.removeListener(listener)

    /**
     * Starts in the background when OFF or FAILED: STARTING while the configuration loads,
     * LOADING_SITES while the site list loads, then RUNNING with the position followed, or FAILED
     * when the server cannot be read. Listeners are told each state on a background thread.
     */
    fun start() {
        synchronized(this) {
            if (state != State.OFF && state != State.FAILED) return
            setState(State.STARTING)
        }
        executor.runOnBackground {
            try {
                configurationManager.loadGlobalConfiguration()
                setState(State.LOADING_SITES)
                siteManager.loadSites()
            } catch (e: Exception) {
                Plog.e("Could not start: ${e.message}")
                setState(State.FAILED)
                return@runOnBackground
            }
            positionManager.start()
            setState(State.RUNNING)
        }
    }

    /**
     * Stops following the position and turns OFF, after a start under way has ended.
     */
    fun stop() {
        executor.runOnBackground {
            if (state == State.RUNNING) positionManager.stop()
            setState(State.OFF)
        }
    }

    private fun setState(newState: State) {
        state = newState
        Plog.v("State: $newState")
        advertiser.advertise { it.onStateUpdated(newState) }
    }

    companion object {
        @get:JvmName("pointrInstance")
        @Volatile
        var pointr: Pointr? = null
            private set

        @JvmStatic
        fun getPointr(): Pointr? = pointr

        /**
         * Sets the SDK up with [params], its environment and log level. An SDK set up before is
         * stopped and replaced.
         */
        @JvmStatic
        fun with(context: Context, params: PTRParams): Pointr {
            Plog.setLogLevel(params.logLevel)
            pointr?.stop()
            return Pointr(context, params).also { pointr = it }
        }
    }
}
