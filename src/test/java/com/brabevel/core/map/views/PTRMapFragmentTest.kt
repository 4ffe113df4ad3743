/*
 * Robolectric tests of the map fragment. Before each test the SDK starts against a fresh local
 * server and the fragment is added to an activity. The tests load the campus site's style, then
 * check the style layers and when waiting work runs, the add and remove callbacks, filtering
 * features by level, drawing the car marker and the path, camera focusing, the location worker,
 * and how site and building zoom levels compare. Callbacks are recorded in results as pairs of
 * success and whether an error was given.
 */
package com.brabevel.core.map.views

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.brabevel.CameraController
import com.brabevel.SiteBuildingGeometryManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.loadContent
import com.brabevel.core.management.models.Site
import com.brabevel.core.management.startPointr
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRMapSymbolLayer
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.models.updateLevel
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.google.android.gms.location.LocationResult
import mapsserver.MapsContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PTRMapFragmentTest {
    private val server = MapsContentServer.start()
    private val fragment = PTRMapFragment()
    private lateinit var pointr: Pointr
    private lateinit var campus: Site
    private val results = mutableListOf<Any?>()
    /**
     * The !! chain makes any access before the style has loaded fail the test, so tests call
     * loadCampusStyle first.
     */
    private val style: Style get() = fragment.getMapBoxMap()!!.get()!!.style!!
    private val camera get() = fragment.mapBoxMap!!.get()!!.cameraPosition

    @Before
    fun showMapFragment() {
        pointr = startPointr(server.url)
        campus = pointr.siteManager.getSite("site-campus")!!
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment before the test body runs.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @After
    fun stopAll() {
        Pointr.pointr?.stop()
        server.close()
    }

    /**
     * Polls every 5 ms for up to 10 s. Each pass idles the main looper so work posted there can
     * run, and the test fails once the deadline passes.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun loadCampusStyle() {
        fragment.loadSiteStyle(campus)
        waitFor { fragment.mapBoxMap?.get()?.style != null }
    }

    /**
     * Stores [success, error present]: a success is recorded as [true, false] and a failure as
     * [false, true].
     */
    private fun record(success: Boolean, error: String?) {
        results.add(listOf(success, error != null))
    }

    @Test
    fun aSitesStyleLoadsWithItsLayersThenTheWaitingWorkRuns() {
        // The ready task is queued before any style exists.
        fragment.getFragmentReadyTaskHandler().handle { results.add("ready") }
        fragment.addListener(object : MapEventsListener {
            override fun mapDidEndLoading(mapFragment: PTRMapFragment) {
                results.add(mapFragment)
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing has run yet, because no style has loaded.
        assertTrue(results.isEmpty())

        loadCampusStyle()
        // Both the ready task and the end-of-loading listener run once the style loads, with the
        // ready task first.
        assertEquals(listOf("ready", fragment), results)
        assertEquals(
            listOf(
                "site-outline", "buildings", "buildings-3D", "building-outline", "fill_building-outline_ptr", "fill_rooms_ptr",
                "line_walls_ptr", "symbol_pois_ptr", "mark-my-car-halo", "mark-my-car-pin_ptr"
            ),
            style.layers.map { it.id }
        )
        assertEquals(18f, style.getLayer("symbol_pois_ptr")!!.minZoom)
    }

    @Test
    fun aLayerIsAddedOnceAndRemovedOnce() {
        loadCampusStyle()
        val layer = PTRMapSymbolLayer("sym-test")
        fragment.addLayer(layer, ::record)
        fragment.addLayer(layer, ::record)
        assertTrue(style.getLayer("sym-test") is SymbolLayer)
        assertNotNull(style.getSource("sym-test"))

        fragment.removeLayer("sym-test", ::record)
        fragment.removeLayer("sym-test", ::record)
        assertNull(style.getLayer("sym-test"))
        assertNull(style.getSource("sym-test"))
        assertEquals(listOf(listOf(true, false), listOf(false, true), listOf(true, false), listOf(false, true)), results)
    }

    @Test
    fun poiFeaturesGoOnALayerShowOneLevelWithItsFilterAndAreAllRemoved() {
        loadCampusStyle()
        pointr.loadContent(campus)
        val entrance = pointr.poiManager.getPoiByExternalIdentifier(campus, "poi-entrance")!!
        val office = pointr.poiManager.getPoiByExternalIdentifier(campus, "poi-office")!!
        val layer = PTRMapSymbolLayer()
        fragment.addLayer(layer, ::record)
        fragment.addFeatures(features = listOf(entrance, office), layerIdentifier = layer.identifier, callback = ::record)
        fragment.addFeatures(listOf(entrance), "sym-missing", ::record)
        val source = style.getSourceAs<GeoJsonSource>(layer.identifier)!!
        assertEquals(listOf("poi-entrance", "poi-office"), source.querySourceFeatures(null).map { it.getStringProperty("externalId") })

        val mapLayer = style.getLayer(layer.identifier)!!
        // updateLevel sets the layer's filter, so querying with that filter yields only the POIs
        // on that level.
        mapLayer.updateLevel(office.level!!)
        assertEquals(listOf("poi-office"), source.querySourceFeatures(mapLayer.filter).map { it.getStringProperty("externalId") })
        mapLayer.updateLevel(entrance.level!!)
        assertEquals(listOf("poi-entrance"), source.querySourceFeatures(mapLayer.filter).map { it.getStringProperty("externalId") })

        fragment.removeAllFeatures(::record)
        assertTrue(source.querySourceFeatures(null).isEmpty())
        assertEquals(listOf(listOf(true, false), listOf(true, false), listOf(false, true), listOf(true, false)), results)
    }

    @Test
    fun theCarAndThePathAreDrawnAndTakenOff() {
        loadCampusStyle()
        pointr.loadContent(campus)
        val car = Feature.fromGeometry(Point.fromLngLat(-0.128, 51.501))
        fragment.addMarkCarFeature(car)
        val carSource = style.getSourceAs<GeoJsonSource>(PTRMapFragment.MARK_MY_CAR_SOURCE)!!
        assertEquals(listOf(car), carSource.querySourceFeatures(null))
        fragment.removeMarkCarFeature(arrayListOf(car))
        assertTrue(carSource.querySourceFeatures(null).isEmpty())

        val pois = listOf("poi-entrance", "poi-office").map { pointr.poiManager.getPoiByExternalIdentifier(campus, it)!! }
        val path = pointr.pathManager.calculatePath(pois[0], listOf(pois[1]))!!
        // Setting currentPath draws the path on its source. The coordinates are compared as [lon,
        // lat] to match GeoJSON order.
        fragment.currentPath = path
        val pathSource = style.getSourceAs<GeoJsonSource>(PTRMapFragment.PATH_LAYER)!!
        val line = pathSource.querySourceFeatures(null).single().geometry() as LineString
        assertEquals(path.points.map { listOf(it.lon, it.lat) }, line.coordinates().map { listOf(it.longitude(), it.latitude()) })

        val session = fragment.currentPathSession!!
        // The abort takes effect only after the main looper runs. It then clears the session and
        // the path and empties the line.
        session.abort()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(session.isActive)
        assertNull(fragment.currentPathSession)
        assertNull(fragment.currentPath)
        assertTrue(pathSource.querySourceFeatures(null).isEmpty())
    }

    @Test
    fun theCameraFocusesOnABoundingBoxAndOnALocationWithBearing() {
        // A minimum zoom of 0 keeps the zoom computed for the box from being raised to a floor.
        fragment.setMinimumZoomLevel(0.0)
        val building = campus.buildings.single().boundingBox!!
        CameraController.focusOnBoundingBox(
            boundingBox = building, animationType = PTRMapAnimationType.none, passedSWPadding = -1.0, passedENPadding = -1.0
        ) { results.add(it) }
        // The callback gets null on success, and the camera centres on the building's box.
        assertEquals(listOf(null), results)
        assertEquals(51.5010, camera.target.latitude, 1e-5)
        assertEquals(-0.1285, camera.target.longitude, 1e-5)
        val buildingZoom = camera.zoom
        // more padding on the north and east sides: the box lies south-west of the centre
        CameraController.focusOnBoundingBox(building, PTRMapAnimationType.none, 0.0, 200.0) { results.add(it) }
        assertTrue(camera.target.latitude > 51.5010 && camera.target.longitude > -0.1285)

        CameraController.focusOnLocationWithBearing(lat = 51.5015, lon = -0.128, bearing = 90.0, animate = true) { results.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        // After a plain idle only two results exist: the animated focus has not called back yet.
        assertEquals(2, results.size)
        // Advancing the looper by 1 s finishes the animation, which then calls back with null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(null, null, null), results)
        assertEquals(listOf(51.5015, -0.128, 90.0), listOf(camera.target.latitude, camera.target.longitude, camera.bearing))
        assertTrue(camera.zoom > buildingZoom)

        CameraController.focusOnBoundingBox(building, PTRMapAnimationType.flyOver, -1.0, -1.0) { results.add(it) }
        // The fly-over is still running until the looper advances 3 s.
        assertFalse(fragment.isFlyoverFinish())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(fragment.isFlyoverFinish())
        CameraController.focusOnBoundingBox(null, PTRMapAnimationType.standard, -1.0, -1.0) { results.add(it) }
        // A null bounding box hands an error to the callback.
        assertTrue(results.last() is PTRBaseError)
    }

    @Test
    fun theLocationWorkerFollowsThePositionManagersLocations() {
        val context = RuntimeEnvironment.getApplication()
        val worker = fragment.getLocationWorker()
        // The first fix lies outside every site and the second inside the building. Each waitFor
        // holds until the worker's current latitude matches that fix.
        for ((lat, lon) in listOf(48.0 to 2.0, 51.5010 to -0.1290)) {
            val fix = android.location.Location("fused").apply { latitude = lat; longitude = lon }
            context.sendBroadcast(
                Intent(GpsBroadcastReceiver.ACTION_PROCESS_UPDATES).setPackage(context.packageName)
                    .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix)))
            )
            waitFor { worker.getCurrentLocation()?.lat == lat }
        }
        // After the second fix, the previous location is the one with no site.
        assertNull(worker.getPreviousLocation()!!.site)
        assertEquals("building-main", worker.getCurrentLocation()!!.building?.externalIdentifier)
    }

    @Test
    fun theGeometryZoomOfASiteIsBelowThatOfItsBuilding() {
        val geometry = SiteBuildingGeometryManager(RuntimeEnvironment.getApplication())
        val siteZoom = geometry.getSitePixelSize(campus)
        val buildingZoom = geometry.getBuildingPixelSize(campus.buildings.single())
        // The site's zoom must lie between 10 and half a level below the building's zoom. The
        // message shows both values if it does not.
        assertTrue("$siteZoom < $buildingZoom", siteZoom in 10.0..buildingZoom - 0.5)
        assertTrue(buildingZoom < 20.0)
    }
}
