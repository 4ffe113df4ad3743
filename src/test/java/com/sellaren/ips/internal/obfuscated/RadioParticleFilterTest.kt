/*
 * Tests RadioParticleFilter on a two-floor map built as JSON, with scans whose levels come from
 * the radio map's own expected RSSI. One shared seeded Random feeds the simulator, heading bias
 * and particle builder, so every run gives the same particles. The cases cover a global
 * reinitialisation on the first scan and standard updates that move the weighted centroid. They
 * also cover each refusal reason, and a reinitialisation when the heard beacons belong to the
 * other floor.
 */
package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.FLOOR_REINIT
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.GLOBAL_REINIT
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.NO_UPDATE_FEW_RADIO
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.NO_UPDATE_FEW_RADIO_REINIT
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.NO_UPDATE_HEALTHSTATE
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.NO_UPDATE_NO_RADIO
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.NO_UPDATE_RADIO_TYPE_NOT_IN_MAP
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.STANDARD_UPDATE
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Random

/**
 * A two-floor map of 20 x 10 m, nodes every 5 m, beacons in the corners and at one long side; the
 * radios are heard with a standard deviation of about 3 dB.
 */
class RadioParticleFilterTest {
    private val json = JSONObject().apply {
        // Five columns by three rows per floor give 15 nodes per floor; mapIndexed numbers them 1
        // to 30 across both floors.
        val nodes = (0..1).flatMap { floor -> (0..2).flatMap { y -> (0..4).map { x -> Triple(x * 5.0, y * 5.0, floor) } } }
        put("nodes", JSONArray(nodes.mapIndexed { i, (x, y, floor) -> mapOf("id" to i + 1, "x" to x, "y" to y, "floor" to floor) }))
        // Ids are "b{floor}-{i}" for i 0 to 4. The floor0 and floor1 arrays use only i 0 to 3, so
        // the beacon at (20, 10) is never heard.
        put("beacons", JSONArray((0..1).flatMap { floor ->
            listOf(0.0 to 0.0, 20.0 to 0.0, 10.0 to 10.0, 0.0 to 10.0, 20.0 to 10.0).mapIndexed { i, (x, y) ->
                mapOf("id" to "b$floor-$i", "type" to "BLE", "x" to x, "y" to y, "floor" to floor, "txPower" to -59.0)
            }
        }))
    }
    /**
     * A variance of 10 gives a standard deviation of √10 ≈ 3.16 dB.
     */
    private val settings = FilterSettings(NavFilterSettings().apply {
        applySettings(mapOf("radioMeasurementVariance_android" to "10"))
    })
    private val random = Random(7)
    private val networkMap = NetworkMap.fromJson(json)
    private val radioMap = RadioNetworkMap.fromJson(json, networkMap)
    private val simulator = ParticleSimulator(settings, networkMap, random)
    private val builder = ParticleSetBuilder(
        settings, networkMap, simulator, PressureUpdater(settings, networkMap), HeadingBiasSimulator(settings, random), random
    )
    private val filter = RadioParticleFilter(
        builder.build(emptyList(), DefaultHeadingBiasPrior()), builder, radioMap, RadioImpactComputer(settings),
        BleOutlierRejection(settings), settings, RadioLikelihoodComputer(settings, radioMap), null, CoordinateConverter()
    )
    /**
     * Nanoseconds. Every scan adds one second before use, so the first scan is at 2 s.
     */
    private var time = 1_000_000_000L

    /** A scan one second after the last, hearing [radios] [offset] dB off the levels expected at [x]/[y]. */
    private fun scan(x: Double, y: Double, floor: Int, vararg radios: String, type: RadioType = RadioType.BLE, offset: Double = 0.0): RadioScan {
        time += 1_000_000_000L
        return RadioScan(time, 1000, type, radios.map {
            // An id the map doesn't know gets -70 dBm. The time in nanoseconds times 1e-6 gives
            // milliseconds.
            RadioMeasurement(RadioSourceId(it), (radioMap.expectedRssi(it, Position(x, y, floor)) ?: -70.0) + offset, time * 1e-6)
        })
    }

