/*
 * Robolectric tests that start the SDK against a local maps content server and check several
 * things: its state sequence and site list, loading a site's content, POI lookup and path finding,
 * and how broadcast GPS fixes become calculated locations. JUnit creates a new instance for each
 * test, so each test starts its own server. Listener events are gathered in blocking queues and
 * waited for with timeouts, through the startPointr and loadContent helpers.
 */
package com.brabevel.core.management

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes.PositioningServiceState
import com.brabevel.core.receiver.GpsBroadcastReceiver
import com.brabevel.core.site.SiteManager
import com.google.android.gms.location.LocationResult
import mapsserver.MapsContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class PointrTest {
    /**
     * The server starts when the test instance is created, so its URL is ready before any test
     * body runs.
     */
    private val server = MapsContentServer.start()

    @After
    fun stopAll() {
        // The SDK is stopped through its static instance, then the server is closed.
        Pointr.pointr?.stop()
        server.close()
    }

    @Test
    fun startGoesThroughItsStatesToRunningWithTheSitesAndStopTurnsItOff() {
        val states = LinkedBlockingQueue<Pointr.State>()
        val pointr = startPointr(server.url, states)
        val siteListChanges = LinkedBlockingQueue<Unit>()
        pointr.siteManager.addListener(object : SiteManager.Listener {
            override fun onSiteManagerDataChanged() {
                siteListChanges.add(Unit)
            }
        })

        // poll without a timeout returns null if the queue is empty, but startPointr has already
        // waited for RUNNING, so all three states are queued by now.
        assertEquals(listOf(Pointr.State.STARTING, Pointr.State.LOADING_SITES, Pointr.State.RUNNING), List(3) { states.poll() })
        assertEquals(listOf("site-campus", "site-depot"), pointr.siteManager.sites.map { it.externalIdentifier })
        // Looks a site up by its internal number rather than its external identifier.
        assertEquals(2, pointr.siteManager.getSite(2)?.internalIdentifier)
        assertEquals("Depot Hall", pointr.siteManager.getBuilding(20)?.title)
        assertEquals(
            true,
            pointr.getConfigurationManager().getGlobalConfiguration()?.userInterfaceConfiguration?.enableDynamicMinimumZoomLevel
        )

        pointr.stop()
        // OFF arrives through the listener, so the assertion waits up to 10 s for it.
        assertEquals(Pointr.State.OFF, states.poll(10, SECONDS))
        // a new start reads the site list again and tells the site manager's listeners
        pointr.start()
        // A null from poll here means no listener call came within 10 s.
        assertEquals(Unit, siteListChanges.poll(10, SECONDS))
    }

    @Test
    fun anUnreachableServerEndsTheStartInAFailureState() {
        server.close()
        val pointr = startPointr(server.url)

        assertEquals(Pointr.State.FAILED, pointr.state)
        assertTrue(pointr.state.`val` < Pointr.State.OFF.`val`)
        assertTrue(pointr.siteManager.sites.isEmpty())
    }

    @Test
    fun aSitesContentLoadsWithStartAndCompletionEvents() {
        val pointr = startPointr(server.url)
        // The !! fails the test at once if the site list lacks this site.
        val campus = pointr.siteManager.getSite("site-campus")!!
        val starts = LinkedBlockingQueue<Boolean>()
        pointr.dataManager.addListener(object : DataManager.Listener {
            override fun onDataManagerStartDataManagementForSite(site: Site, hasSavedData: Boolean) {
                starts.add(hasSavedData)
            }

            override fun onDataManagerCompleteAllForSite(site: Site, successful: Boolean, isOnlineData: Boolean, errors: List<ErrorMessage>?) {
            }
        })
        assertFalse(pointr.dataManager.isSiteContentReady(campus))

        // The result lists the site id, whether the load succeeded, whether the data is online,
        // and the error causes. A first load of the campus succeeds with online data and no
        // errors.
        assertEquals(listOf("site-campus", true, true, emptyList<Any>()), pointr.loadContent(campus))
        // The start event of this first load reports no saved data.
        assertEquals(false, starts.poll(10, SECONDS))
        assertTrue(pointr.dataManager.isSiteContentReady(campus))
        assertTrue(pointr.poiManager.hasContentForSite(campus))
        assertTrue(pointr.pathManager.isReadyForSite(campus))

        // loaded again: the saved content is announced
        pointr.loadContent(campus)
        // The second load reports saved data from the first one.
        assertEquals(true, starts.poll(10, SECONDS))

        // the server has no obstacle content for the depot: one error, the rest is loaded
        val depot = pointr.siteManager.getSite("site-depot")!!
        // The load is reported as unsuccessful, yet the data is online and carries one cause. POIs
        // still load, but the site content is not ready.
        assertEquals(listOf("site-depot", false, true, listOf(ErrorCause.SiteContentNotLoaded)), pointr.loadContent(depot))
        assertTrue(pointr.poiManager.hasContentForSite(depot))
        assertFalse(pointr.dataManager.isSiteContentReady(depot))
    }

    @Test
    fun poisAreFoundByExternalIdentifierAndPathsJoinThemOverTheGraph() {
        val pointr = startPointr(server.url)
        val campus = pointr.siteManager.getSite("site-campus")!!
        pointr.loadContent(campus)
        val pois = pointr.poiManager
        val entrance = pois.getPoiByExternalIdentifier(campus, "poi-entrance")!!
        val office = pois.getPoiByExternalIdentifier(campus, "poi-office")!!
        val cafe = pois.getPoiByExternalIdentifier(campus, "poi-cafe")!!
        val storage = pois.getPoiByExternalIdentifier(campus, "poi-storage")!!

        // The POI ids and levels come from the content the test server serves.
        assertEquals(100, entrance.id)
        assertEquals(1, office.level?.index)
        assertNull(pois.getPoiByExternalIdentifier(campus, "poi-unknown"))

        // from level 0 to level 1 over the stairs between nodes 2 and 5
        val path = pointr.pathManager.calculatePath(origin = entrance, targetLocations = listOf(office))!!
        val stairs = GeoPoint(51.5010, -0.1290)
        // The points come in pairs at the entrance, the stairs and the office, so the length
        // checked below comes from the legs between them.
        assertEquals(
            listOf(entrance.location.geoPoint, entrance.location.geoPoint, stairs, stairs, office.location.geoPoint, office.location.geoPoint),
            path.points
        )
        assertTrue(path.length > 0)
        // the storage's node is not joined to the others: no path, and of two targets the reachable one
        assertNull(pointr.pathManager.calculatePath(entrance, listOf(storage)))
        // With one unreachable target and one reachable target, the path ends at the reachable
        // cafe.
        assertEquals(cafe.location.geoPoint, pointr.pathManager.calculatePath(entrance, listOf(storage, cafe))?.points?.last())

        val atEntrance = CalculatedLocation(entrance.location, 5.0, 0.0, 10.0, CalculatedLocation.LocationState.ACTIVE)
        // Measured from the entrance, the farthest POI is the one off the graph.
        assertEquals("poi-storage", pois.getFarthestPoi(atEntrance)?.externalIdentifier)
    }

    @Test
    fun gpsFixesBecomeCalculatedLocationsOnTheSiteBuildingAndLevelTheyFallIn() {
        val context = RuntimeEnvironment.getApplication()
        // The fine-location permission is granted before start, so the position manager can ask
        // for updates.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val pointr = startPointr(server.url)
        val locations = LinkedBlockingQueue<CalculatedLocation>()
        val serviceStates = LinkedBlockingQueue<PositioningServiceState>()
        pointr.positionManager.addListener(object : PositionManager.Listener {
            override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation) {
                locations.add(calculatedLocation)
            }

            override fun onPositionManagerPositioningServiceStateChangedTo(state: PositioningServiceState?) {
                serviceStates.add(state!!)
            }
        })
        // Each fix has 4 m accuracy and a bearing of 90° with 10° bearing accuracy. It is
        // delivered through the receiver's broadcast action.
        fun sendFix(lat: Double, lon: Double) {
            val fix = android.location.Location("fused").apply {
                latitude = lat; longitude = lon; accuracy = 4f; bearing = 90f; bearingAccuracyDegrees = 10f
            }
            // what Play services sends to the PendingIntent PositionManager gave it
            context.sendBroadcast(
                Intent(GpsBroadcastReceiver.ACTION_PROCESS_UPDATES).setPackage(context.packageName)
                    .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix)))
            )
            // Idling the main looper runs the receiver and the listener calls before the poll.
            shadowOf(Looper.getMainLooper()).idle()
        }

        sendFix(51.5010, -0.1290)
        val inBuilding = locations.poll(10, SECONDS)!!
        assertEquals("site-campus", inBuilding.site?.externalIdentifier)
        assertEquals("building-main", inBuilding.building?.externalIdentifier)
        assertEquals(0, inBuilding.level?.index)
        assertTrue(inBuilding.isValid)
        // The fix's accuracy comes through unchanged as 4.0.
        assertEquals(4.0, inBuilding.accuracy, 0.0)
        assertEquals(CalculatedLocation.HeadingAccuracyClass.HIGH, inBuilding.headingAccuracyClass)
        // The latest delivered location is also held as the current one.
        assertEquals(inBuilding, pointr.positionManager.currentCalculatedLocation)

        // on the site, outside its buildings; then outside every site
        sendFix(51.5025, -0.1265)
        val onSite = locations.poll(10, SECONDS)!!
        assertEquals("site-campus", onSite.site?.externalIdentifier)
        assertNull(onSite.building)
        // A location on the site but outside every building is geo-valid but not valid.
        assertTrue(onSite.isGeoValid && !onSite.isValid)
        sendFix(48.0, 2.0)
        // A fix outside every site is still delivered, with no site.
        assertNull(locations.poll(10, SECONDS)!!.site)

        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))
        // Turning both providers off, then idling, should end in the location-services-off state.
        // last() throws if no state was ever reported.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PositioningServiceState.LOCATION_SERVICES_OFF, serviceStates.last())
    }
}
