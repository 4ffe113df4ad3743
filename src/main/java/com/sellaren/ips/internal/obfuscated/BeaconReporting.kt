package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.internal.lib.dto.BeaconObservationDTO
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** Reports the beacons that scans hear on a map. */
interface BeaconObservationReporter {
    fun report(bleScan: BleScan, beaconRegistry: BeaconRegistry, mapContext: MapContext, deviceState: ApplicationState)
    fun start()
    fun stop()
}

interface BeaconObservationReporterFactory {
    fun create(mapKey: UsedMapInfo, reportingConfig: MapSettings, singleMapManager: SingleMapManager): BeaconObservationReporter
}

/** A session of using a map that the backend hears of. */
interface MapDataSession : BeaconObservationReporter

interface MapDataSessionCreator : BeaconObservationReporterFactory {
    override fun create(mapKey: UsedMapInfo, reportingConfig: MapSettings, singleMapManager: SingleMapManager): MapDataSession
}

/** Who uses a map: the device, the map and the customer. */
class MapUsageContext(val deviceInfo: DeviceInfo, val usedMapInfo: UsedMapInfo, val customerId: String)

/** The observations of a map uploaded together. */
class BeaconObservationBatch(
    val customerId: String,
    val deviceId: String,
    val mapId: String,
    val timestamp: Long,
    val observations: List<BeaconObservationDTO>
)

/**
 * Keeps the latest observation of each beacon of the map heard (a [BeaconObservationCache]) and,
 * while started, uploads them to the positioning backend every upload interval of the map's
 * settings (and once more on stop); observations that cannot be uploaded wait for the next turn.
 */
class RemoteMapDataSession(
    private val apiKey: String,
    private val context: MapUsageContext,
    private val settings: MapSettings,
    private val networkStatusHelper: NetworkStatusHelper,
    private val singleMapManager: SingleMapManager
) : MapDataSession {
    private val cache = BeaconObservationCache { singleMapManager.getBeaconRegistry()?.contains(it) == true }
    private val uploader = Executors.newSingleThreadScheduledExecutor { Thread(it, "BeaconObservationUpload").apply { isDaemon = true } }
    private var uploads: ScheduledFuture<*>? = null

    override fun report(bleScan: BleScan, beaconRegistry: BeaconRegistry, mapContext: MapContext, deviceState: ApplicationState) =
        cache.update(bleScan.measurements, mapContext.floorNumber, deviceState)

    @Synchronized
    override fun start() {
        if (uploads != null) return
        val interval = (settings.uploadIntervalSeconds * 1000).toLong()
        uploads = uploader.scheduleWithFixedDelay(::upload, interval, interval, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    override fun stop() {
        uploads?.cancel(false) ?: return
        uploads = null
        uploader.execute(::upload)
    }

    private fun upload() {
        val observations = cache.getObservations()
        if (observations.isEmpty() || !networkStatusHelper.isConnected) return
        val mapId = context.usedMapInfo.mapInfo.mapId
        try {
            val client = AndroidRequestClient.current ?: throw IOException("no positioning backend client built")
            val batch = BeaconObservationBatch(context.customerId, context.deviceInfo.deviceId, mapId, System.currentTimeMillis(), observations)
            val response = client.post("maps/$mapId/beaconobservations", mapOf(MapHandler.API_KEY_HEADER to apiKey),
                SerializationProvider.create().writeValueAsString(batch))
            if (response.code / 100 != 2) throw IOException("HTTP ${response.code}")
            cache.clear()
        } catch (e: Exception) {
            logWarning("upload of ${observations.size} beacon observations of map $mapId failed: $e")
        }
    }
}
