/*
 * Hosts a map widget fragment, drives it from the launching intent's action, and reports each
 * outcome through the shared static callback. onCreate registers pointrListener and stores
 * showMapWidgetBasedOnAction in pendingAction. That action runs at once if the SDK is already
 * RUNNING, or later when the listener sees RUNNING; a failed start instead reports an error and
 * closes the activity. Once the fragment exists, the intent action picks one display call.
 * Path-between-POIs work moves to a worker thread that blocks on semaphores for the site list and
 * site data, computes a path, then posts back to the main looper to draw it. onDestroy detaches
 * the listeners, removes the fragment and clears callback and pendingAction.
 */
package com.jalmerel

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.react.bridge.Callback
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.ExitButtonEventsHandler
import com.brabevel.core.map.models.PTRMapSymbolLayer
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.site.SiteManager
import java.util.ArrayList
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Every path that reports a result invokes callback and then sets it to null, so a later outcome
 * from the same launch finds nothing to call.
 */
class PointrMapWidgetActivity : AppCompatActivity() {

    /**
     * Assigned only when the widget's show call returns, so it is null until then and every use
     * goes through a safe call.
     */
    private var ptrMapWidgetFragment: PTRMapWidgetFragment? = null
    /**
     * Holds the work to run once the SDK is running. It is reset to a no-op after running, and
     * again in onDestroy, so the same action cannot run twice.
     */
    var pendingAction: () -> Unit = {}

    /**
     * Kept in a field so onDestroy can detach the same listener instance that was added to the
     * fragment.
     */
    private var mapEventsListener: MapEventsListener? = null

    /**
     * One bound of 15 seconds is used for both blocking waits: the site list in getSite and the
     * site data in internalShowPathFindingBetweenPois.
     */
    private val timeoutInSeconds = 15L
    /**
     * Re-read from Pointr.getPointr() on every access, so it can be null at any use and is always
     * dereferenced with ?.
     */
    val pointr: Pointr?
        get() = Pointr.getPointr()

