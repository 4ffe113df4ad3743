package com.sellaren.ips.internal.lib.dto

import com.sellaren.ips.internal.tpp.com.fasterxml.jackson.annotation.JsonInclude
import java.util.UUID

/**
 * The request that opens a device session: the device, the customer and when the session began
 * (epoch ms).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class StartDeviceSessionDTO(val deviceInfo: DeviceInfoDTO, val customerId: UUID, val eventCreatedTime: Long) {
    @JsonInclude(JsonInclude.Include.NON_NULL)
    data class DeviceInfoDTO(
        val appType: String,
        val featureTypes: Set<FeatureTypeDTO>,
        val deviceId: String,
        val osType: String,
        val deviceOsVersion: String,
        val mapKeyInfos: Set<MapKeyInfoDTO>,
        val phoneManufacturer: String,
        val phoneModel: String,
        val phoneProduct: String,
        val deviceSpec: String
    ) {
        enum class FeatureTypeDTO { NativeFallback, Wayfinding, ZoneDetection }

        data class MapKeyInfoDTO(val mapKey: String)
    }
}

/** The backend's answer to [StartDeviceSessionDTO]. */
class StartDeviceSessionResponseDTO(val deviceSessionId: UUID?)

/** The request of a device session's refresh and stop: its current positioning. */
@JsonInclude(JsonInclude.Include.NON_NULL)
class DeviceSessionPositionDTO(val position: PositioningDTO)

/** The backend's answer to a refresh: whether to log locations, and how often to upload them (s). */
class RefreshDeviceSessionResponseDTO(val logLocation: Boolean?, val locUpdateInterval: Long?)
