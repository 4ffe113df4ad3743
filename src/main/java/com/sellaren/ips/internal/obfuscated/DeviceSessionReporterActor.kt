package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.AndroidLocationSource
import com.sellaren.ips.LocationSource
import com.sellaren.ips.SellarenLocationSource
import com.sellaren.ips.internal.lib.dto.PositioningDTO
import kotlinx.coroutines.channels.consumeEach

/**
 * Sellaren positions become IPSPosition only when both building and floor ids parse as UUIDs; a null
 * position or an unparseable id gives Unknown.
 */
internal fun toPositioningDTO(locationSource: LocationSource, position: RawPosition?): PositioningDTO = when (locationSource) {
    is AndroidLocationSource -> PositioningDTO.NativePosition
    is SellarenLocationSource -> {
        val buildingId = position?.buildingId?.toUuidOrNull()
        val floorId = position?.floorId?.toUuidOrNull()
        if (buildingId != null && floorId != null) {
            PositioningDTO.IPSPosition(buildingId = buildingId, floorId = floorId)
        } else {
            PositioningDTO.Unknown
        }
    }

    else -> PositioningDTO.Unknown
}

internal fun createDeviceSessionActor(
        scope: ActorSystem,
        initialState: DeviceSessionReporterState,
        reducer: suspend (SessionMessage, DeviceSessionReporterState) -> DeviceSessionReporterState
): LocationActor<SessionMessage> = scope.createActor(ActorName("device-session-actor")) {
    // State lives only in this coroutine, and messages are reduced one at a time in channel order.
    var state = initialState
    channel.consumeEach { message ->
        state = reducer(message, state)
    }
}

/**
 * IPS positions must be equal; the other kinds match on type alone.
 */
internal fun isSamePositioning(first: PositioningDTO, second: PositioningDTO): Boolean = when (first) {
    is PositioningDTO.NativePosition -> second is PositioningDTO.NativePosition
    is PositioningDTO.Unknown -> second is PositioningDTO.Unknown
    is PositioningDTO.IPSPosition -> second is PositioningDTO.IPSPosition && second == first
}
