/*
 * Bridges a JavaScript-driven map view to a native map widget fragment. React creates a
 * FrameLayout container, and each command sent to it runs on a background executor. That executor
 * waits for the SDK to reach RUNNING, creates and shows a new widget fragment in the container,
 * then dispatches on one of nine command names. Each command handler resolves or waits for SDK
 * data with semaphores that block the executor thread, calls the fragment, and reports back
 * through mapWidgetDidEndLoading as an onMapWidgetDidEndLoading event whose error string is empty
 * on success. frameLayout is the shared state: fragment hosting, event targeting and the per-frame
 * layout callback all use the most recently created container.
 */
package com.jalmerel

import android.util.Log
import android.view.Choreographer
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRDeepLinkPathfindingAction
import com.brabevel.core.map.models.PTRDeepLinkPoiLocation
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRMapSymbolLayer
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.PathManager
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.site.SiteManager
import com.brabevel.core.util.PointrExecutor
import java.util.concurrent.FutureTask
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Acts as the React view manager and as a listener for map and mark-my-car events; it registers
 * itself on each widget fragment it creates, so events from every fragment arrive here.
 */
class PTRMapWidgetManager(private val reactContext: ReactApplicationContext) : ViewGroupManager<FrameLayout>(), MapEventsListener, MarkMyCarDetailsEventsListener {

    companion object {
        /**
         * Returned by getName; the JavaScript side must refer to the view by this exact name.
         */
        const val REACT_CLASS = "PTRMapWidget"
        /**
         * The symbol layer identifier shared by showStaticPath, which adds the layer, and
         * clearPath, which removes it; both must use the same value.
         */
        const val LAYER_STATIC_PATH = "sym-static-path"
    }

    /**
     * Assigned by createViewInstance; reading it before that throws
     * UninitializedPropertyAccessException. Each new view instance overwrites it, so later
     * fragments, events and layout passes target the newest container.
     */
    private lateinit var frameLayout: FrameLayout
    /**
     * Holds the last sheet passed to onMarkMyCarDetailsEvent; dismissMarkMyCarDetails returns
     * without doing anything while it is null.
     */
    private var markMyCarBottomSheet: MarkMyCarBottomSheet? = null
    /**
     * Runs the commands in order on its background thread, so their waits leave the UI thread free.
     */
    private val executor = PointrExecutor(PTRMapWidgetManager::class.java.name)

    /**
     * Not cached: every read runs this getter, which builds and shows a brand-new fragment. It
     * blocks for as long as the SDK wait and the UI-thread show take, which is why receiveCommand
     * reads it on the executor.
     */
    private val newMapWidgetFragment: PTRMapWidgetFragment?
        get() {
            Log.i("PTRMapWidgetManager", "Creating map widget fragment")
            // Blocks until the fragment is shown on the UI thread; the result is null only when
            // the show call yields null.
            val fragment = createMapWidgetFragment()
            // Choreographer.getInstance returns the instance of the calling thread, so the post is
            // moved to the UI thread to hook the callback into the UI frame loop.
            executor.runOnUiThread { Choreographer.getInstance().postFrameCallback(frameCallback) }
            // Subscribes this manager to the new fragment's map events, so mapDidEndLoading and
            // mapDidFailToLoad log for it.
            fragment?.addListener(this)
            return fragment
        }

    /**
     * Runs on the executor thread. It first waits for the SDK, then builds the fragment, then
     * hands the show step to the UI thread and waits for it through FutureTask.get, which rethrows
     * any exception from the cast or the show wrapped in an ExecutionException.
     */
    private fun createMapWidgetFragment(): PTRMapWidgetFragment? {

        // Waits at most about ten seconds after starting the SDK; the fragment is built whether or
        // not the SDK reached RUNNING.
        waitForPointrToRun()
        val fragment = PointrMapWidgetActivity.mapWidgetConfiguration.copy().let {
            // Sets the flag on a copy of the configuration read from PointrMapWidgetActivity before
            // building the fragment from it.
            it.exitButtonShown = false
            PTRMapWidgetFragment.newInstance(it)
        }

        // Requires the current activity to be a FragmentActivity; a null or other activity makes
        // the cast throw. The fragment is shown on the UI thread into the container whose id is
        // frameLayout.id, so createViewInstance must have run first.
        return FutureTask {
            (reactContext.currentActivity as FragmentActivity)
                .supportFragmentManager
                .let { fragmentManager ->
                    fragment.show(fragmentManager, frameLayout.id)
                }
        }.also { executor.runOnUiThread(it::run) }.get()
    }

