/*
 * Runs the live positioning engine under Robolectric against a positioning backend, feeding built
 * BLE scan results straight into the scanner's registered callback. map-1 from the backend's data
 * is read twice: as JSON, for its beacons and floors, and as a radio network map that gives the
 * RSSI expected at a position. Each simulated scan window therefore carries the signal levels a
 * device at a chosen point would hear. attach builds and initializes a manager and attaches in
 * high-performance mode. Once attached, it registers listeners that collect locations and status
 * errors, then starts the SDK, and the tests check those collections and the requests the backend
 * recorded.
 */
package com.sellaren.ips

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.sellaren.ips.internal.MapLoadingTest
import com.sellaren.ips.internal.obfuscated.NetworkMap
import com.sellaren.ips.internal.obfuscated.Position
import com.sellaren.ips.internal.obfuscated.RadioNetworkMap
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import positioningbackend.PositioningBackend
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.hypot

/** The live engine as an app runs it, with the host feeding iBeacon advertisements of the stand-in's map-1. */
@RunWith(RobolectricTestRunner::class)
class LiveEngineTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A backend is started for each test instance and stopped after the test.
     */
    private val backend = PositioningBackend.start(PositioningBackend.DATA)
    private val adapter = context.getSystemService(BluetoothManager::class.java).adapter
    private val map = JSONObject(PositioningBackend.DATA.resolve("maps/map-1.json").toFile().readText())
    /**
     * The radio map is built on top of the network map parsed from the same JSON.
     */
    private val radioMap = RadioNetworkMap.fromJson(map, NetworkMap.fromJson(map))
    /**
     * Copy-on-write lists are used because listeners may add to them on SDK threads while the test
     * reads them.
     */
    private val locations = CopyOnWriteArrayList<Location>()
    private val errors = CopyOnWriteArrayList<SellarenIPSError>()
    private lateinit var sdk: SellarenIPSHandle

    /**
     * Runs before any test method: the SDK reads the backend URL from app metadata, and
     * positioning needs the BLE feature and an enabled adapter, which
     * bluetoothOffIsReportedToTheStatusListeners turns off again.
     */
    init {
        MapLoadingTest.pointSdkAt(context, backend.url())
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
    }

    @After
    fun stopBackend() = backend.stop()


    private fun attach(): SellarenIPSManager {
        // build() returns a nullable manager, and !! fails the test if it gives none.
        val manager = SellarenIPSManager.Builder(context).withApiKey(ApiKey("demo-key")).withMapKeys(listOf(MapKey("map-1"))).build()!!
        manager.initialize()
        manager.attachHighPerformanceMode(context, object : SellarenIPSManager.AttachCallback {
            override fun onAttached(sdk: SellarenIPSHandle) {
                // sdk is lateinit, so attach knows the attachment happened by checking whether it
                // has been set.
                this@LiveEngineTest.sdk = sdk
                sdk.positioning().addListener(object : PositioningApi.Listener {
                    override fun onLocationUpdated(location: Location) {
                        locations += location
                    }
                    override fun onLocationSourceUpdated(locationSource: LocationSource) = Unit
                    override fun onLocationAvailabilityUpdated(locationAvailability: LocationAvailability) = Unit
                    override fun onHeadingUpdated(heading: Heading) = Unit
                })
                sdk.addStatusListener { errors += it }
                // The SDK is started only after both listeners are registered, so its first
                // updates reach them.
                sdk.start()
            }

            override fun onAttachmentLost() = Unit
        })
        // Waits up to 5 seconds of real time; if attachment never happens, a later use of sdk
        // throws because it is still uninitialized.
        runMainLooper(5_000) { ::sdk.isInitialized }
        return manager
    }

    /**
     * single() fails unless exactly one scan is registered with the scanner shadow.
     */
    private fun scanCallback(): ScanCallback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()

    /** One scan window hearing the map's beacons of [floor] at the levels expected at [x]/[y]. */
    private fun hear(x: Double, y: Double, floor: Int) {
        for (i in 0 until map.getJSONArray("beacons").length()) {
            val beacon = map.getJSONArray("beacons").getJSONObject(i)
            // Only the beacons on the requested floor are heard in this window.
            if (beacon.getInt("floor") != floor) continue
            // A beacon id has three colon-separated parts: the UUID, the major and the minor.
            val (uuid, major, minor) = beacon.getString("id").split(":")
            // The 27 bytes are a fixed 6-byte header, then the UUID's 16 bytes, then 2 bytes each
            // for major and minor, then one last byte: 6 + 16 + 2 + 2 + 1 = 27.
            val data = ByteBuffer.allocate(27).put(byteArrayOf(26, 0xFF.toByte(), 0x4C, 0, 2, 0x15))
                .putLong(UUID.fromString(uuid).mostSignificantBits).putLong(UUID.fromString(uuid).leastSignificantBits)
                .putShort(major.toShort()).putShort(minor.toShort()).put((-59).toByte()).array()
            // The RSSI is what the radio map predicts for this beacon at (x, y, floor); !! fails
            // if the map has no prediction for it.
            val rssi = radioMap.expectedRssi(beacon.getString("id"), Position(x, y, floor))!!.toInt()
            // The device address is built from the beacon's index, and it stays well-formed only
            // while that index is a single digit.
            scanCallback().onScanResult(ScanSettingsAll, ScanResult(adapter.getRemoteDevice("00:11:22:33:44:0$i"), ScanRecord.parseFromBytes(data), rssi, System.nanoTime()))
        }
        // Advancing the looper clock by one second lets the scan window close; runMainLooper then
        // gives the engine a second of real time to handle it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        runMainLooper(1_000)
    }

    /** The position of the last session refresh that names [floorId], once one arrived. */
    private fun refreshedOn(floorId: String): JSONObject? = backend.requests().filter { it.path().endsWith("/refresh") }
        .map { JSONObject(it.body()).getJSONObject("position") }.lastOrNull { it.optString("floorId") == floorId }

    @Test
    fun locationsArriveOnTheFloorNearTheBeaconsHeardAndTheSessionAndObservationsReachTheBackend() {
        backend.answerRefreshes(true, 1)
        val mapId = map.getString("mapId")
        val (floor0, floor1) = List(2) { map.getJSONArray("floors").getJSONObject(it).getString("floorId") }
        attach()
        // until the map is loaded and selected, scans find no map to position on
        for (window in 1..10) if (locations.isEmpty()) hear(5.0, 5.0, 0)
        // Four more windows at the same spot let the estimate settle before the last location is
        // checked.
        repeat(4) { hear(5.0, 5.0, 0) }
        val onFloor0 = locations.last()
        assertEquals(floor0, onFloor0.floorId?.value)
        // x is compared with longitude and y with latitude, and the estimate must lie within 3
        // units of (5, 5).
        assertTrue("$onFloor0", hypot(onFloor0.longitude - 5.0, onFloor0.latitude - 5.0) < 3.0)
        // The location must be attributed to map-1 as its source.
        assertEquals(SellarenLocationSource(MapKey("map-1")), onFloor0.source)
        // Session refreshes arrive asynchronously, so the test waits until one names floor 0.
        runMainLooper(5_000) { refreshedOn(floor0) != null }
        assertEquals(listOf("IPSPosition", mapId), refreshedOn(floor0)?.let { listOf(it.getString("type"), it.getString("buildingId")) })

        // Moving the heard beacons to floor 1 at (15, 5) must switch the reported floor.
        repeat(4) { hear(15.0, 5.0, 1) }
        assertEquals(floor1, locations.last().floorId?.value)
        // Waits for both a refresh naming floor 1 and at least one locations upload.
        runMainLooper(5_000) { refreshedOn(floor1) != null && backend.requests().any { it.path().endsWith("/locations") } }
        assertEquals(listOf("IPSPosition", mapId), refreshedOn(floor1)?.let { listOf(it.getString("type"), it.getString("buildingId")) })
        // The locations batch is posted under the map's id in the buildings path and must hold at
        // least one location.
        val batch = JSONObject(backend.requests().first { it.path() == "/buildings/$mapId/locations" }.body())
        assertTrue(batch.toString(), batch.getJSONArray("locations").length() > 0)

        sdk.stop()
        // Stopping the SDK must unregister its scan callback.
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
        // Beacon observations are uploaded only after the stop, so this waits up to 10 seconds.
        runMainLooper(10_000) { backend.requests().any { it.path().endsWith("/beaconobservations") } }
        // The upload goes to the observations path of the map's id, and its body must contain the
        // beacon UUID that was fed in.
        val upload = backend.requests().first { it.path() == "/maps/3f6b2a4e-8c1d-4e7a-9b2f-5d0c1a7e9f31/beaconobservations" }
        assertTrue(upload.body(), upload.body().contains("\"uuid\":\"f7826da6-4fa2-4e98-8024-bc5b71e0893e\""))
        // The whole run must produce no status errors.
        assertEquals(emptyList<SellarenIPSError>(), errors)
    }

    @Test
    fun bluetoothOffIsReportedToTheStatusListeners() {
        // The adapter is disabled before attaching, so the SDK starts without Bluetooth.
        shadowOf(adapter).setEnabled(false)
        attach()
        runMainLooper(3_000) { errors.isNotEmpty() }
        // Exactly one error, BLENotEnabled, must be reported.
        assertEquals(listOf(SellarenIPSError.BLENotEnabled), errors)
    }

    private companion object {
        /**
         * The callback type passed with every built scan result.
         */
        const val ScanSettingsAll = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES
    }
}