    private fun update(scan: RadioScan) = filter.processRadioScanWithState(scan, StateTrackerState.TRACKING).reason

    /**
     * Weighted means of x and y only; the floor is checked separately, on the particles.
     */
    private fun centroid(): Position {
        val particles = filter.particleSet.particles
        val w = DoubleArray(particles.size) { particles[it].weight }
        return Position(WeightedStatistics.mean(DoubleArray(particles.size) { particles[it].position.x }, w),
            WeightedStatistics.mean(DoubleArray(particles.size) { particles[it].position.y }, w))
    }

    private val floor0 = arrayOf("b0-0", "b0-1", "b0-2", "b0-3")
    private val floor1 = arrayOf("b1-0", "b1-1", "b1-2", "b1-3")

    @Test
    fun firstScanReinitialisesGloballyAndUpdatesMoveTheCentroidTowardTheBeaconsHeard() {
        // The first scan after construction reinitialises globally and fills the set to the
        // configured particle count.
        assertEquals(GLOBAL_REINIT, filter.processRadioScan(scan(5.0, 5.0, 0, *floor0)).reason)
        assertEquals(settings.particleCount, filter.particleSet.particleCount)
        val start = centroid()
        assertEquals(5.0, start.x, 1.0)
        assertEquals(5.0, start.y, 1.0)
        assertTrue(filter.particleSet.particles.all { it.position.floor == 0 })

        repeat(4) { assertEquals(STANDARD_UPDATE, update(scan(15.0, 5.0, 0, *floor0))) }
        // Four scans simulated at x = 15 must pull the centroid more than 1 m east of its start
        // near x = 5.
        assertTrue(centroid().x > start.x + 1.0)
    }

    @Test
    fun scansAreRefusedForTheirReasons() {
        // Both radio types differ from the map's BLE beacons.
        assertEquals(NO_UPDATE_RADIO_TYPE_NOT_IN_MAP, update(scan(5.0, 5.0, 0, *floor0, type = RadioType.WIFI)))
        assertEquals(NO_UPDATE_RADIO_TYPE_NOT_IN_MAP, update(scan(5.0, 5.0, 0, *floor0, type = RadioType.IBEACON_IOS)))
        // An empty scan and a scan of only unknown ids give the same reason, so unknown ids don't
        // count as heard radios.
        assertEquals(NO_UPDATE_NO_RADIO, update(scan(5.0, 5.0, 0)))
        assertEquals(NO_UPDATE_NO_RADIO, update(scan(5.0, 5.0, 0, "unknown-1", "unknown-2")))
        // One known beacon is too few for an update and sets the few-radio flag that isFewRadio
        // reports.
        assertEquals(NO_UPDATE_FEW_RADIO, update(scan(5.0, 5.0, 0, "b0-0", "unknown-1")))
        assertTrue(filter.isFewRadio())

        filter.processRadioScan(scan(5.0, 5.0, 0, *floor0))
        assertTrue(!filter.isFewRadio())
        // two radios heard 10 dB weaker than anywhere near: too few to reinitialise on, once the
        // filter needs it
        assertEquals(NO_UPDATE_HEALTHSTATE, update(scan(5.0, 5.0, 0, "b0-0", "b0-2", offset = -10.0)))
        // The same weak scan now gives a different reason, so the first one changed the filter's
        // state.
        assertEquals(NO_UPDATE_FEW_RADIO_REINIT, update(scan(5.0, 5.0, 0, "b0-0", "b0-2", offset = -10.0)))
    }

    @Test
    fun aFloorChangeReinitialisesOnTheOtherFloor() {
        filter.processRadioScan(scan(10.0, 5.0, 0, *floor0))
        // Beacons of floor 1 alone move every particle to floor 1, after which updates on that
        // floor are standard.
        assertEquals(FLOOR_REINIT, update(scan(10.0, 5.0, 1, *floor1)))
        assertTrue(filter.particleSet.particles.all { it.position.floor == 1 })
        assertEquals(STANDARD_UPDATE, update(scan(10.0, 5.0, 1, *floor1)))
    }
}
