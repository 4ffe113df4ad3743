package com.sellaren.ips.internal.obfuscated

/** The kinds of radio that scans hear and radio maps hold. */
enum class RadioType {
    WIFI,
    BLE,
    IBEACON_IOS
}


/**
 * The radios of one scan, ended at [timestamp] (nanoseconds) after [scanDuration] milliseconds.
 */
class RadioScan(val timestamp: Long, val scanDuration: Long, val type: RadioType, val measurements: List<RadioMeasurement>) {
    val isEmpty: Boolean get() = measurements.isEmpty()
}

/**
 * The radios of a scan that the filter may use ([radios]); [isFiltered] when some were left out.
 * A scan is usable with at least the minimum number of radios.
 */
class CategorizedRadioScan(val radios: List<RadioMeasurement>, val isFiltered: Boolean, minRadios: Int) {
    val acceptedRadios: Collection<RadioMeasurement> get() = radios
    val radioCount: Int get() = radios.size
    val isUsable: Boolean = radios.size >= minRadios
}

/** What the filter did with a radio scan. */
enum class RadioUpdateReason {
    GLOBAL_REINIT,
    STANDARD_UPDATE,
    LOCAL_REINIT,
    FLOOR_REINIT,
    NO_UPDATE,
    NO_UPDATE_HEALTHSTATE,
    NO_UPDATE_FEW_RADIO,
    NO_UPDATE_FEW_RADIO_REINIT,
    NO_UPDATE_NO_RADIO,
    NO_UPDATE_RADIO_TYPE_NOT_IN_MAP
}

data class RadioUpdateResult(val reason: RadioUpdateReason)

/** The tracking state that the caller of the filter is in. */
enum class StateTrackerState {
    TRACKING,
    NEEDS_REINIT
}

/** The radio step of a nav filter. */
interface RadioUpdateStrategy {
    fun hasRadioMap(): Boolean
    fun setState(state: StateTrackerState)
    fun processRadioScan(radioScan: RadioScan): RadioUpdateResult
    fun processRadioScanWithState(radioScan: RadioScan, state: StateTrackerState): RadioUpdateResult
}
