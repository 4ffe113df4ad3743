/*
 * Drives the React Native module through the same calls JS makes and checks both what JS's
 * callbacks receive and the state of the map screen the module launches. Before each test, a
 * Robolectric host activity backs a React context whose JS receiver records every emitted event in
 * jsEvents, and the module is initialized against a maps content server started for that test and
 * then started. The show helper calls a module method, round-trips the intent the module started
 * through a Parcel so its extras are really marshalled, and launches PointrMapWidgetActivity from
 * it. Results arrive asynchronously, so call, show and the tests read queues through waitFor,
 * which idles the main looper until a value appears or 15 seconds pass. stopAll resets the shared
 * blue-dot setting, stops the SDK singleton and closes the server.
 */
package com.jalmerel

import android.Manifest
import android.animation.AnimationHandler
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.provider.Settings
import android.view.MotionEvent
import android.widget.Button
import com.brabevel.SiteBuildingGeometryManager
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableNativeMap
import mapsserver.MapsContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Point
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * PTRNativePointrLibrary as a React Native app uses it: calls as JS makes them, the map screen
 * launched from the intent the module starts, against the maps content server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PointrModuleTest {
    /**
     * JUnit builds a new instance of this class for each test, so each test gets its own server;
     * stopAll closes it.
     */
    private val server = MapsContentServer.start()
    /**
     * setup() takes the host through create, start and resume; its shadow records the intents the
     * module starts, which show reads back.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reactContext = ReactApplicationContext(host)
    /**
     * Each entry is the argument list of one event JS would receive, such as the event name
     * followed by its payload map.
     */
    private val jsEvents = LinkedBlockingQueue<List<Any?>>()
    private lateinit var module: PointrModule

    @Before
    fun initializeAndStart() {
        // Native maps are turned into HashMaps so tests can compare payloads with plain mapOf
        // values.
        reactContext.setJavaScriptReceiver { _, _, args -> jsEvents.add(args.map { if (it is ReadableNativeMap) it.toHashMap() else it }) }
        // single() fails the test unless the package creates exactly one native module.
        module = PointrPackage().createNativeModules(reactContext).single() as PointrModule
        // Startup starts no permission request, so location permission stays absent until a test
        // grants it through the shadow, as the tracking-mode test does.
        module.shouldRequestPermissionsAtStartup(false)
        module.initialize("licence-1", server.url, "client-1", "STAGING", 1)
        // start answers through its callback, and setup fails unless that callback gets exactly
        // the one argument "RUNNING".
        assertEquals(listOf("RUNNING"), call { module.start(it) })
    }

    @After
    fun stopAll() {
        // The configuration is static and outlives the test instance, so the blue-dot animation
        // flag that aGpsFixInTheSiteReachesJsAndTheBlueDot turns on is switched off again here.
        PointrMapWidgetActivity.mapWidgetConfiguration.isBlueDotAnimationsEnabled = false
        // The safe call covers a setup that failed before the SDK singleton existed.
        Pointr.pointr?.stop()
        server.close()
    }

    /** What JS's callback got. */
    private fun call(method: (Callback) -> Unit): List<Any?> {
        // A queue is used because the callback may fire later or off the test thread; waitFor
        // polls it while the looper runs.
        val result = LinkedBlockingQueue<List<Any?>>()
        // Maps are converted the same way the JS receiver converts event payloads.
        method(Callback { args -> result.add(args.map { if (it is ReadableNativeMap) it.toHashMap() else it }) })
        // waitFor fails the test if the callback has not fired within 15 seconds.
        return waitFor { result.poll() }
    }

    /**
     * Calls a show method, launches the screen it started with the intent as Android delivers it
     * (extras marshalled), runs [afterLaunch], and returns the screen and what JS's callback got.
     */
    private fun show(afterLaunch: () -> Unit = {}, method: (Callback) -> Unit): Pair<PointrMapWidgetActivity, List<Any?>> {
        val result = LinkedBlockingQueue<List<Any?>>()
        // Arguments are kept as they are: these callbacks carry only null or an error string.
        method(Callback { result.add(it.toList()) })
        val parcel = Parcel.obtain()
        // nextStartedActivity removes the intent from the host's queue, so each show call consumes
        // exactly one started intent.
        shadowOf(host).nextStartedActivity.writeToParcel(parcel, 0)
        // Reading must restart at position 0, or createFromParcel would read from where writing
        // ended.
        parcel.setDataPosition(0)
        // The extras are only unparcelled later, and the class loader set here lets classes from
        // the app be found when that happens.
        val intent = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader) }
        // The screen is launched as a separate activity and set up through resume, so its fragment
        // and map load as on a device.
        val activity = Robolectric.buildActivity(PointrMapWidgetActivity::class.java, intent).setup().get()
        // afterLaunch runs after the screen is up but before the callback is awaited, so a test
        // can release something the screen's loading is blocked on.
        afterLaunch()
        return activity to waitFor { result.poll() }
    }

    /**
     * The cast throws if the container holds no fragment; the failing-load test therefore checks
     * the container with findFragmentById directly.
     */
    private val PointrMapWidgetActivity.widget
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as PTRMapWidgetFragment

    /**
     * Each !! throws if the map or its style has not loaded yet.
     */
    private val PTRMapWidgetFragment.style get() = mapFragment.mapBoxMap!!.get()!!.style!!

    @Test
    fun showSiteShowsTheSiteAndItsLoadState() {
        val (activity, result) = show { module.showSite("site-campus", 0, it) }
        // A single null argument is how a successful show is reported.
        assertEquals(listOf(null), result)
        assertEquals("site-campus", activity.widget.mapDataWorker!!.getCurrentSite()!!.externalIdentifier)
        // The listener is added only after the first site has been shown, so the queue collects
        // just the states produced by showing site-depot, and the first of them must be UPTO_DATE.
        val states = LinkedBlockingQueue<PtrDataLoadState>()
        activity.widget.addListener(object : MapWidgetEventsListener {
            override fun onMapLoadStateUpdate(state: PtrDataLoadState) {
                states.add(state)
            }
        })
        activity.widget.showSite("site-depot")
        assertEquals(PtrDataLoadState.UPTO_DATE, waitFor { states.poll() })
        // A failing show still starts the screen, since show reads a started intent; the error
        // comes back as the callback's single string argument.
        assertEquals(listOf("Site `site-nowhere` does not exist."), show { module.showSite("site-nowhere", 0, it) }.second)
    }

    @Test
    fun showBuildingShowsItsDefaultLevel() {
        val (activity, result) = show { module.showBuilding("site-campus", "building-main", 0, it) }
        assertEquals(listOf(null), result)
        // The building's default level is expected to be index 0.
        assertEquals(listOf("building-main", 0), activity.widget.level!!.let { listOf(it.building!!.externalIdentifier, it.index) })
        assertEquals(
            listOf("Building `building-x` does not exist within site `Campus`."),
            show { module.showBuilding("site-campus", "building-x", 0, it) }.second
        )
    }

    @Test
    fun showLevelShowsTheLevelFilteringTheLayersToIt() {
        val (activity, result) = show { module.showLevel("site-campus", "building-main", 1, 2, it) }
        assertEquals(listOf(null), result)
        assertEquals(1, activity.widget.level!!.index)
        // The filter expression is flattened to nested arrays and printed, so the check is that
        // the POI symbol layer filters on the lvl property being 1.
        assertTrue(activity.widget.style.getLayer("symbol_pois_ptr")!!.filter.toArray().contentDeepToString().contains("[==, [get, lvl], 1]"))
        // The building has no level 5, and the message names the building by its title rather than
        // its identifier.
        assertEquals(
            listOf("Level `5` does not exist within building `Main Building`."),
            show { module.showLevel("site-campus", "building-main", 5, 9, it) }.second
        )
    }

    @Test
    fun theFocusControllerArrangesTheZoomRangesOfTheSitesLayers() {
        val widget = show { module.showLevel("site-campus", "building-main", 0, 0, it) }.first.widget
        val campus = widget.mapDataWorker!!.getCurrentSite()!!
        val geometry = SiteBuildingGeometryManager(widget.requireContext())
        // Each zoom boundary is a geometry pixel size minus 0.1; for example, a building pixel
        // size of 18 gives 17.9, so building outlines show from 0 to 17.9, rooms from 17.9 to 24
        // and POI symbols from 18.9 to 24.
        val siteZoom = geometry.getSitePixelSize(campus).toFloat() - 0.1f
        val buildingZoom = geometry.getBuildingPixelSize(campus.buildings.single()).toFloat() - 0.1f
        // Each layer id maps to its [minZoom, maxZoom] pair.
        val layers = widget.style.layers.associate { it.id to listOf(it.minZoom, it.maxZoom) }
        val expected = mapOf(
            "site-outline" to listOf(0f, siteZoom), "building-outline" to listOf(0f, buildingZoom),
            "buildings" to listOf(0f, buildingZoom), "fill_rooms_ptr" to listOf(buildingZoom, 24f),
            "symbol_pois_ptr" to listOf(buildingZoom + 1, 24f), "mark-my-car-halo" to listOf(buildingZoom, 24f)
        )
        // Comparing the printed lists makes a missing layer show up as "null" in a failure message
        // that names its id.
        for ((id, range) in expected) assertEquals(id, range.toString(), layers[id].toString())
        // The map's minimum zoom is the site boundary; a tolerance is needed because the Float is
        // widened to Double.
        assertEquals(siteZoom.toDouble(), widget.mapFragment.getMinimumZoomLevel(), 1e-6)
    }

    @Test
    fun showPoiDetailsShowsThePoiOnItsLevel() {
        val (activity, result) = show { module.showPoiDetails("site-campus", "poi-office", 0, it) }
        assertEquals(listOf(null), result)
        // poi-office is on level 1, so showing it switches the screen to that level.
        assertEquals(1, activity.widget.level!!.index)
        // The shown POI must also be the highlighted one.
        assertEquals("poi-office", activity.widget.mapFragment.getHighlightedPoi()!!.externalIdentifier)
        assertEquals(
            listOf("Poi `poi-x` does not exist within site `Campus`."),
            show { module.showPoiDetails("site-campus", "poi-x", 0, it) }.second
        )
    }

    @Test
    fun showPathFindingToPoiShowsTheRouteFromTheUser() {
        // No fix has been sent yet, so the user has no location inside the site and the route
        // cannot start.
        assertEquals(
            listOf("The user's location is not within site `Campus`."),
            show { module.showPathFindingToPoi("site-campus", "poi-cafe", 0, it) }.second
        )
        // sendGpsFix returns only once the position manager holds the fix, so the next show
        // already sees the user inside the site.
        sendGpsFix(host, 51.5005, -0.1295)
        val (activity, result) = show { module.showPathFindingToPoi("site-campus", "poi-cafe", 0, it) }
        assertEquals(listOf(null), result)
        val path = activity.widget.mapFragment.currentPath!!.points
        // The route must begin exactly at the user's fix and end at the expected point of
        // poi-cafe.
        assertEquals(listOf(51.5005, -0.1295, 51.5015, -0.128), listOf(path.first().lat, path.first().lon, path.last().lat, path.last().lon))
    }

    @Test
    fun showPathFindingBetweenPoisShowsTheRouteAndBothPois() {
        // The site's data loads once the screen is up: the screen waits for it off the UI thread.
        val uiThreadFree = CountDownLatch(1)
        // Records whether the latch opened within 5 seconds inside the data manager's start
        // callback. The latch opens only in afterLaunch, after the screen's setup has returned on
        // the main thread. If the callback ran on that thread during launch, it would block it and
        // time out with false, so true shows the wait happened off the UI thread.
        val released = LinkedBlockingQueue<Boolean>()
        Pointr.pointr!!.dataManager.addListener(object : DataManager.Listener {
            override fun onDataManagerStartDataManagementForSite(site: Site, hasSavedData: Boolean) {
                released.add(uiThreadFree.await(5, TimeUnit.SECONDS))
            }

            // Required by the interface; this test does not need completion events.
            override fun onDataManagerCompleteAllForSite(site: Site, successful: Boolean, isOnlineData: Boolean, errors: List<PTRBaseError>) {}
        })
        val (activity, result) = show({ uiThreadFree.countDown() }) {
            module.showPathFindingBetweenPOIs("site-campus", "poi-entrance", "poi-office", 0, it)
        }
        // poll does not wait, so the start callback must already have run by the time the route
        // result came back.
        assertEquals(true, released.poll())
        assertEquals(listOf(null), result)
        // The route is shown from level 0, the level the screen is expected to open on for
        // poi-entrance.
        assertEquals(0, activity.widget.level!!.index)
        // A delta of 0.0 requires the route to end at exactly this latitude.
        assertEquals(51.5015, activity.widget.mapFragment.currentPath!!.points.last().lat, 0.0)
        // The exact text is checked, and here the site name has no backticks, unlike the other
        // messages.
        assertEquals(
            listOf("Destination poi `poi-x` does not exist within site Campus."),
            show { module.showPathFindingBetweenPOIs("site-campus", "poi-entrance", "poi-x", 0, it) }.second
        )
    }

    @Test
    fun aTapOnABuildingReachesJs() {
        val mapView = show { module.showBuilding("site-campus", "building-main", 0, it) }.first.widget.mapFragment.getMapView()!!
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same point with no movement form a tap at the centre of the
            // map view, where the shown building is expected to lie.
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, mapView.width / 2f, mapView.height / 2f, 0))
        }
        // The first JS event after the tap must be OnBuildingClicked with the building's internal
        // id, external id and title.
        assertEquals(
            listOf("OnBuildingClicked", mapOf("internalIdentifier" to 10, "externalIdentifier" to "building-main", "title" to "Main Building")),
            jsEvents.poll()
        )
    }

    @Test
    fun aMapThatFailsToLoadGivesWayToADialogWhoseOkClosesTheScreen() {
        // With the server closed before the screen opens, the map content cannot load.
        server.close()
        val (activity, result) = show { module.showSite("site-campus", 0, it) }
        assertEquals(listOf("The map could not be loaded"), result)
        // Idling runs the queued work that removes the fragment and shows the error dialog.
        shadowOf(Looper.getMainLooper()).idle()
        // The failed map fragment has been taken out of its container.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
        // Pressing the dialog's first button must close the screen.
        ShadowDialog.getLatestDialog()!!.findViewById<Button>(com.brabevel.core.R.id.dialog_button_one)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theConfigurationJsonSetsItsKeys() {
        val configuration = PointrMapWidgetActivity.mapWidgetConfiguration
        fun values() = listOf(configuration.isBuildingLevelSelectorEnabled, configuration.isSearchEnabled, configuration.isMarkMyCarEnabled)
        // The JSON key isLevelSelectorEnabled sets the configuration's
        // isBuildingLevelSelectorEnabled.
        module.setPointrMapWidgetConfiguration("""{"isLevelSelectorEnabled": false, "isSearchEnabled": false}""")
        // This string lacks its closing brace, and the next assertion expects isMarkMyCarEnabled
        // to stay true, so the module must leave the configuration as it was.
        module.setPointrMapWidgetConfiguration("""{"isMarkMyCarEnabled": false""")
        assertEquals(listOf(false, false, true), values())
        // Keys missing from the JSON keep their current values, so isMarkMyCarEnabled stays true
        // while the other two flags turn back on.
        module.setPointrMapWidgetConfiguration("""{"isLevelSelectorEnabled": true, "isSearchEnabled": true}""")
        assertEquals(listOf(true, true, true), values())
    }

    @Test
    fun aGpsFixInTheSiteReachesJsAndTheBlueDot() {
        // stopAll switches this off again, because the configuration is shared with later tests.
        PointrMapWidgetActivity.mapWidgetConfiguration.isBlueDotAnimationsEnabled = true
        // Frames come as the clock moves, as on a device, so the blue dot's pulse goes on.
        ShadowChoreographer.setPaused(true)
        // The screen opens on level 0 of building-main, where the fix below lies.
        val widget = show { module.showLevel("site-campus", "building-main", 0, 0, it) }.first.widget
        sendGpsFix(host, 51.5015, -0.128)
        // accuracy 4.0 comes from the 4f that sendGpsFix sets. The same map is expected both as
        // the event payload and as getCurrentLocation's result.
        val location = mapOf(
            "siteInternalIdentifier" to 1, "siteExternalIdentifier" to "site-campus", "buildingInternalIdentifier" to 10,
            "buildingExternalIdentifier" to "building-main", "levelIndex" to 0, "latitude" to 51.5015, "longitude" to -0.128,
            "accuracy" to 4.0
        )
        // The first JS event after the fix must be the calculated location.
        assertEquals(listOf("OnPositionManagerCalculatedLocation", location), waitFor { jsEvents.poll() })
        assertEquals(listOf(location), call { module.getCurrentLocation(it) })
        // The blue dot is a feature of the location source, and the wait lasts until there is
        // exactly one feature and it carries an lvl property.
        val dot = waitFor {
            widget.style.getSourceAs<GeoJsonSource>("mapbox-location-source")!!.querySourceFeatures(null).singleOrNull()
                ?.takeIf { it.hasProperty("lvl") }
        }
        // The dot must be at the fix, on level 0.
        assertEquals(listOf(51.5015, -0.128, 0), listOf((dot.geometry() as Point).latitude(), (dot.geometry() as Point).longitude(), dot.getNumberProperty("lvl")))

        // Another site's style brings a new blue dot, whose pulse takes the place of the old one's.
        val pulses = LinkedBlockingQueue<Int>()
        // The listener records how many animations are running at the moment each map finishes
        // loading.
        widget.addListener(object : MapEventsListener {
            override fun mapDidEndLoading(mapFragment: PTRMapFragment) {
                pulses.add(AnimationHandler.getAnimationCount())
            }
        })
        widget.showSite("site-depot")
        // After site-depot's style loads, exactly one animation runs: the new dot's pulse replaced
        // the old one instead of being added to it.
        assertEquals(1, waitFor { pulses.poll() })
    }

    @Test
    fun theTrackingModeControlOpensTheAppSettingsWithoutLocationPermission() {
        val activity = show { module.showSite("site-campus", 0, it) }.first
        val button = activity.widget.mapWidgetBinding!!.trackingModeButton
        // Without location permission, a click on the control starts the app-details settings
        // screen.
        button.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Once permission is granted, a click plus one second of looper time starts no further
        // activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        // The tracking mode is still expected to be NO_TRACKING after that click.
        assertEquals(MapTrackingMode.NO_TRACKING, activity.widget.getTrackingModeEventsHandler()!!.getCurrentTrackingMode())
    }
}
