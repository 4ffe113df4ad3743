package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.FLOOR_REINIT
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.GLOBAL_REINIT
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.LOCAL_REINIT
import com.sellaren.ips.internal.obfuscated.RadioUpdateReason.STANDARD_UPDATE
import java.util.Random
import kotlin.math.hypot

/** The beacons of a map. */
class BeaconRegistry(private val radioNetworkMap: RadioNetworkMap) {
    fun contains(sourceId: RadioSourceId) = radioNetworkMap.knows(sourceId.idString)
}

/** Where on a map the device is: its floor. */
class MapContext(val floorNumber: FloorNumber, val mapInfo: MapInfo)

/** Builds the nav filter of a map. */
class NavFilterFactory {
    fun create(mapData: MapData, settings: IpsSettings, floorPlanSource: FloorPlanSource): RadioParticleFilter {
        val filterSettings = FilterSettings(settings.navFilterSettings)
        val map = mapData.positioningMap
        val random = Random()
        val simulator = ParticleSimulator(filterSettings, map.networkMap, random)
        val builder = ParticleSetBuilder(
            filterSettings, map.networkMap, simulator, PressureUpdater(filterSettings, map.networkMap),
            HeadingBiasSimulator(filterSettings, random), random
        )
        return RadioParticleFilter(
            builder.build(emptyList(), DefaultHeadingBiasPrior()), builder, map.radioNetworkMap, RadioImpactComputer(filterSettings),
            BleOutlierRejection(filterSettings), filterSettings, RadioLikelihoodComputer(filterSettings, map.radioNetworkMap),
            floorPlanSource, CoordinateConverter()
        )
    }
}

/** Hears the positions that the nav filter of a map estimates. */
interface SingleMapManagerListener {
    /** [position] on the map of [manager], within [uncertaintyRadius] metres. */
    fun onMapPosition(manager: SingleMapManager, position: Position, uncertaintyRadius: Double)
}

/** Positioning on one map. */
interface SingleMapManager {
    fun getMapKey(): UsedMapInfo
    fun getReportingConfig(): MapSettings
    /** Whether the last scan heard beacons of this map. */
    fun isActive(): Boolean
    fun getBeaconRegistry(): BeaconRegistry?
    fun getMapContext(): MapContext
    fun onBleScan(bleScan: BleScan)
    /** One step towards [heading] (radians). */
    fun onStep(heading: Double)
    fun onPressure(pressureState: PressureState)
    /** The heading bias the nav filter estimates: x its mean, y its standard deviation; null without one. */
    fun headingBias(): Position?
    fun reset()
}

interface SingleMapManagerFactory {
    fun create(
        listener: SingleMapManagerListener, navFilterFactory: NavFilterFactory, mapData: MapData, enableGrayLogging: Boolean,
        floorPlanSource: FloorPlanSource
    ): SingleMapManager
}

interface SingleMapManagerCreator : SingleMapManagerFactory

/**
 * Runs a map's nav filter on the BLE scans and steps: the first scan of this map's beacons
 * initialises it globally, later ones update it; each update gives the weighted centroid of the
 * particles on their most likely floor, with the particles' spread as the uncertainty. A scan
 * the filter fails on is reported to the map's gray logger when gray logging is enabled.
 */
class SingleMapManagerImpl(
    private val listener: SingleMapManagerListener,
    navFilterFactory: NavFilterFactory,
    private val mapData: MapData,
    private val enableGrayLogging: Boolean,
    private val settings: IpsSettings,
    private val grayLoggerConfig: GrayLoggerConfig,
    floorPlanSource: FloorPlanSource
) : SingleMapManager {
    private val filter = navFilterFactory.create(mapData, settings, floorPlanSource)
    private val registry = BeaconRegistry(mapData.positioningMap.radioNetworkMap)
    private val usedMapInfo = UsedMapInfo(MapInfoData(mapData.metadata.mapInfo.mapId), null, null, null)
    private var initialized = false

    @Volatile
    private var active = false

    @Volatile
    private var floor = 0

    override fun getMapKey() = usedMapInfo
    override fun getReportingConfig() = mapData.positioningMap.mapSettings
    override fun isActive() = active
    override fun getBeaconRegistry() = registry
    override fun getMapContext() = MapContext(FloorNumber(floor), mapData.metadata.mapInfo)

    override fun onBleScan(bleScan: BleScan) {
        active = bleScan.measurements.any { registry.contains(it.sourceId) }
        if (!active) return
        val scan = RadioScan(bleScan.timestamp, bleScan.scanDuration, RadioType.BLE, bleScan.measurements)
        val result = try {
            if (!initialized) filter.processRadioScan(scan)
            else filter.processRadioScanWithState(scan, if (filter.stateTracker.needsReinit()) StateTrackerState.NEEDS_REINIT else StateTrackerState.TRACKING)
        } catch (e: Exception) {
            if (enableGrayLogging) grayLoggerConfig.grayLogger().report(GrayLogEvent.NAV_FILTER__FAILED_TO_PROCESS_RADIO_SCAN, e)
            return
        }
        if (result.reason in setOf(GLOBAL_REINIT, FLOOR_REINIT, LOCAL_REINIT, STANDARD_UPDATE)) {
            initialized = true
            publish()
        }
    }

    override fun onStep(heading: Double) {
        if (!initialized) return
        (filter.particleSet as? ParticleSetBase<*>)?.updateStep(Step(distance = STEP_LENGTH_M, heading = heading))
        publish()
    }

    override fun onPressure(pressureState: PressureState) {
        (filter.particleSet as? ParticleSetBase<*>)?.updatePressure(pressureState)
    }

    override fun headingBias(): Position? = (filter.particleSet as? HeadingBiasParticleSet)?.getCentroid()

    override fun reset() {
        initialized = false
    }

    private fun publish() {
        val particles = filter.particleSet.particles
        if (particles.isEmpty()) return
        floor = particles.groupBy { it.position.floor }.maxBy { (_, onFloor) -> onFloor.sumOf { it.weight } }.key
        val onFloor = particles.filter { it.position.floor == floor }
        val w = DoubleArray(onFloor.size) { onFloor[it].weight }
        val x = DoubleArray(onFloor.size) { onFloor[it].position.x }
        val y = DoubleArray(onFloor.size) { onFloor[it].position.y }
        val nav = settings.navFilterSettings
        val spread = hypot(WeightedStatistics.deviation(x, w), WeightedStatistics.deviation(y, w))
        val uncertainty = (spread * nav.stdToUncertaintyRadiusFactor.value).coerceIn(nav.stdDevMin.value, nav.stdDevMax.value)
        listener.onMapPosition(this, Position(WeightedStatistics.mean(x, w), WeightedStatistics.mean(y, w), floor), uncertainty)
    }

    private companion object {
        const val STEP_LENGTH_M = 0.7
    }
}
