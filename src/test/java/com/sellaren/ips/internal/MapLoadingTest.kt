/*
 * Tests map loading at two levels. MapLoader with a MapHandler downloads map files into the app's
 * sellaren-maps directory and falls back to them, and MapSessionImpl over a remote map data source
 * reports load failures as events. Each instance copies the backend's data into a temporary
 * directory, so a test can change a map file without touching the shared data. It then starts a
 * backend over that copy and points the SDK at it through app metadata. Tests stop the backend
 * partway through to force the cached, failed and offline paths.
 */
package com.sellaren.ips.internal

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import com.sellaren.ips.MapKey
import com.sellaren.ips.SellarenIPSError
import com.sellaren.ips.internal.obfuscated.AndroidNetworkStatusHelper
import com.sellaren.ips.internal.obfuscated.AndroidRequestClient
import com.sellaren.ips.internal.obfuscated.DefaultRetryPolicy
import com.sellaren.ips.internal.obfuscated.EventListener
import com.sellaren.ips.internal.obfuscated.GrayLoadEventLogger
import com.sellaren.ips.internal.obfuscated.LoggerRegistry
import com.sellaren.ips.internal.obfuscated.MapDataMapLoader
import com.sellaren.ips.internal.obfuscated.MapFiles
import com.sellaren.ips.internal.obfuscated.MapHandler
import com.sellaren.ips.internal.obfuscated.MapLoadResult
import com.sellaren.ips.internal.obfuscated.MapLoader
import com.sellaren.ips.internal.obfuscated.RemoteMapDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import positioningbackend.PositioningBackend
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MapLoadingTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Copying keeps the appendText edit below confined to this instance's backend.
     */
    private val data = Files.createTempDirectory("backend").also {
        PositioningBackend.DATA.toFile().copyRecursively(it.toFile())
    }
    private val backend = PositioningBackend.start(data)
    private val mapsDir = File(context.filesDir, "sellaren-maps")

    init {
        // The URL is set in the constructor, before any request client is built.
        pointSdkAt(context, backend.url())
    }

    @After
    fun stopBackend() = backend.stop()

    private fun loadMap(mapKey: String): MapLoadResult {
        // A new handler is built for each load, so loads share only the files stored in mapsDir.
        val handler = MapHandler(AndroidRequestClient.Builder(context).build(), DefaultRetryPolicy(0.0, null, 3, null), MapFiles(mapsDir))
        return MapLoader.INSTANCE.loadMap(mapKey, "demo-key", handler,
            { File(mapsDir, "$it.slnr").isFile })
    }

    @Test
    fun downloadsKeepsAndFallsBackToTheStoredMapFile() {
        // The first load must download, and the stored file must match the backend's JSON exactly.
        val downloaded = loadMap("map-1") as MapLoadResult.Success.Downloaded
        assertEquals(File(data.toFile(), "maps/map-1.json").readText(), File(mapsDir, "map-1.slnr").readText())

        // With the backend unchanged, a second load reports Unchanged with the same version id.
        assertEquals(downloaded.mapVersionId, (loadMap("map-1") as MapLoadResult.Success.Unchanged).mapVersionId)

        // Appending a space changes the served file, so the next load downloads a new version.
        File(data.toFile(), "maps/map-1.json").appendText(" ")
        val updated = loadMap("map-1") as MapLoadResult.Success.Downloaded
        assertNotEquals(downloaded.mapVersionId, updated.mapVersionId)

        backend.stop()
        // With the backend down, the stored file is used and keeps the updated version id.
        assertEquals(updated.mapVersionId, (loadMap("map-1") as MapLoadResult.Success.Cached).mapVersionId)
    }

    @Test
    fun failsWithoutAStoredFileAndStopsWhenInterrupted() {
        // An unknown key fails even while the backend is up.
        assertTrue(loadMap("unknown") is MapLoadResult.Failure.General)
        backend.stop()
        // map-1 has not been stored in this test, so with the backend down there is nothing to
        // fall back to.
        assertTrue(loadMap("map-1") is MapLoadResult.Failure.General)

        // result is written on the loading thread and read after join, which makes the write
        // visible to the test thread.
        var result: MapLoadResult? = null
        // The backend is already stopped, so the load is still going after 100 ms when it is
        // interrupted.
        val loading = Thread { result = loadMap("map-1") }.apply { start() }
        Thread.sleep(100)
        loading.interrupt()
        loading.join(5_000)
        // An interrupt during the load must end it as Interrupted, not as a general failure.
        assertTrue(result is MapLoadResult.Failure.Interrupted)
    }

    private fun session(vararg mapKeys: String): Pair<MapSessionImpl, List<SellarenIPSError>> {
        val source = RemoteMapDataSource("demo-key", mapKeys.toList(), AndroidNetworkStatusHelper(context),
            AndroidRequestClient.Builder(context).build(), DefaultRetryPolicy(0.0, null, 3, null))
        // The first key becomes the session's primary map.
        val session = MapSessionImpl(MapKey(mapKeys[0]), source,
            MapDataMapLoader(source, GrayLoadEventLogger(LoggerRegistry.getGrayLogger())))
        val failures = CopyOnWriteArrayList<SellarenIPSError>()
        // Subscribing before startLoading makes sure no failure event is missed.
        session.loadFailures.subscribe(EventListener<SellarenIPSError> { failures.add(it) })
        session.startLoading()
        return session to failures
    }

    /**
     * Only sleeps without running the main looper, and returns quietly after 5 seconds so the
     * following assertions report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun mapSessionSelectsTheLoadedMapAndReportsWhatCannotBeHad() {
        // map-1 exists on the backend and "missing" does not.
        val (session, failures) = session("map-1", "missing")
        waitFor { failures.isNotEmpty() }
        // The loaded map-1 is selected as the positioning map even though the other key failed.
        assertEquals("3f6b2a4e-8c1d-4e7a-9b2f-5d0c1a7e9f31", session.positioningMap.mapInfo.mapId)
        // Exactly one failure, for the missing key.
        assertEquals(listOf(SellarenIPSError.FailedToLoadMapData), failures)

        backend.stop()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // With the backend stopped and no active network, the failure must be reported as missing
        // internet.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val (_, offline) = session("offline-map")
        waitFor { offline.isNotEmpty() }
        assertEquals(listOf(SellarenIPSError.FailedToLoadMapDataDueToNoInternetConnection), offline)
    }

    companion object {
        /** The app's setting that points the SDK at its positioning backend. */
        fun pointSdkAt(context: Context, url: String) {
            // Writes the backend URL into the app's metadata under the request client's key, where
            // the SDK looks it up.
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData =
                Bundle().apply { putString(AndroidRequestClient.BACKEND_URL, url) }
        }
    }
}
