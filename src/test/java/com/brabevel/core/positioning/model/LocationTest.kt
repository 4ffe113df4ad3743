/*
 * Robolectric tests for Location and CalculatedLocation, including their round trip through a
 * Parcel, and for the per-site content and listeners of the obstacle manager. Each test gets a
 * local maps content server, and tests that need sites, buildings and levels start Pointr against
 * it. Pointr and the server are both stopped after every test.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.loadContent
import com.brabevel.core.management.startPointr
import com.brabevel.core.obstacle.ObstacleManager
import mapsserver.MapsContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts its own server;
     * stopAll closes it.
     */
    private val server = MapsContentServer.start()

    @After
    fun stopAll() {
        // A safe call, because a test that never started Pointr leaves it null.
        Pointr.pointr?.stop()
        server.close()
    }

    /**
     * Writes the value, rewinds the parcel with setDataPosition(0) so the creator reads from the
     * first byte, and recycles the parcel only after the copy is built.
     */
    private fun <T : Parcelable> parcelled(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun aLocationKeepsItsPlaceComparesByPositionAndLevelAndComesBackFromAParcel() {
        val pointr = startPointr(server.url)
        val building = pointr.siteManager.getBuilding(10)!!
        val upstairs = building.levels!!.first { it.index == 1 }
        // The location is built only from a point and a level; the assertions below expect the
        // site and building to be reached through that level.
        val location = Location(GeoPoint(51.5015, -0.1285), upstairs)

        assertEquals(51.5015, location.lat, 0.0)
        assertEquals(-0.1285, location.lon, 0.0)
        assertEquals(GeoPoint(51.5015, -0.1285), location.geoPoint)
        assertEquals("site-campus", location.site?.externalIdentifier)
        assertEquals(building, location.building)
        assertEquals(upstairs, location.level)
        assertTrue(location.isValid())
        assertEquals(location, Location(GeoPoint(51.5015, -0.1285), upstairs))
        assertEquals(location.hashCode(), Location(GeoPoint(51.5015, -0.1285), upstairs).hashCode())
        // Same coordinates on the building's default level: a level change alone makes the
        // locations unequal.
        assertNotEquals(location, Location(GeoPoint(51.5015, -0.1285), building.defaultLevel!!))
        // Differs from the location only by 0.0001 in longitude, so equality is exact on
        // coordinates.
        assertNotEquals(location, Location(GeoPoint(51.5015, -0.1286), upstairs))

        // Without a level the location has valid coordinates, yet isValid is false, so isValid
        // also needs a place.
        val coordinatesOnly = Location(GeoPoint(51.5015, -0.1285))
        assertTrue(coordinatesOnly.isGeoValid())
        assertFalse(coordinatesOnly.isValid())
        assertNull(coordinatesOnly.site)
        assertNull(coordinatesOnly.level)

        // the parcel carries identifiers only: site, building and level come from the site manager
        val restored = parcelled(location, Location.CREATOR)
        assertEquals(location, restored)
        assertEquals(location.site, restored.site)
        assertEquals(building, restored.building)

        // a parcel without bytes gives a location without coordinates or place
        val empty = Location.CREATOR.createFromParcel(Parcel.obtain().apply { writeByteArray(null); setDataPosition(0) })
        assertFalse(empty.isGeoValid())
        assertNull(empty.geoPoint)
        assertNull(empty.site)
        assertNull(empty.level)
    }

    @Test
    fun aCalculatedLocationComesBackFromAParcel() {
        // Built with 4.0 accuracy, 270.0 heading, 50.0 as the fourth argument and the LOST state.
        val calculated = CalculatedLocation(
            Location(GeoPoint(51.5, -0.12)), 4.0, 270.0, 50.0, CalculatedLocation.LocationState.LOST
        )

        val restored = parcelled(calculated, CalculatedLocation.CREATOR)

        assertEquals(calculated, restored)
        assertEquals(GeoPoint(51.5, -0.12), restored.geoPoint)
        assertEquals(4.0, restored.accuracy, 0.0)
        assertEquals(270.0, restored.heading, 0.0)
        assertEquals(CalculatedLocation.LocationState.LOST, restored.state)
        // The heading accuracy class is not passed to the constructor; for these inputs it comes
        // back as LOW.
        assertEquals(CalculatedLocation.HeadingAccuracyClass.LOW, restored.headingAccuracyClass)
    }

    @Test
    fun theObstacleManagerKeepsContentPerSiteAndTellsItsListeners() {
        val pointr = startPointr(server.url)
        val campus = pointr.siteManager.getSite("site-campus")!!
        val obstacles = pointr.dataManager.obstacleManager
        // A blocking queue lets the test wait, with a timeout, for a listener call made on any
        // thread.
        val told = LinkedBlockingQueue<Int>()
        val listener = object : ObstacleManager.Listener {
            override fun onObstacleManagerContentChangedForSite(siteInternalIdentifier: Int) {
                told.add(siteInternalIdentifier)
            }
        }
        obstacles.addListener(listener)

        pointr.loadContent(campus)
        // poll gives null after 10 seconds with no call, so a missing notification fails as null
        // against 1, the campus site's internal identifier.
        assertEquals(1, told.poll(10, SECONDS))
        assertTrue(obstacles.hasContentForSite(campus))
        // Only the campus was loaded, so the depot site has no obstacle content.
        assertFalse(obstacles.hasContentForSite(pointr.siteManager.getSite("site-depot")!!))

        obstacles.removeListener(listener)
        pointr.loadContent(campus)
        // With the listener removed, loading the campus again must add nothing to the queue.
        assertTrue(told.isEmpty())
    }
}
