/*
 * Runs positioning on whichever map the selector chose last: each selection, applied on the main
 * thread, builds a new SingleMapManager and LocationSource, and positions from any earlier manager
 * are dropped. start begins BLE scanning and, when motion sensors are enabled, step, azimuth and
 * pressure callbacks. Each scan goes out to scan listeners, data writers and the current manager.
 * The manager's onMapPosition callbacks become Locations posted to nav filter listeners on the
 * main thread and fixes handed to engine listeners directly. Every listener and provider
 * collection is copy-on-write, so it can change while being iterated.
 */
package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.FloorId
import com.sellaren.ips.Heading
import com.sellaren.ips.Location
import com.sellaren.ips.LocationAvailability
import com.sellaren.ips.LocationSource
import com.sellaren.ips.MapKey
import com.sellaren.ips.SellarenLocationSource
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt

/**
 * The positioning engine: the maps the selector picks get a [SingleMapManager] each (the last one
 * picked positions); BLE scans and, when [useMotionSensors], steps, heading and pressure drive its
 * nav filter; its positions become [Location]s for the [NavFilterListener]s (on the main thread)
 * and fixes for the engine listeners. Scans also go to the BLE scan listeners and, as records, to
 * the data writers that its providers hand out.
 */
abstract class PositionEngineImpl(
    private val sensorManager: SensorManager,
    private val singleMapManagerFactory: SingleMapManagerFactory,
    val positioningMapDataSelector: PositioningMapDataSelector<String>,
    private val headingSwitcher: HeadingSwitcher,
    private val motionSensorHeadingEstimator: MotionSensorHeadingEstimator,
    private val analyticsReporterManager: AnalyticsReporterManager,
    private val mainThreadHandler: MainThreadHandler,
    private val enableGrayLogging: Boolean,
    private val useMotionSensors: Boolean,
    private val navFilterFactory: NavFilterFactory
) : SellarenPositioningEngine, SingleMapManagerListener, MotionSensorListener {
    /** Bit 512 of [mask] takes the default nav filter factory; [marker] is always null. */
    constructor(
        sensorManager: SensorManager, singleMapManagerFactory: SingleMapManagerFactory,
        positioningMapDataSelector: PositioningMapDataSelector<String>, headingSwitcher: HeadingSwitcher,
        motionSensorHeadingEstimator: MotionSensorHeadingEstimator, analyticsReporterManager: AnalyticsReporterManager,
        mainThreadHandler: MainThreadHandler, enableGrayLogging: Boolean, useMotionSensors: Boolean,
        navFilterFactory: NavFilterFactory?, mask: Int, marker: Any?
    ) : this(
        sensorManager, singleMapManagerFactory, positioningMapDataSelector, headingSwitcher, motionSensorHeadingEstimator,
        analyticsReporterManager, mainThreadHandler, enableGrayLogging, useMotionSensors,
        if (mask and 512 != 0) NavFilterFactory() else navFilterFactory!!
    )

    /**
     * Providers are asked for their value anew on every event, and the as? casts skip any value
     * that is not the listener type expected.
     */
    val bleScanListenerProviders: MutableCollection<ValueProvider> = CopyOnWriteArrayList()
    val engineListenerProviders: MutableCollection<ValueProvider> = CopyOnWriteArrayList()
    val dataLoggerProviders: MutableCollection<ValueProvider> = CopyOnWriteArrayList()
    val dataWriterProviders: MutableCollection<ValueProvider> = CopyOnWriteArrayList()

    /**
     * The init block registers the selector subscription here, and release disposes every
     * subscription in this list.
     */
    private val subscriptions = CopyOnWriteArrayList<Subscription>()
    private val listeners = CopyOnWriteArrayList<NavFilterListener>()
    /**
     * Guards start and stop against repeated calls, and keeps onResume from restarting scanning
     * outside a start/stop period.
     */
    private var running = false
    private var currentMap: PositioningMap? = null
    private var availability = LocationAvailability.NotAvailable
    private var referencePressure: Double? = null
    private var floorsClimbed = 0
    private var reportedMapInfo: MapInfo? = null

    var singleMapManager: SingleMapManager? = null
        private set

    var locationSource: LocationSource? = null
        private set

    /**
     * The selection is posted, so the manager, map and location source change on the main thread,
     * and listeners hear onLocationSource there.
     */
    init {
        trackSubscription(positioningMapDataSelector.selections.subscribe(EventListener { selection ->
            mainThreadHandler.post { applyPositioningMapData(selection) }
        }))
    }

    fun trackSubscription(subscription: Subscription) {
        subscriptions += subscription
    }

    /** Positioning moves to the map of [keyAndPositioningMapData]. */
    protected open fun applyPositioningMapData(keyAndPositioningMapData: PositioningMapDataSelector.Selection<String>) {
        val data = keyAndPositioningMapData.data
        // Replacing the manager is enough to switch maps, because onMapPosition ignores every
        // manager except the current one.
        singleMapManager = singleMapManagerFactory.create(
            this, navFilterFactory, data, enableGrayLogging, data.positioningMap.floorPlanSource
        )
        currentMap = data.positioningMap
        // Clearing this makes the first position on the new map report its MapInfo, even when the
        // map id and floor equal the last ones.
        reportedMapInfo = null
        // currentMap and locationSource are set before listeners are told, so a listener reading
        // them in onLocationSource sees the new map.
        val source = SellarenLocationSource(MapKey(keyAndPositioningMapData.key))
        locationSource = source
        listeners.forEach { it.onLocationSource(source) }
    }

    override fun addListener(listener: NavFilterListener): ListenerRegistration {
        listeners += listener
        return ListenerRegistration { listeners.remove(listener) }
    }

    /**
     * Motion sensors report to this engine through onStep, onAzimuth and onPressure.
     */
    override fun start() {
        if (running) return
        running = true
        analyticsReporterManager.start()
        sensorManager.startBleScanning(::onBleScan)
        if (useMotionSensors) sensorManager.startMotionSensors(this)
    }

    override fun stop() {
        if (!running) return
        running = false
        sensorManager.stopBleScanning()
        sensorManager.stopMotionSensors()
        analyticsReporterManager.stop()
    }

    override fun pause() = onPause()

    override fun resume() = onResume()

    /** Pausing stops BLE scanning until resumed. */
    open fun onPause() = sensorManager.stopBleScanning()

    /**
     * Before start or after stop, running is false and scanning stays off.
     */
    open fun onResume() {
        if (running) sensorManager.startBleScanning(::onBleScan)
    }

    override fun reset() {
        singleMapManager?.reset()
    }

    /**
     * Stopping comes first, and disposing the subscriptions ends further map selections; clearing
     * means a second release disposes nothing.
     */
    open fun release() {
        stop()
        subscriptions.forEach { it.dispose() }
        subscriptions.clear()
    }

    override fun getLocationAvailability() = availability

    override fun getCurrentMap() = currentMap

    /** Tells the listeners a change of availability. */
    fun updateAvailability(locationAvailability: LocationAvailability, source: LocationSource?) {
        // The value is stored at once, so getLocationAvailability returns it before the listeners
        // hear it later on the main thread.
        availability = locationAvailability
        mainThreadHandler.post { listeners.forEach { it.onLocationAvailability(locationAvailability) } }
    }

    /**
     * Scan listeners and writers get each scan even before any map is chosen; the writer record is
     * a text line such as "scan <timestamp> <measurements>".
     */
    private fun onBleScan(bleScan: BleScan) {
        bleScanListenerProviders.forEach { (it.provide() as? BleScanListener)?.onBleScan(bleScan) }
        dataWriterProviders.forEach { (it.provide() as? DataLoggerWriter)?.write("scan ${bleScan.timestamp} ${bleScan.measurements}") }
        singleMapManager?.onBleScan(bleScan)
    }

    override fun onMapPosition(manager: SingleMapManager, position: Position, uncertaintyRadius: Double) {
        // Positions arriving before any map is applied, or from a manager a later selection
        // replaced, are dropped.
        val map = currentMap ?: return
        val source = locationSource ?: return
        if (manager !== singleMapManager) return
        // When the floor plan source has no id for the floor, floorId is null and the Location
        // carries no FloorId.
        val floorId = map.floorPlanSource.floorId(position.floor)
        // The session learns the floor positioned on whenever it changes.
        MapInfo(map.mapInfo.mapId, floorId).takeIf { it != reportedMapInfo }?.let {
            reportedMapInfo = it
            analyticsReporterManager.setMapInfo(it, source)
        }
        // Plan coordinates are used as they are: y becomes latitude and x becomes longitude; the
        // time is when the callback ran.
        val location = Location(
            latitude = position.y, longitude = position.x,
            floorId = floorId?.let(::FloorId),
            uncertaintyRadius = uncertaintyRadius, source = source, time = Date()
        )
        // Only a change to Available is notified; later positions skip the call while availability
        // stays Available.
        if (availability != LocationAvailability.Available) LocationAvailabilityNotifier.notifyAvailability(this, LocationAvailability.Available, source)
        val zoneData = ZoneDetectionData(location, map.mapInfo.mapId, position.floor)
        // Every listener gets the same two objects, onLocation before onZoneDetectionData.
        mainThreadHandler.post {
            listeners.forEach {
                it.onLocation(location)
                it.onZoneDetectionData(zoneData)
            }
        }
        // The estimator heading is in radians and is converted to degrees, and 0.0 is sent while
        // there is none. Engine listeners are called on the current thread, and apart from
        // position, radius, availability and heading the fix holds constant states.
        val heading = motionSensorHeadingEstimator.heading?.let { Math.toDegrees(it) } ?: 0.0
        engineListenerProviders.forEach {
            (it.provide() as? EngineListener)?.onLocationUpdate(
                LocationFix(location.latitude, location.longitude), uncertaintyRadius, LocationStatus.CONFIRMED,
                NavFilterStatus.BLE, availability, heading, MotionType.WALKING, LocationSourceInfo(source),
                PositionVariabilityState.VARIABLE
            )
        }
    }

    override fun onStep(timestamp: Long) {
        // Steps are dropped until there is both a heading estimate and a map manager; the step's
        // heading comes from the switcher, using the azimuth and the manager's heading bias.
        val azimuth = motionSensorHeadingEstimator.heading ?: return
        val manager = singleMapManager ?: return
        manager.onStep(headingSwitcher.heading(azimuth, manager.headingBias()))
    }

    override fun onAzimuth(azimuth: Double, timestamp: Long) {
        motionSensorHeadingEstimator.update(azimuth)
        // Radians are mapped into degrees from 0 to 360: an azimuth of -π/2 gives -90 + 360 = 270.
        // Listeners hear this on the calling thread.
        val heading = Heading((Math.toDegrees(azimuth) + 360) % 360, Date())
        listeners.forEach { it.onHeading(heading) }
    }

    /** A change of [FLOOR_HEIGHT_HPA] from the first pressure heard counts as a floor climbed or descended. */
    override fun onPressure(pressure: Double, timestamp: Long) {
        // The first reading stays the reference; the pressure drop from it over FLOOR_HEIGHT_HPA,
        // rounded, counts floors up. For example, 1013.0 then 1012.0 gives 1.0 / 0.48 ≈ 2.08,
        // which rounds to 2.
        val reference = referencePressure ?: pressure.also { referencePressure = it }
        val floors = ((reference - pressure) / FLOOR_HEIGHT_HPA).roundToInt()
        // Only changes are sent, as the difference from the last count, so going from 2 to 1 sends
        // -1; the count is updated even with no manager, so a later manager does not get that
        // change.
        if (floors != floorsClimbed) {
            singleMapManager?.onPressure(PressureState(floors - floorsClimbed))
            floorsClimbed = floors
        }
    }

    private companion object {
        /** About 4 m of height near sea level. */
        const val FLOOR_HEIGHT_HPA = 0.48
    }
}