    /**
     * React calls this once per view instance, and each call replaces frameLayout, so commands
     * from any instance act on the container created last.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
        frameLayout = FrameLayout(reactContext)
        return frameLayout
    }

    override fun receiveCommand(root: FrameLayout, command: String, args: ReadableArray?) {
        super.receiveCommand(root, command, args)

        // A command with null args is dropped before any fragment is created and produces no
        // event; a command with args gets a fresh fragment before dispatch.
        if (args == null) {
            return
        }

        // Reading the property creates a new fragment, even for command names that executeCommand
        // does not handle. The command waits on the background thread, not on the UI thread.
        executor.runOnBackground {
            // When no fragment is produced, the command ends without any onMapWidgetDidEndLoading
            // event.
            val fragment = newMapWidgetFragment ?: run {
                Log.e("PTRMapWidgetManager", "PTRMapWidgetFragment is null")
                return@runOnBackground
            }

            // Runs on the executor thread, so the semaphore waits inside the show methods block it
            // and not the UI thread.
            executeCommand(fragment, command, args)
        }
    }

    override fun onDropViewInstance(view: FrameLayout) {
        super.onDropViewInstance(view)
        // The frame callback lays out the latest view; once that view is dropped it stops.
        if (view === frameLayout) Choreographer.getInstance().removeFrameCallback(frameCallback)
    }

    /**
     * Sends Cancel and then Close, in that order, for the stored sheet to the fragment's events
     * handler. It returns early with no effect when no sheet has been reported yet, or with a
     * warning when the handler is null.
     */
    private fun dismissMarkMyCarDetails(fragment: PTRMapWidgetFragment) {
        val markMyCarSheet = markMyCarBottomSheet ?: return
        val eventsHandler = fragment.markMyCarEventsHandler ?: run {
            Plog.w("Mark my car events handler is null")
            return
        }

        Plog.i("Dismissing mark my car details")

        // Both events carry the same stored sheet; the handler receives Cancel before Close.
        eventsHandler.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Cancel)
        eventsHandler.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Close)
    }

    /**
     * Clears the static path in three chained steps: remove all features, then remove the path
     * layer, then reset currentPath and abort the current path session. Each step runs in the
     * previous step's callback whether or not that step succeeded, so a failure is only logged.
     * mapFragment is read again at each step; if it is null at any point, the remaining steps do
     * not run.
     */
    private fun clearPath(fragment: PTRMapWidgetFragment) {
        fragment.mapFragment?.let { mapFragment ->
            mapFragment.removeAllFeatures { success, error ->
                if (!success) {
                    Log.e("PTRMapWidgetManager", "Error removing features: $error")
                }

                fragment.mapFragment?.let {
                    // Removes the layer that showStaticPath added under LAYER_STATIC_PATH.
                    it.removeLayer(LAYER_STATIC_PATH) { success, error ->
                        if (!success) {
                            Log.e("PTRMapWidgetManager", "Error removing layer: $error")
                        }

                        // Runs after the layer removal attempt, successful or not, and undoes the
                        // currentPath that showStaticPath sets.
                        fragment.mapFragment?.currentPath = null
                        fragment.mapFragment?.currentPathSession?.abort()
                    }
                }
            }
        }
    }

    /**
     * Maps each command name to its arguments by position; the order and types must match what the
     * JavaScript side sends. Any other command name matches no branch, so nothing is shown and no
     * event is emitted.
     */
    private fun executeCommand(ptrMapWidgetFragment: PTRMapWidgetFragment, commandId: String, args: ReadableArray) {

        when (commandId) {
            "building" -> {
                val site = args.getString(0)
                val building = args.getString(1)
                showBuilding(ptrMapWidgetFragment, site, building)
            }
            "staticPath" -> {
                val site = args.getString(0)
                val from = args.getString(1)
                val to = args.getString(2)
                showStaticPath(ptrMapWidgetFragment, site, from, to)
            }
            "poi" -> {
                val site = args.getString(0)
                val poi = args.getString(1)
                showPoi(ptrMapWidgetFragment, site, poi)
            }
            "path" -> {
                val site = args.getString(0)
                val poi = args.getString(1)
                showPath(ptrMapWidgetFragment, site, poi)
            }
            "site" -> {
                val site = args.getString(0)
                showSite(ptrMapWidgetFragment, site)
            }
            "level" -> {
                val site = args.getString(0)
                val building = args.getString(1)
                // The level is read as an int index, which is reported back as levelIndex in the
                // event.
                val level = args.getInt(2)
                showLevel(ptrMapWidgetFragment, site, building, level)
            }
            "myCarForSite" -> {
                val site = args.getString(0)
                // Index into PTRMapAnimationType.entries; a value outside that range means flyOver.
                val ptrMapAnimationType = args.getInt(1)

                showMyCarDetails(ptrMapWidgetFragment, site, ptrMapAnimationType)
            }
            "markMyCarForSite" -> {

                val site = args.getString(0)
                // Passed as shouldShowDirectlyPopUp, so the fragment can open the popup straight
                // away.
                val shouldShowPopup = args.getBoolean(1)
                val ptrMapAnimationType = args.getInt(2)

                // No building or level is passed, so the completion in showMarkMyCarDetails
                // reports under markMyCarForSite.
                showMarkMyCarDetails(
                    ptrMapWidgetFragment,
                    site,
                    shouldShowPopup = shouldShowPopup,
                    animationType = ptrMapAnimationType
                )
            }
            "markMyCarForLevel" -> {
                val site = args.getString(0)
                val building = args.getString(1)
                val level = args.getInt(2)
                val shouldShowPopup = args.getBoolean(3)
                val ptrMapAnimationType = args.getInt(4)

                // Building and level are passed; if the level equals
                // PositioningTypes.INVALID_INTEGER, the completion still reports under
                // markMyCarForSite, with the building and level left out of the event.
                showMarkMyCarDetails(
                    ptrMapWidgetFragment,
                    site,
                    building,
                    level,
                    shouldShowPopup,
                    ptrMapAnimationType
                )
            }
        }
    }

    /**
     * Shows the user's "My Car" details for a specific site on the map.
     *
     * This method retrieves the user's MyCar information and displays it on the map
     * for the specified site using the provided animation type.
     *
     * @param ptrMapWidgetFragment The PTRMapWidgetFragment instance used to display the MyCar details.
     * @param site The external identifier of the site for which to show MyCar details.
     * @param ptrMapAnimationType An integer representing the animation type to use when displaying the details.
     */
    private fun showMyCarDetails(
        ptrMapWidgetFragment: PTRMapWidgetFragment,
        site: String,
        ptrMapAnimationType: Int
    ) {
        // An index that is negative or not below the number of entries falls back to flyOver.
        val ptrMapAnimationEnum = PTRMapAnimationType.entries.getOrElse(ptrMapAnimationType) { PTRMapAnimationType.flyOver }

        // The popup is never opened directly for this command. The event carries the resolved
        // enum, which mapWidgetDidEndLoading turns into its ordinal. For example, an input of 99
        // when there are fewer entries becomes flyOver, and the event reports flyOver's ordinal
        // rather than 99.
        ptrMapWidgetFragment.showMyCarDetails(
            siteIdentifier = site,
            animationType = ptrMapAnimationEnum,
            shouldShowDirectlyPopUp = false
        ) { error ->
            mapWidgetDidEndLoading(
                commandId = "myCarForSite",
                args = arrayOf(site, ptrMapAnimationEnum, error ?: "")
            )

            // The event has already been emitted above, so JavaScript is told of both success and
            // failure before this check.
            if (error != null) {
                Plog.e("Error showing mark my car details: $error")
                return@showMyCarDetails
            }
            Plog.i("Mark my car details is shown")
        }
    }

    /**
     * Show the user's mark my car details for a specific site, building and level
     */
    private fun showMarkMyCarDetails(
        ptrMapWidgetFragment: PTRMapWidgetFragment,
        site: String,
        building: String? = null,
        level: Int? = null,
        shouldShowPopup: Boolean,
        animationType: Int
    ) {

        // Unlike showMyCarDetails, the event echoes the raw animationType int. An out-of-range 99
        // is animated as flyOver but still reported as 99.
        ptrMapWidgetFragment.showMarkMyCarDetails(
            siteIdentifier = site,
            buildingIdentifier = building,
            levelIndex = level,
            animationType = PTRMapAnimationType.entries.getOrElse(animationType) { PTRMapAnimationType.flyOver },
            shouldShowDirectlyPopUp = shouldShowPopup
        ) { error ->

            if (building == null || level == null || level == PositioningTypes.INVALID_INTEGER) {
                // For example, building "B1" with level 2 reports markMyCarForLevel with both
                // values. A null building, a null level or INVALID_INTEGER reports
                // markMyCarForSite with only site, popup flag, animation and error.
                mapWidgetDidEndLoading(
                    commandId = "markMyCarForSite",
                    args = arrayOf(site, shouldShowPopup, animationType, error ?: "")
                )
            } else {
                mapWidgetDidEndLoading(
                    commandId = "markMyCarForLevel",
                    args = arrayOf(
                        site,
                        building,
                        level,
                        shouldShowPopup,
                        animationType,
                        error ?: ""
                    )
                )
            }

            if (error != null) {
                Plog.e("Error showing mark my car details: $error")
                return@showMarkMyCarDetails
            }
            Plog.i("Mark my car details is shown")
        }
    }

    /**
     * Emits onMapWidgetDidEndLoading with the command name and fields that depend on it. An empty
     * error string means success. Only the nine commands produce an event; any other id returns
     * without emitting. Each branch casts args by position, so the count, order and types must
     * match or a cast throws.
     */
    fun mapWidgetDidEndLoading(commandId: String, vararg args: Any?) {
        // The command name is written first and appears in every emitted payload.
        val payload = WritableNativeMap()
        payload.putString("command", commandId)
        when (commandId) {
            "building" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                payload.putString("buildingExternalIdentifier", args[1] as String)
                payload.putString("error", args[2] as String)
            }
            "staticPath" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                payload.putString("fromPoiExternalIdentifier", args[1] as String)
                payload.putString("toPoiExternalIdentifier", args[2] as String)
                payload.putString("error", args[3] as String)
            }
            "poi" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                payload.putString("poiExternalIdentifier", args[1] as String)
                payload.putString("error", args[2] as String)
            }
            "path" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                payload.putString("poiExternalIdentifier", args[1] as String)
                payload.putString("error", args[2] as String)
            }
            "site" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                payload.putString("error", args[1] as String)
            }
            "level" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                payload.putString("buildingExternalIdentifier", args[1] as String)
                // levelIndex is a number; besides it, only the car commands' animationType and
                // shouldShowPopup are not strings.
                payload.putInt("levelIndex", args[2] as Int)
                payload.putString("error", args[3] as String)
            }
            "myCarForSite" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                // myCarForSite is the only branch that takes an enum and sends its ordinal; the
                // mark-my-car branches send the int they were given.
                payload.putInt("animationType", (args[1] as PTRMapAnimationType).ordinal)
                payload.putString("error", args[2] as String)
            }
            "markMyCarForSite" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                payload.putBoolean("shouldShowPopup", args[1] as Boolean)
                payload.putInt("animationType", args[2] as Int)
                payload.putString("error", args[3] as String)
            }
            "markMyCarForLevel" -> {
                payload.putString("siteExternalIdentifier", args[0] as String)
                payload.putString("buildingExternalIdentifier", args[1] as String)
                payload.putInt("levelIndex", args[2] as Int)
                payload.putBoolean("shouldShowPopup", args[3] as Boolean)
                payload.putInt("animationType", args[4] as Int)
                payload.putString("error", args[5] as String)
            }
            else -> return
        }

        // The event goes to the current frameLayout's id.
        val eventEmitter = reactContext.getJSModule(
            RCTEventEmitter::class.java
        )
        // Sent with the id of the current frameLayout, so the event of a command started for an
        // earlier container goes to the latest one. This throws if no view instance has been
        // created yet.
        eventEmitter.receiveEvent(frameLayout.id, "onMapWidgetDidEndLoading", payload)
    }

    /**
     * Declares onMapWidgetDidEndLoading as a bubbling event whose JavaScript prop has the same
     * name; this must match the event name passed to receiveEvent.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any>? {

        val event = mapOf(
            "phasedRegistrationNames" to mapOf(
                "bubbled" to "onMapWidgetDidEndLoading"
            )
        )

        return mapOf("onMapWidgetDidEndLoading" to event)
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Builds a static path in steps. Each failed step emits a staticPath event with its own error
     * and stops. The steps are: resolve the site (up to 10 s wait), load its data (up to 15 s),
     * find both POIs, wait for the path manager (up to 15 s), calculate the path, show the
     * source's level or site, then focus and draw. All waits block the executor thread.
     */
    private fun showStaticPath(ptrMapWidgetFragment: PTRMapWidgetFragment, site: String, from: String, to: String) {

        val theSite = getSite(site) ?: run {
            mapWidgetDidEndLoading(
                commandId = "staticPath",
                args = arrayOf(site, from, to, "Site not found")
            )
            return
        }

        // Needed before the POI lookups, which depend on the site's content being loaded.
        if (!waitForSiteData(theSite)) {
            mapWidgetDidEndLoading(
                commandId = "staticPath",
                args = arrayOf(site, from, to, "Site data not found")
            )
            return
        }

        // A null SDK or POI manager is reported the same way as an unknown identifier.
        val fromPoi = Pointr.getPointr()?.poiManager?.getPoiByExternalIdentifier(theSite, from) ?: run {
            mapWidgetDidEndLoading(
                commandId = "staticPath",
                args = arrayOf(site, from, to, "Source POI not found")
            )
            return
        }

        val toPoi = Pointr.getPointr()?.poiManager?.getPoiByExternalIdentifier(theSite, to) ?: run {
            mapWidgetDidEndLoading(
                commandId = "staticPath",
                args = arrayOf(site, from, to, "Target POI not found")
            )
            return
        }

        // Checked only after both POIs resolve, so a bad identifier is reported without waiting
        // for the path manager.
        if (!waitForPathManager(theSite)) {
            mapWidgetDidEndLoading(
                commandId = "staticPath",
                args = arrayOf(site, from, to, "Path manager not ready")
            )
            return
        }

        val pathManager = Pointr.getPointr()?.pathManager ?: run {
            mapWidgetDidEndLoading(
                commandId = "staticPath",
                args = arrayOf(site, from, to, "Path manager not found")
            )
            return
        }

        // Calculates a path from the source POI to a single target; a null result means no route
        // and ends with "Path not found".
        val path = pathManager.calculatePath(
            origin = fromPoi,
            targetLocations = listOf(toPoi)
        ) ?: run {
            mapWidgetDidEndLoading(
                commandId = "staticPath",
                args = arrayOf(site, from, to, "Path not found")
            )
            return
        }

        // A single completion shared by both branches below. On success it focuses on the source
        // POI, then adds the layer, then adds the features, then sets currentPath. Success is
        // emitted only after the final step, and each failing step emits its own error.
        val onCompleted = onCompleted@{ error: String? ->
            if (error != null) {
                mapWidgetDidEndLoading(
                    commandId = "staticPath",
                    args = arrayOf(site, from, to, "Error loading the map: $error")
                )
                Plog.e("Error showing level: $error")
                return@onCompleted
            }

            // Any missing site, building or level on the source location is passed as
            // PositioningTypes.INVALID_INTEGER.
            ptrMapWidgetFragment.focusOnCoordinate(
                fromPoi.location.site?.internalIdentifier ?: PositioningTypes.INVALID_INTEGER,
                fromPoi.location.building?.internalIdentifier ?: PositioningTypes.INVALID_INTEGER,
                fromPoi.location.level?.index ?: PositioningTypes.INVALID_INTEGER,
                fromPoi.location.lat,
                fromPoi.location.lon
            ) {
                // A new layer object is created on each call, under the same identifier that
                // clearPath removes.
                val layer = PTRMapSymbolLayer(LAYER_STATIC_PATH)

                // When the fragment has no mapFragment at this point, the chain stops here and no
                // event is emitted.
                ptrMapWidgetFragment.mapFragment?.let { mapFragment ->
                    mapFragment.addLayer(layer) { success, error ->

                        if (!success) {
                            mapWidgetDidEndLoading(
                                commandId = "staticPath",
                                args = arrayOf(site, from, to, "Error adding layer: $error")
                            )
                            Plog.e("Error adding layer: $error")
                            return@addLayer
                        }

                        // Both endpoint POIs become features of the static path layer.
                        mapFragment.addFeatures(
                            features = listOf(fromPoi, toPoi),
                            layerIdentifier = layer.identifier
                        ) { success, error ->

                            if (!success) {
                                mapWidgetDidEndLoading(
                                    commandId = "staticPath",
                                    args = arrayOf(site, from, to, "Error adding features: $error")
                                )
                                Plog.e("Error adding features: $error")
                                return@addFeatures
                            }

                            // Set only after the features are added; clearPath later resets it to
                            // null.
                            mapFragment.currentPath = path
                            mapWidgetDidEndLoading(
                                commandId = "staticPath",
                                args = arrayOf(site, from, to, "")
                            )
                            Plog.i("Path shown")
                        }
                    }
                }

            }
        }

        // Shows the source POI's level when it has one. Otherwise it shows the site by internal
        // identifier, passing 0 when the location has no site.
        fromPoi.level?.let {
            ptrMapWidgetFragment.showLevel(
                level = it,
                completion = onCompleted
            )
        } ?: ptrMapWidgetFragment.showSite(
            siteIdentifier = fromPoi.location.site?.internalIdentifier ?: 0,
            completion = onCompleted
        )
    }

    /**
     * Resolves the site, its data and the target POI the same way showStaticPath does, but does
     * not wait for the path manager. It hands routing to a deep-link pathfinding action built from
     * the site's internal identifier and the POI's id.
     */
    private fun showPath(ptrMapWidgetFragment: PTRMapWidgetFragment, site: String, poi: String) {

        val theSite = getSite(site) ?: run {
            mapWidgetDidEndLoading(
                commandId = "path",
                args = arrayOf(site, poi, "Site not found")
            )

            return
        }

        if (!waitForSiteData(theSite)) {
            mapWidgetDidEndLoading(
                commandId = "path",
                args = arrayOf(site, poi, "Site data not found")
            )

            return
        }

        val thePoi = Pointr.getPointr()?.poiManager?.getPoiByExternalIdentifier(theSite, poi) ?: run {
            mapWidgetDidEndLoading(
                commandId = "path",
                args = arrayOf(site, poi, "Target POI not found")
            )
            return
        }

        val action = PTRDeepLinkPathfindingAction(
            target = PTRDeepLinkPoiLocation(
                siteIdentifier = theSite.internalIdentifier,
                poiIdentifier = thePoi.id
            )
        )

        // The completion emits the path event for both outcomes, with an empty error on success.
        ptrMapWidgetFragment.performDeepLinkAction(action) { error ->
            mapWidgetDidEndLoading(
                commandId = "path",
                args = arrayOf(site, poi, error ?: "")
            )
            if (error != null) {
                Plog.e("Error showing path: $error")
                return@performDeepLinkAction
            }
            Plog.i("Path shown")
        }
    }

    /**
     * Passes the external identifiers straight to the fragment, with no site lookup or data wait
     * here.
     */
    private fun showPoi(ptrMapWidgetFragment: PTRMapWidgetFragment, site: String, poi: String) {

        ptrMapWidgetFragment.showPoiDetails(site, poi) { error ->
            mapWidgetDidEndLoading(
                commandId = "poi",
                args = arrayOf(site, poi, error ?: "")
            )
            if (error != null) {
                Plog.e("Error showing poi: $error")
                return@showPoiDetails
            }
            Plog.i("Poi shown")
        }
    }


    /**
     * Identifies the level by external site and building identifiers plus the level index; the
     * event echoes all three.
     */
    private fun showLevel(ptrMapWidgetFragment: PTRMapWidgetFragment, site: String, building: String, level: Int) {

        ptrMapWidgetFragment.showLevel(site, building, level) { error ->
            mapWidgetDidEndLoading(
                commandId = "level",
                args = arrayOf(site, building, level, error ?: "")
            )
            if (error != null) {
                Plog.e("Error showing level: $error")
                return@showLevel
            }
            Plog.i("Level shown")
        }
    }

    /**
     * Same pattern as showSite, keyed by both site and building external identifiers.
     */
    private fun showBuilding(ptrMapWidgetFragment: PTRMapWidgetFragment, site: String, building: String) {
        ptrMapWidgetFragment.showBuilding(site, building) { error ->
            mapWidgetDidEndLoading(
                commandId = "building",
                args = arrayOf(site, building, error ?: "")
            )

            if (error != null) {
                Plog.e("Error showing building: $error")
                return@showBuilding
            }
            Plog.i("Building shown")
        }
    }

    /**
     * The fragment resolves the site from its external identifier; the event is emitted before the
     * error check so both outcomes are reported.
     */
    private fun showSite(ptrMapWidgetFragment: PTRMapWidgetFragment, site: String) {
        ptrMapWidgetFragment.showSite(site) { error ->
            mapWidgetDidEndLoading(
                commandId = "site",
                args = arrayOf(site, error ?: "")
            )

            if (error != null) {
                Plog.e("Error showing site: $error")
                return@showSite
            }
            Plog.i("Site shown")
        }
    }

    /**
     * Returns false at once when there is no path manager. Otherwise it blocks up to 15 seconds
     * for a readiness notification for this site, then returns the readiness state read after the
     * wait, so a timeout can still return true if the path manager became ready in the meantime.
     */
    private fun waitForPathManager(theSite: Site): Boolean {
        val pathManager = Pointr.getPointr()?.pathManager ?: return false

        val semaphore = Semaphore(0)
        // The listener is added before the readiness check below, so a notification arriving
        // between the check and the wait still releases the semaphore.
        val listener = object : PathManager.Listener {
            override fun onPathManagerReadyForSite(site: Site) {
                // Notifications for other sites do not release the wait.
                if (site != theSite) return
                semaphore.release()
            }
        }
        pathManager.addListener(listener)

        if (!pathManager.isReadyForSite(theSite)) {
            semaphore.tryAcquire(15, TimeUnit.SECONDS)
        }

        // Removed after both a release and a timeout, so no listener outlives the call.
        pathManager.removeListener(listener)
        return pathManager.isReadyForSite(theSite)
    }

    /**
     * Returns false at once when there is no data manager. When the POI manager has no content for
     * the site, it starts a load and blocks up to 15 seconds for that site's online completion.
     * The result comes from a second content check, not from isSuccessful.
     */
    private fun waitForSiteData(theSite: Site): Boolean {
        val dataManager = Pointr.getPointr()?.dataManager ?: return false

        val semaphore = Semaphore(0)
        val listener = object : DataManager.Listener {
            override fun onDataManagerCompleteAllForSite(
                site: Site,
                isSuccessful: Boolean,
                isOnlineData: Boolean,
                errors: List<ErrorMessage>?
            ) {
                if (site != theSite) return
                // Only an online completion ends the wait; an offline one leaves it waiting for
                // the online one or the timeout.
                if (!isOnlineData) return
                semaphore.release()
            }
        }
        dataManager.addListener(listener)

        // A null SDK or POI manager also counts as no content, which triggers a load.
        if (Pointr.getPointr()?.poiManager?.hasContentForSite(site = theSite) != true) {
            dataManager.loadDataForSite(site = theSite)
            semaphore.tryAcquire(15, TimeUnit.SECONDS)
        }

        dataManager.removeListener(listener)
        return Pointr.getPointr()?.poiManager?.hasContentForSite(theSite) == true
    }

    /**
     * Waits up to 10 seconds only while the site list is empty, then looks up the given
     * identifier; the result is null when the SDK, the site manager or the site is missing.
     */
    private fun getSite(site: String): Site? {
        val siteManager = Pointr.getPointr()?.siteManager ?: return null

        val semaphore = Semaphore(0)
        val listener = object : SiteManager.Listener {
            override fun onSiteManagerDataChanged() {
                // Any data change releases the wait, even one that does not add the requested
                // site, so the lookup below can still return null.
                semaphore.release()
            }
        }
        siteManager.addListener(listener)

        if (siteManager.sites.isEmpty()) {
            semaphore.tryAcquire(10, TimeUnit.SECONDS)
        }

        siteManager.removeListener(listener)
        return siteManager.getSite(site)
    }

    // Waits for Pointr to reach the RUNNING state
    private fun waitForPointrToRun(): Boolean {

        // Returns true only when the state read at the end is RUNNING. The wait also ends early on
        // any state whose val is below OFF's; in that case the SDK is not running and the method
        // returns false.
        Log.e("PTRMapWidgetManager", "Waiting for Pointr to run")

        val semaphore = Semaphore(0)
        val listener = object : PointrListener {
            override fun onStateUpdated(state: Pointr.State?) {

                Log.e("PTRMapWidgetManager", "Pointr state updated to: $state")

                // A null state neither releases the wait nor counts as a change.
                if (state == null) return

                if (state.`val` < Pointr.State.OFF.`val` || state == Pointr.State.RUNNING) {
                    semaphore.release()
                }
            }
        }

        Log.e("PTRMapWidgetManager", "Adding listener to Pointr")
        // Added before the state is read, so a switch to RUNNING right after the read still
        // releases the semaphore.
        Pointr.getPointr()?.addListener(listener)

        Log.e("PTRMapWidgetManager", "Pointr state: ${Pointr.getPointr()?.state}")

        // If already running, return immediately
        if (Pointr.getPointr()?.state == Pointr.State.RUNNING) {
            Log.e("PTRMapWidgetManager", "Already running Pointr")
            // The listener is removed on this early return as well as on the waiting path below.
            Pointr.getPointr()?.removeListener(listener)
            return true
        }

        Log.e("PTRMapWidgetManager", "Starting Pointr")
        // If not running, start Pointr and wait
        Pointr.getPointr()?.start()
        Log.e("PTRMapWidgetManager", "Pointr started")
        // A timeout does not throw; the outcome is decided by the state read afterwards.
        semaphore.tryAcquire(10, TimeUnit.SECONDS)
        Log.e("PTRMapWidgetManager", "Final Pointr state: ${Pointr.getPointr()?.state}")
        Pointr.getPointr()?.removeListener(listener)
        return Pointr.getPointr()?.state == Pointr.State.RUNNING
    }

    /**
     * Only logs after the default handling; loading results reach JavaScript through the command
     * completions, not through this callback.
     */
    override fun mapDidEndLoading(mapFragment: PTRMapFragment) {
        super.mapDidEndLoading(mapFragment)
        Log.i("PTRMapWidgetManager", "Map loaded")
    }

    override fun mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError) {
        super.mapDidFailToLoad(mapFragment, ptrError)
        Log.e("PTRMapWidgetManager", "Map failed to load: $ptrError")
    }

    /**
     * Keeps the sheet from every event, whatever its type, replacing the previous one;
     * dismissMarkMyCarDetails uses the most recent sheet.
     */
    override fun onMarkMyCarDetailsEvent(
        markMyCarSheet: MarkMyCarBottomSheet,
        markMyCarDetailsEvent: MarkMyCarDetailsEvent
    ) {
        super.onMarkMyCarDetailsEvent(markMyCarSheet, markMyCarDetailsEvent)
        markMyCarBottomSheet = markMyCarSheet

        Plog.i("Mark my car details event: $markMyCarDetailsEvent")
    }

    /**
     * Measures and lays out the container at its current size with EXACTLY specs, then dispatches
     * a global layout, so views added by the fragment follow it. It reposts itself, so once
     * started it runs on every frame until the view is dropped.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            frameLayout.measure(
                View.MeasureSpec.makeMeasureSpec(frameLayout.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frameLayout.height, View.MeasureSpec.EXACTLY))
            frameLayout.layout(frameLayout.left, frameLayout.top, frameLayout.right, frameLayout.bottom)
            frameLayout.viewTreeObserver.dispatchOnGlobalLayout()
            // Schedule next frame
            Choreographer.getInstance().postFrameCallback(this)
        }
    }
}
