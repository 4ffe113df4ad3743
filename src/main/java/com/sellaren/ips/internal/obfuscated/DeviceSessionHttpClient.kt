package com.sellaren.ips.internal.obfuscated

import com.google.gson.Gson
import com.sellaren.ips.internal.lib.dto.DeviceSessionPositionDTO
import com.sellaren.ips.internal.lib.dto.PositioningDTO
import com.sellaren.ips.internal.lib.dto.RefreshDeviceSessionResponseDTO
import com.sellaren.ips.internal.lib.dto.StartDeviceSessionDTO
import com.sellaren.ips.internal.lib.dto.StartDeviceSessionResponseDTO
import java.io.IOException
import java.util.UUID

/**
 * Opens, refreshes and closes device sessions at the positioning backend ([AndroidRequestClient.current])
 * with the app's API key. A request that fails is logged and answers null.
 */
class DeviceSessionHttpClient(private val apiKey: String) {
    fun startDeviceSession(
        deviceInfoDto: StartDeviceSessionDTO.DeviceInfoDTO,
        customerId: UUID,
        eventCreatedTime: Timestamp
    ): StartDeviceSessionResponseDTO? =
        post("devicesessions", StartDeviceSessionDTO(deviceInfoDto, customerId, eventCreatedTime.millis))
            ?.let { gson.fromJson(it, StartDeviceSessionResponseDTO::class.java) }

    fun refreshDeviceSession(sessionId: UUID, position: PositioningDTO): RefreshDeviceSessionResponseDTO? =
        post("devicesessions/$sessionId/refresh", DeviceSessionPositionDTO(position))
            ?.let { gson.fromJson(it, RefreshDeviceSessionResponseDTO::class.java) }

    fun stopDeviceSession(sessionId: UUID, position: PositioningDTO) {
        post("devicesessions/$sessionId/stop", DeviceSessionPositionDTO(position))
    }

    /** The answer's body, or null when the request fails. */
    private fun post(path: String, request: Any): String? = try {
        val client = AndroidRequestClient.current ?: throw IOException("no positioning backend client built")
        val response = client.post(path, mapOf(MapHandler.API_KEY_HEADER to apiKey), SerializationProvider.create().writeValueAsString(request))
        if (response.code / 100 != 2) throw IOException("HTTP ${response.code}")
        String(response.body)
    } catch (e: Exception) {
        logWarning("device session request $path failed: $e")
        null
    }

    private companion object {
        val gson = Gson()
    }
}

/** Writes the message to the SDK's log at warn level. */
internal fun logWarning(message: String) = SdkLogger.INSTANCE.run {
    val level = levels.warn()
    if (level >= minLevel && minLevel != 0) printer.print(level, tag, message)
}
