package com.sellaren.ips.internal.lib.dto

/** A beacon heard on a map, as reported to the backend: when (epoch ms), on which floor, in which app state. */
abstract class BeaconObservationDTO(val timestamp: Long, val floor: String, val appState: String)

/** An iBeacon heard. */
class BeaconV1ObservationDTO(timestamp: Long, floor: String, appState: String, val uuid: String, val major: Int, val minor: Int) :
    BeaconObservationDTO(timestamp, floor, appState)

/** A V2 beacon heard, with what it reports about itself. */
class BeaconV2ObservationDTO(
    timestamp: Long,
    floor: String,
    appState: String,
    val beaconId: String,
    val mode: BeaconModeDTO,
    val rssi: Int?,
    val statuses: BeaconSettingStatusesDTO,
    val batteryLevel: Double?,
    val temperature: Double?,
    val txPower: Int?,
    val signalType: String
) : BeaconObservationDTO(timestamp, floor, appState)

enum class BeaconModeDTO { STANDARD }

enum class BeaconSettingStatusEnumDTO { UNKNOWN, ENABLED, DISABLED }

class BeaconSettingStatusesDTO(
    val beaconStatus: BeaconSettingStatusEnumDTO?,
    val primarySetting: BeaconSettingStatusEnumDTO?,
    val messageStatus: BeaconSettingStatusEnumDTO?,
    val secondarySetting: BeaconSettingStatusEnumDTO?
)
