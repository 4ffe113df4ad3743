package com.sellaren.ips.internal.obfuscated

/** The kinds of radio source that BLE scans tell apart. */
enum class RadioSourceType {
    BLE_IBEACON,
    BLE_V2
}

/** How a radio was received, with the name the backend knows it by. */
enum class SignalType(private val signalName: String) {
    BLE("ble");

    fun getName() = signalName
}

/** The identity of an iBeacon. */
data class IBeaconId(val uuid: String, val major: Int, val minor: Int) {
    /** "uuid:major:minor", the id that radio maps name the beacon by. */
    val idString: String get() = "${uuid.lowercase()}:$major:$minor"
}

/** Identifies a radio source; the id of an iBeacon source is its [IBeaconId.idString]. */
open class RadioSourceId(val idString: String, val iBeaconId: IBeaconId? = null) {
    constructor(iBeaconId: IBeaconId) : this(iBeaconId.idString, iBeaconId)

    override fun equals(other: Any?) = other is RadioSourceId && other.javaClass == javaClass && other.idString == idString

    override fun hashCode() = idString.hashCode()

    override fun toString() = idString
}

/** A radio source that no map can name. */
class UnmappedRadioSourceId(idString: String) : RadioSourceId(idString)

/** A radio heard with [rssi] dBm at [timestamp] (milliseconds of the scan's clock). */
open class RadioMeasurement(
    val sourceId: RadioSourceId,
    val rssi: Double,
    val timestamp: Double,
    val sourceType: RadioSourceType = RadioSourceType.BLE_IBEACON,
    val signalType: SignalType = SignalType.BLE
) {
    /** The id that radio maps name the source by. */
    val id: String get() = sourceId.idString

    override fun toString() = "RadioMeasurement($sourceId, $rssi dBm)"
}

/** The floor of a map a position is on. */
data class FloorNumber(val number: Int)

/** The state of a V2 beacon's setting. */
enum class EnabledState { UNKNOWN, ENABLED, DISABLED }

/** The state of a V2 beacon's switch. */
enum class SwitchState { UNKNOWN, ENABLED, DISABLED }

/** The state of a V2 beacon's toggle. */
enum class ToggleState { UNKNOWN, ENABLED, DISABLED }

/** The state of a V2 beacon's message. */
enum class IwmState { IWM_UNKNOWN, IWM_ENABLED, IWM_DISABLED }

/** The mode a V2 beacon advertises in. */
enum class BeaconMode(private val parsingName: String) {
    STANDARD("STANDARD");

    fun parsingName() = parsingName
}

/** The identity of a V2 beacon. */
data class BeaconIdentifier(val idString: String)

/** The settings a V2 beacon reports. */
data class BeaconSettings(val primaryStatus: ToggleState?, val secondaryStatus: SwitchState?)

/** The message data of a V2 beacon. */
data class BeaconMessageData(val beaconSettings: BeaconSettings, val messageStatus: IwmState?)

/** A V2 beacon heard, with what it reports about itself. */
class V2BeaconMeasurement(
    sourceId: RadioSourceId,
    rssi: Double,
    timestamp: Double,
    val beaconIdentifier: BeaconIdentifier,
    val messageData: BeaconMessageData,
    val beaconMode: BeaconMode,
    val beaconStatus: EnabledState?,
    val batteryLevel: Double?,
    val temperature: Double?,
    val txPower: Int?
) : RadioMeasurement(sourceId, rssi, timestamp, RadioSourceType.BLE_V2)
