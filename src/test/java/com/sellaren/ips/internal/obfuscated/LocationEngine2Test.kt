/*
 * Drives LocationEngine2 against a local positioning backend and checks the HTTP traffic it
 * produces. The engine opens one device session on start. Each map-info change sends a refresh
 * with the position. Confirmed fixes are uploaded in batches for as long as refresh answers ask
 * for logging, and stop closes the session with the last position. The test calls setMapInfo,
 * reportMapInfo and onLocationUpdate, then reads the backend's recorded POSTs by path suffix.
 * Because the work is asynchronous, each expectation is polled with waitFor.
 */
package com.sellaren.ips.internal.obfuscated

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sellaren.ips.LocationAvailability
import com.sellaren.ips.MapKey
import com.sellaren.ips.SellarenLocationSource
import com.sellaren.ips.internal.MapLoadingTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import positioningbackend.PositioningBackend
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class LocationEngine2Test {
    private val backend = PositioningBackend.start(PositioningBackend.DATA)
    private val customerId = UUID.randomUUID()
    private val building = UUID.randomUUID().toString()
    private val floors = List(4) { UUID.randomUUID().toString() }
    private val source = SellarenLocationSource(MapKey("map-1"))

    /**
     * Kotlin runs property initializers and init blocks in declaration order. So the SDK is
     * pointed at the backend, and the request client is built, before the engine below is
     * constructed.
     */
    init {
        val context = RuntimeEnvironment.getApplication()
        MapLoadingTest.pointSdkAt(context, backend.url())
        AndroidRequestClient.Builder(context).build()
    }

    /**
     * ZoneDetection is listed twice, but the session start must report it once (see the
     * featureTypes check). The "15" comes back as deviceOsVersion, and the FOREGROUND lambda is
     * what each logged location carries as applicationState.
     */
    private val engine = LocationEngine2(
        CoroutineWrapper(), customerId,
        DeviceInfo(AppType.REACT_NATIVE, "device-1", OsType.ANDROID, "Acme", "Phone 9", "phone9", DeviceSpec("ranchu", 35)),
        EnabledFeatures(listOf(EnabledFeature.ZoneDetection.INSTANCE, EnabledFeature.Wayfinding.INSTANCE, EnabledFeature.ZoneDetection.INSTANCE)),
        "15", listOf(MapKey("map-1"), MapKey("map-2")), "demo-key",
        object : LocationSettings {
            override fun isEnabled() = false
            override fun isDebugEnabled() = false
        },
        DeviceSensorManager { ApplicationState.FOREGROUND }
    )

    @After
    fun stopBackend() = backend.stop()

    /**
     * Matches on the path's end, so "/devicesessions" selects only the session start and not the
     * "/devicesessions/{id}/refresh" or "/stop" calls.
     */
    private fun requests(kind: String) = backend.requests().filter { it.path.endsWith(kind) }

    private fun body(request: PositioningBackend.Request): JsonObject = JsonParser.parseString(request.body()).asJsonObject

    /**
     * Polls every 20 ms for up to 8 s, then calls step once more for the assertion. A step with
     * side effects, such as sending fixes, therefore runs one extra time.
     */
    private fun waitFor(what: String, step: () -> Boolean) {
        val end = System.currentTimeMillis() + 8_000
        while (!step() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(what, step())
    }

    /**
     * Longitude 13.4, uncertainty 2.5 and heading 90.0 are fixed, so a logged entry can be
     * compared field by field.
     */
    private fun fix(latitude: Double, status: LocationStatus) = engine.onLocationUpdate(
        LocationFix(latitude, 13.4), 2.5, status, NavFilterStatus.BLE, LocationAvailability.Available, 90.0,
        MotionType.WALKING, LocationSourceInfo(source), PositionVariabilityState.STEADY
    )

    @Test
    fun reportsTheSessionAndUploadsConfirmedFixesWhileTheBackendAsks() {
        // From now on, refreshes answer that locations should be logged, with an upload interval
        // of 1 s.
        backend.answerRefreshes(true, 1)
        engine.start()
        waitFor("session opened") { requests("/devicesessions").isNotEmpty() }
        val start = body(requests("/devicesessions").single())
        assertEquals(customerId.toString(), start["customerId"].asString)
        val info = start["deviceInfo"].asJsonObject
        assertEquals(
            listOf("react-native", "device-1", "ANDROID", "15", "Acme", "Phone 9", "phone9", "DeviceSpec(hardware=ranchu, sdkInt=35)"),
            listOf("appType", "deviceId", "osType", "deviceOsVersion", "phoneManufacturer", "phoneModel", "phoneProduct", "deviceSpec")
                .map { info[it].asString })
        assertEquals("""["ZoneDetection","Wayfinding"]""", info["featureTypes"].toString())
        assertEquals("""[{"mapKey":"map-1"},{"mapKey":"map-2"}]""", info["mapKeyInfos"].toString())

        // The session id reaches the reporter with the start's answer; a position change refreshes once it has it.
        var tick = 0
        // Every tenth poll (about 200 ms) switches the floor. After tick++ the index is tick / 10
        // % 2, so old tick 0 gives floors[0], 10 gives floors[1] and 20 gives floors[0] again.
        // Each call is a real change, and one of them lands after the session id has arrived.
        waitFor("refreshed") {
            requests("/refresh").isNotEmpty() ||
                run { if (tick++ % 10 == 0) engine.setMapInfo(MapInfo(building, floors[tick / 10 % 2]), source); false }
        }
        // A path of "/devicesessions/{id}/refresh" splits into "", "devicesessions", id and
        // "refresh", so index 2 is the session id.
        val sessionId = requests("/refresh")[0].path.split("/")[2]
        val position = body(requests("/refresh")[0])["position"].asJsonObject
        assertEquals(listOf("IPSPosition", building), listOf(position["type"].asString, position["buildingId"].asString))
        // Either alternated floor may be the one that triggered the refresh.
        assertTrue(position["floorId"].asString in floors)

        // Each poll sends a confirmed fix at 52.5 and an unconfirmed one at 52.6. The batch below
        // must hold exactly the single 52.5 entry: neither the unconfirmed fixes nor repeats of
        // the same point end up in it.
        waitFor("batch uploaded") {
            fix(52.5, LocationStatus.CONFIRMED)
            fix(52.6, LocationStatus.UNCONFIRMED)
            requests("/locations").isNotEmpty()
        }
        val upload = requests("/locations").single()
        assertEquals("/buildings/$building/locations", upload.path)
        val batch = body(upload)
        assertEquals(sessionId, batch["deviceSessionId"].asString)
        val logged = batch["locations"].asJsonArray.single().asJsonObject
        assertEquals("""{"latitude":52.5,"longitude":13.4}""", logged["coordinate"].toString())
        // steps is 0 because no step data is given, and applicationState comes from the
        // DeviceSensorManager lambda.
        assertEquals(listOf("2.5", "90.0", "0", "FOREGROUND"),
            listOf("uncertaintyRadius", "heading", "steps", "applicationState").map { logged[it].asString })

        // Asked again to log: uploads go on at the interval (the next fix is logged 4 s after the last).
        engine.reportMapInfo(MapInfo(building, floors[2]), source)
        waitFor("refreshed again") { requests("/refresh").last().body().contains(floors[2]) }
        var step = 0
        // The pre-increment moves each fix 0.001 further, starting at 52.501, so no two fixes
        // share a position.
        waitFor("next batch uploaded") { fix(52.5 + ++step * 0.001, LocationStatus.CONFIRMED); requests("/locations").size == 2 }

        backend.answerRefreshes(false, 1)
        engine.reportMapInfo(MapInfo(building, floors[3]), source)
        waitFor("refreshed to stop") { requests("/refresh").last().body().contains(floors[3]) }
        // Lets an upload already under way land before the baseline count is taken.
        Thread.sleep(500)
        val batches = requests("/locations").size
        // Fixes far enough apart in space and time to be logged, were logging still on.
        repeat(50) { fix(52.6 + it * 0.001, LocationStatus.CONFIRMED); Thread.sleep(100) }
        Thread.sleep(1_500)
        assertEquals(batches, requests("/locations").size)

        engine.stop()
        waitFor("session closed") { requests("/stop").isNotEmpty() }
        assertEquals("/devicesessions/$sessionId/stop", requests("/stop").single().path)
        assertEquals(floors[3], body(requests("/stop").single())["position"].asJsonObject["floorId"].asString)
        // Keeps each path's last segment and collapses runs of the same kind, so [refresh,
        // refresh, locations] becomes [refresh, locations]. The extra refreshes from the floor
        // switching therefore count once.
        val order = backend.requests().map { it.path.substringAfterLast('/') }
            .fold(listOf<String>()) { kinds, kind -> if (kinds.lastOrNull() == kind) kinds else kinds + kind }
        assertEquals(listOf("devicesessions", "refresh", "locations", "refresh", "locations", "refresh", "stop"), order)
    }
}