    /**
     * Watches SDK state transitions until the SDK reaches RUNNING or a failed state. It
     * unregisters itself in both of those cases.
     */
    private val pointrListener = object : PointrListener {
        override fun onStateUpdated(state: Pointr.State?) {
            // A null state carries nothing to act on and is ignored.
            if (state == null) {
                return
            }

            Plog.v("Pointr state updated: ${state.name}")

            if (state == Pointr.State.RUNNING) {
                Plog.v("Pointr is Running")

                // Unregistering first keeps any later RUNNING notification from running the
                // permission and pendingAction steps again.
                pointr?.removeListener(this)

                // When the module flag is false, the permission manager is told not to prompt for
                // while-in-use location, always location or Bluetooth.
                if (PointrModule.shouldRequestPermissionsAtStartup) {
                    requestPermissions()
                } else {
                    pointr?.permissionManager?.setShouldRequestLocationPermissionForWhileInUse(false)
                    pointr?.permissionManager?.setShouldRequestBluetoothPermission(false)
                    pointr?.permissionManager?.setShouldRequestLocationPermissionForAlways(false)
                }

                // start() is called on a worker thread in onCreate, so this callback is not
                // assumed to be on the UI thread; the fragment work is therefore posted there.
                runOnUiThread {
                    pendingAction()
                    pendingAction = {}
                }
            } else if (state.`val` <= Pointr.State.OFF.`val`) {
                Plog.e("Pointr could not start. Current state: ${state.name}")
                callback?.invoke("Starting Pointr resulted in ${state.name}")
                callback = null
                pointr?.removeListener(this)
                runOnUiThread {
                    Toast.makeText(
                        applicationContext,
                        "Could not start maps.",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }
            }
        }
    }

    /**
     * Collects only the permissions still missing and asks for them in a single system dialog.
     */
    private fun requestPermissions() {
        val permissionManager = Pointr.getPointr()?.permissionManager
        if (permissionManager == null) {
            Log.e("Pointr", "Permission manager is not ready")
            return
        } else {
            val permissionsToRequest = ArrayList<String>()

            if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse) {
                permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            // The Bluetooth scan and connect runtime permissions are requested only on Android 12
            // (API S) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!permissionManager.hasBluetoothPermission) {
                    permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN)
                    permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT)
                }
            }

            // Nothing is missing, so no dialog is shown.
            if (permissionsToRequest.isEmpty()) {
                return
            }

            // The request code is random in the range 1024 to 65535, both ends included.
            requestPermissions(
                permissionsToRequest.toTypedArray(),
                Random.nextInt(1024, 65536)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pointr_map_widget_activity_layout)

        val attributes = window.attributes

        // From Android 9 onward the window may draw into a display cutout on the short edges. The
        // insets listener only logs the cutout and returns the insets unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            findViewById<ConstraintLayout>(R.id.pointr_map_widget_activity_layout)
                .setOnApplyWindowInsetsListener { view, windowInsets ->
                    Log.d("Tag", "Inset: ${windowInsets.displayCutout}")
                    windowInsets
                }
        }

        // Without an SDK instance, onCreate returns before registering anything. The activity then
        // shows only its empty layout, and callback is left untouched.
        if (pointr == null) {
            Plog.e("CRITICAL!! Pointr is null. Did you call Pointr.with before?")
            return
        }

        // The listener is registered before the state check, so a switch to RUNNING that happens
        // between the check and start() is still seen.
        pointr?.addListener(pointrListener)
        pendingAction = { showMapWidgetBasedOnAction() }
        // Already running: the action runs synchronously here, and the listener is removed because
        // no transition will arrive.
        if (pointr?.state == Pointr.State.RUNNING) {
            Plog.v("Pointr already running - will invoke the action.")
            pendingAction()
            pendingAction = {}

            pointr?.removeListener(pointrListener)
        } else {
            Plog.v("Starting Pointr...")
            // start() runs on a separate thread so onCreate does not block; its outcome arrives
            // through pointrListener.
            Thread {
                pointr?.start()
            }.start()
        }
    }

    override fun onDestroy() {
        pointr?.removeListener(pointrListener)
        // The listener comes from an intent extra and may be null, in which case there is nothing
        // to detach.
        mapEventsListener?.let { listener ->
            ptrMapWidgetFragment?.removeListener(listener)
        }
        // commitAllowingStateLoss is used because onDestroy can run after the activity's state has
        // been saved, when a plain commit would throw.
        ptrMapWidgetFragment?.let { fragment ->
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }

        // Clearing the static callback here means a result that arrives after destruction is
        // dropped silently.
        callback = null
        pendingAction = {}
        super.onDestroy()
    }

    /**
     * Creates the widget fragment with the shared configuration, attaches the events listener, and
     * then dispatches on the intent action.
     */
    private fun showMapWidgetBasedOnAction() {
        PTRMapWidgetFragment.newInstance(mapWidgetConfiguration) { mapWidget ->
            ptrMapWidgetFragment = mapWidget.show(supportFragmentManager, R.id.fragment_container)
            // The widget's exit button closes the whole activity.
            ptrMapWidgetFragment?.exitButtonEventsHandler = object : ExitButtonEventsHandler() {
                override fun onExitClicked(mapWidget: PTRMapWidgetFragment, textView: TextView) {
                    finish()
                }
            }

            // On API 33 and later the typed overload is used with
            // PointrModule.CustomMapEventsListener; older versions read an untyped Parcelable and
            // cast it.
            mapEventsListener = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("mapEventsListener", PointrModule.CustomMapEventsListener::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>("mapEventsListener") as MapEventsListener?
            }

            mapEventsListener?.let { listener ->
                ptrMapWidgetFragment?.addListener(listener)
            }

            // A null or unrecognised action matches no branch, so the widget is shown and callback
            // is never invoked.
            when (intent?.action) {
                SHOW_LEVEL -> {
                    val siteExternalIdentifier = intent?.getStringExtra(siteExternalIdentifierKey)
                    val buildingExternalIdentifier =
                        intent?.getStringExtra(buildingExternalIdentifierKey)
                    // A missing level index yields the INVALID_INTEGER sentinel, which the
                    // following check rejects.
                    val levelIndex =
                        intent.getIntExtra(levelIndexKey, PositioningTypes.INVALID_INTEGER)
                    if (siteExternalIdentifier != null && buildingExternalIdentifier != null &&
                        levelIndex != PositioningTypes.INVALID_INTEGER
                    ) {
                        // An absent animation extra defaults to 0, which is the first enum
                        // constant. An out-of-range value such as 99 or -1 throws and falls back
                        // to flyOver, because ArrayIndexOutOfBoundsException is a subclass of
                        // IndexOutOfBoundsException.
                        val animationType = try {
                            val animationTypeRawValue = intent.getIntExtra(animationTypeKey, 0)
                            PTRMapAnimationType.values()[animationTypeRawValue]
                        } catch (error: IndexOutOfBoundsException) {
                            PTRMapAnimationType.flyOver
                        }

                        // The completion lambda forwards whatever error value the fragment reports
                        // straight to callback.
                        ptrMapWidgetFragment?.showLevel(
                            siteExternalIdentifier,
                            buildingExternalIdentifier,
                            levelIndex,
                            animationType
                        ) { error ->
                            callback?.invoke(error)
                            callback = null
                        }
                    } else {
                        // Missing identifiers are reported but the activity stays open, unlike the
                        // failures in the path-between-POIs flow, which call finish().
                        Plog.e("Site or Building Id not provided")
                        callback?.invoke("Site or Building Id not provided")
                        callback = null
                    }
                }
                // Needs only the site identifier, and uses the same animation fallback as the
                // other branches.
                SHOW_SITE -> {
                    val siteExternalIdentifier = intent?.getStringExtra(siteExternalIdentifierKey)
                    if (siteExternalIdentifier != null) {
                        val animationType = try {
                            val animationTypeRawValue = intent.getIntExtra(animationTypeKey, 0)
                            PTRMapAnimationType.values()[animationTypeRawValue]
                        } catch (error: IndexOutOfBoundsException) {
                            PTRMapAnimationType.flyOver
                        }
                        ptrMapWidgetFragment?.showSite(siteExternalIdentifier, animationType) { error ->
                            callback?.invoke(error)
                            callback = null
                        }
                    } else {
                        Plog.e("Site External Id not provided")
                        callback?.invoke("Site External Id not provided")
                        callback = null
                    }
                }
                // Needs both the site and the building identifiers; the building one is read with
                // the same key used by SHOW_LEVEL.
                SHOW_BUILDING -> {
                    val siteExternalIdentifier = intent?.getStringExtra(siteExternalIdentifierKey)
                    val buildingIdentifier = intent?.getStringExtra(
                        buildingExternalIdentifierKey
                    )
                    if (siteExternalIdentifier != null && buildingIdentifier != null) {
                        val animationType = try {
                            val animationTypeRawValue = intent.getIntExtra(animationTypeKey, 0)
                            PTRMapAnimationType.values()[animationTypeRawValue]
                        } catch (error: IndexOutOfBoundsException) {
                            PTRMapAnimationType.flyOver
                        }
                        ptrMapWidgetFragment?.showBuilding(
                            siteExternalIdentifier,
                            buildingIdentifier,
                            animationType
                        ) { error ->
                            callback?.invoke(error)
                            callback = null
                        }
                    } else {
                        Plog.e("Site or Building Id not provided")
                        callback?.invoke("Site or Building Id not provided")
                        callback = null
                    }
                }
                // Routes to a single POI using poiExternalIdentifierKey, not the
                // source/destination keys used by the between-POIs action.
                SHOW_PATHFINDING_TO_POI -> {
                    val siteExternalIdentifier = intent?.getStringExtra(siteExternalIdentifierKey)
                    val poiIdentifier = intent?.getStringExtra(poiExternalIdentifierKey)
                    if (siteExternalIdentifier != null && poiIdentifier != null) {
                        val animationType = try {
                            val animationTypeRawValue = intent.getIntExtra(animationTypeKey, 0)
                            PTRMapAnimationType.values()[animationTypeRawValue]
                        } catch (error: IndexOutOfBoundsException) {
                            PTRMapAnimationType.flyOver
                        }
                        ptrMapWidgetFragment?.showPathFinding(
                            siteExternalIdentifier,
                            poiIdentifier,
                            animationType
                        ) { error ->
                            callback?.invoke(error)
                            callback = null
                        }
                    } else {
                        Plog.e("Site or Poi Id not provided")
                        callback?.invoke("Site or Poi Id not provided")
                        callback = null
                    }
                }
                // Same inputs as pathfinding to a POI, but opens that POI's details instead.
                SHOW_POI_DETAILS -> {
                    val siteExternalIdentifier = intent?.getStringExtra(siteExternalIdentifierKey)
                    val poiIdentifier = intent?.getStringExtra(poiExternalIdentifierKey)
                    if (siteExternalIdentifier != null && poiIdentifier != null) {
                        val animationType = try {
                            val animationTypeRawValue = intent.getIntExtra(animationTypeKey, 0)
                            PTRMapAnimationType.values()[animationTypeRawValue]
                        } catch (error: IndexOutOfBoundsException) {
                            PTRMapAnimationType.flyOver
                        }
                        ptrMapWidgetFragment?.showPoiDetails(
                            siteExternalIdentifier,
                            poiIdentifier,
                            animationType
                        ) { error ->
                            callback?.invoke(error)
                            callback = null
                        }
                    } else {
                        Plog.e("Site or Poi Id not provided")
                        callback?.invoke("Site or Poi Id not provided")
                        callback = null
                    }
                }
                SHOW_PATHFINDING_BETWEEN_POIS -> {
                    // Its waits for the site list and site data run off the UI thread.
                    Thread { internalShowPathFindingBetweenPois(intent) }.start()
                }
            }
        }
    }

    /**
     * Runs on a worker thread. Inputs and managers are checked in a fixed order, and the first
     * failure calls finish() and reports its own message. Example: with the site and source
     * present but no destination extra, callback receives "Destination poi is not provided".
     */
    private fun internalShowPathFindingBetweenPois(intent: Intent) {
        val siteExternalIdentifier = intent.getStringExtra(siteExternalIdentifierKey)
        if (siteExternalIdentifier == null) {
            finish()
            callback?.invoke("Site is not provided")
            callback = null
            return
        }

        val sourcePoiExternalIdentifier =
            intent.getStringExtra(sourcePoiExternalIdentifierKey)
        if (sourcePoiExternalIdentifier == null) {
            finish()
            callback?.invoke("Source poi is not provided")
            callback = null
            return
        }

        val destinationPoiExternalIdentifier =
            intent.getStringExtra(destinationPoiExternalIdentifierKey)
        if (destinationPoiExternalIdentifier == null) {
            finish()
            callback?.invoke("Destination poi is not provided")
            callback = null
            return
        }

        // The animation type is resolved before any waiting, with the same fallback to flyOver as
        // the UI-thread branches.
        val animationType = try {
            val animationTypeRawValue = intent.getIntExtra(animationTypeKey, 0)
            PTRMapAnimationType.values()[animationTypeRawValue]
        } catch (error: IndexOutOfBoundsException) {
            PTRMapAnimationType.flyOver
        }

        val dataManager = pointr?.dataManager
        if (dataManager == null) {
            finish()
            callback?.invoke("Data Manager is not ready")
            callback = null
            return
        }

        val poiManager = pointr?.poiManager
        if (poiManager == null) {
            finish()
            callback?.invoke("Poi Manager is not ready")
            callback = null
            return
        }

        val pathManager = pointr?.pathManager
        if (pathManager == null) {
            finish()
            callback?.invoke("Path Manager is not ready")
            callback = null
            return
        }

        // May block for up to the timeout while the site list loads; a null result is reported as
        // a missing site.
        val site = getSite(siteExternalIdentifier)
        if (site == null) {
            finish()
            callback?.invoke("Site `${siteExternalIdentifier}` does not exist.")
            callback = null
            return
        }

        // Copied into theSite because the listener's own site parameter shadows the outer name
        // inside the override.
        val theSite = site
        val semaphore = Semaphore(0)
        val dataManagerListener = object : DataManager.Listener {
            override fun onDataManagerCompleteAllForSite(
                site: Site,
                isSuccessful: Boolean,
                isOnlineData: Boolean,
                errors: List<ErrorMessage>
            ) {
                // Only a completion for this site that used online data releases the waiter.
                // Offline completions and other sites keep it blocked until the timeout.
                if (theSite == site && isOnlineData) {
                    semaphore.release()
                }
            }
        }
        // Registered before loadDataForSite so a completion that fires quickly cannot be missed.
        dataManager.addListener(dataManagerListener)

        // When content is already ready, no load is started and the listener is removed straight
        // away.
        if (dataManager.isSiteContentReady(site).not()) {
            Plog.i("Data for site: ${site.title} is not ready. Will start and wait for completion")
            dataManager.loadDataForSite(site)
            // Blocks until the site's online data is loaded or the timeout elapses
            val result = semaphore.tryAcquire(timeoutInSeconds, TimeUnit.SECONDS)
            // tryAcquire returns false when 15 seconds pass with no matching completion; the flow
            // then reports the timeout and stops.
            if (result.not()) {
                Plog.e("Data management for site: ${site.title} did not complete in time")
                dataManager.removeListener(dataManagerListener)
                semaphore.release()
                finish()
                callback?.invoke("Data management for site: ${site.title} did not complete in time")
                callback = null
                return
            }
            dataManager.removeListener(dataManagerListener)
        } else {
            Plog.v("Data for site: ${site.title} is ready. Moving on.")
            dataManager.removeListener(dataManagerListener)
        }

        // Both POIs are looked up by external identifier within the resolved site only.
        val poiFromSource =
            poiManager.getPoiByExternalIdentifier(
                site,
                sourcePoiExternalIdentifier
            )
        if (poiFromSource == null) {
            finish()
            callback?.invoke("Source poi `$sourcePoiExternalIdentifier` does not exist within site `${site.title}`.")
            callback = null
            return
        }

        val destinationPoi =
            poiManager.getPoiByExternalIdentifier(
                site,
                destinationPoiExternalIdentifier
            )
        if (destinationPoi == null) {
            finish()
            callback?.invoke("Destination poi `$destinationPoiExternalIdentifier` does not exist within site ${site.title}.")
            callback = null
            return
        }

        // The destination is passed as a one-element list; a null path is reported as a failure to
        // calculate one.
        val path = pathManager.calculatePath(
            poiFromSource,
            listOf(destinationPoi)
        )

        if (path == null) {
            finish()
            callback?.invoke("Unable to calculate path")
            callback = null
            return
        }

        // The map switches to the source POI's level. The !! asserts that this level is non-null
        // and throws from the callback thread if it is not.
        ptrMapWidgetFragment?.showLevel(
            poiFromSource.level!!,
            animationType,
            true
        ) { error ->
            if (error != null) {
                finish()
                callback?.invoke(error)
                callback = null
                return@showLevel
            }

            // Map layer and feature work is posted to the main looper instead of running on
            // whichever thread delivered the showLevel result.
            Handler(mainLooper).post {
                ptrMapWidgetFragment?.mapFragment?.let { mapFragment ->
                    val symbolLayer = PTRMapSymbolLayer()
                    mapFragment.addLayer(symbolLayer) { success, errorMessage ->
                        if (success.not()) {
                            finish()
                            callback?.invoke(errorMessage)
                            callback = null
                            return@addLayer
                        }
                        // Both endpoint POIs are drawn as features on the new layer.
                        mapFragment.addFeatures(
                            listOf(poiFromSource, destinationPoi),
                            symbolLayer.identifier
                        ) { itemsAdded, errorMessage ->
                            if (itemsAdded.not()) {
                                finish()
                                callback?.invoke(errorMessage)
                                callback = null
                                return@addFeatures
                            }

                            // After zooming to the source, the computed path is handed to the map,
                            // and a null error tells callback the flow succeeded.
                            mapFragment.zoomToLocation(
                                GeoPoint(
                                    poiFromSource.location.lat,
                                    poiFromSource.location.lon
                                )
                            )
                            mapFragment.currentPath = path

                            callback?.invoke(null)
                            callback = null
                        }
                    }

                    // Returning from post here skips the "Map is not ready" branch below, which
                    // runs only when mapFragment is null.
                    return@post
                }


                finish()
                callback?.invoke("Map is not ready")
                callback = null
            }
        }
    }

    /**
     * Waits for the site list only when it is empty, then looks the site up by external
     * identifier.
     */
    private fun getSite(siteExternalId: String): Site? {
        val siteManager = pointr?.siteManager ?: return null

        // A non-empty list is used as it is, with no wait for further data changes.
        if (siteManager.sites.isEmpty()) {
            val semaphore = Semaphore(0)
            val siteManagerListener = object : SiteManager.Listener {
                override fun onSiteManagerDataChanged() {
                    semaphore.release()
                }
            }
            siteManager.addListener(siteManagerListener)
            // The result of tryAcquire is not checked. After a timeout the lookup still runs and
            // may return null, which the caller reports as a missing site.
            semaphore.tryAcquire(timeoutInSeconds, TimeUnit.SECONDS)
            siteManager.removeListener(siteManagerListener)
            semaphore.release()
        }

        return siteManager.getSite(siteExternalId)
    }

    /**
     * The intent extra keys and action strings here must match what the launching code puts into
     * the Intent.
     */
    companion object {
        const val siteExternalIdentifierKey = "siteExternalId"
        const val buildingExternalIdentifierKey = "buildingExternalId"
        const val levelIndexKey = "levelIndex"
        const val poiExternalIdentifierKey = "poiExternalId"
        const val animationTypeKey = "animationType"
        const val sourcePoiExternalIdentifierKey = "sourcePoiExternalIdentifier"
        const val destinationPoiExternalIdentifierKey = "destinationPoiExternalIdentifier"

        const val SHOW_LEVEL = "showLevel"
        const val SHOW_BUILDING = "showBuilding"
        const val SHOW_SITE = "showSite"
        const val SHOW_POI_DETAILS = "showPoiDetails"
        const val SHOW_PATHFINDING_BETWEEN_POIS = "showPathBetweenPOIs"
        const val SHOW_PATHFINDING_TO_POI = "showPathfindingToPoi"

        /**
         * A single default configuration is created once and shared by every launch of this
         * activity.
         */
        val mapWidgetConfiguration = PTRMapWidgetConfiguration.defaultConfiguration()

        /**
         * Static so it can be set before the activity starts; the activity itself only invokes it
         * and clears it.
         */
        var callback: Callback? = null
    }
}
