package com.sellaren.ips.internal.obfuscated

import android.util.Log
import com.sellaren.ips.LocationAvailability

/**
 * The SDK's data log: while [enabled] (off by default), the records of the positioning engine go
 * to Android's log under [TAG].
 */
class DataLoggerAndroid private constructor() {
    @Volatile
    var enabled = false

    fun log(record: String) {
        if (enabled) Log.d(TAG, record)
    }

    companion object {
        const val TAG = "SellarenIPSData"
        private val instance = DataLoggerAndroid()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The records of one data-logging session. */
class Store {
    private val records = ArrayList<String>()

    @Synchronized
    fun add(record: String) {
        records += record
    }

    @Synchronized
    fun records(): List<String> = records.toList()
}

/** Takes the positioning engine's raw data records. */
interface DataLoggerWriter {
    fun write(record: String)
}

/** A data-logger writer that keeps the records in stores. */
interface StoreProvider : DataLoggerWriter

/**
 * The store that records go to while the data log is enabled: a new one from [storeFactory] for
 * each session of the log being on.
 */
class LoggingStoreSource(private val dataLogger: DataLoggerAndroid, private val storeFactory: () -> Any?) {
    private var store: Store? = null

    @Synchronized
    fun currentStore(): Store? {
        if (!dataLogger.enabled) store = null
        else if (store == null) store = storeFactory.invoke() as Store
        return store
    }

    fun log(record: String) = dataLogger.log(record)
}

/** Writes the engine's records and location updates to the data log's current store. */
class StoreProviderImpl(private val source: LoggingStoreSource) : StoreProvider, EngineListener {
    override fun write(record: String) {
        source.currentStore()?.let {
            it.add(record)
            source.log(record)
        }
    }

    override fun onLocationUpdate(
        location: LocationFix, uncertaintyRadius: Double, locationStatus: LocationStatus, navFilterStatus: NavFilterStatus,
        locationAvailability: LocationAvailability, heading: Double, motionType: MotionType, locationSource: LocationSourceInfo,
        positionVariabilityState: PositionVariabilityState
    ) = write("location ${location.latitude} ${location.longitude} $uncertaintyRadius $locationStatus $navFilterStatus $heading")

    override fun onHeadingEstimate(navFilterHeadingEstimate: HeadingEstimate) = write("heading $navFilterHeadingEstimate")

    override fun onMotionTypeChanged(motionType: MotionType) = write("motion $motionType")

    override fun onSettingsChanged(settings: EngineSettings) = write("settings $settings")

    override fun onMaxAmplitude(maxAmp10G: Double) = write("amplitude $maxAmp10G")

    override fun onReset() = write("reset")
}
