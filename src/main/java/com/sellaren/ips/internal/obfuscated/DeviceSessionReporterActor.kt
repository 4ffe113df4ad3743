/*
 * Turns a location source and raw position into a positioning value, parses strings as UUIDs,
 * compares two positionings, and runs an actor that folds session messages into a state. The actor
 * keeps its state as a local inside one coroutine. Messages are taken from the channel one at a
 * time in receive order, so the reducer never runs concurrently with itself. Callers reach that
 * state only by sending into the returned channel.
 */
package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.AndroidLocationSource
import com.sellaren.ips.LocationSource
import com.sellaren.ips.SellarenLocationSource
import com.sellaren.ips.internal.lib.dto.PositioningDTO
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import java.util.UUID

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

/** This string as a UUID, or null when it is none. */
fun String.toUuidOrNull(): UUID? = try {
    // UUID.fromString signals a malformed string with IllegalArgumentException, which is the only
    // exception turned into null here.
    UUID.fromString(this)
} catch (e: IllegalArgumentException) {
    null
}

/**
 * The channel returned is the only handle on the state. With the actor builder's default capacity,
 * a send suspends until the actor takes the message.
 */
internal fun createDeviceSessionActor(
        scope: CoroutineScope,
        initialState: DeviceSessionReporterState,
        reducer: suspend (SessionMessage, DeviceSessionReporterState) -> DeviceSessionReporterState
): SendChannel<SessionMessage> = scope.actor(CoroutineName("device-session-actor")) {
    var state = initialState
    // The loop ends when the channel is closed, and the last state is then dropped.
    channel.consumeEach { message ->
        state = reducer(message, state)
    }
}

/**
 * NativePosition and Unknown match on their type alone. An IPSPosition must also be equal to the
 * other by equals, so differing ids give false.
 */
internal fun isSamePositioning(first: PositioningDTO, second: PositioningDTO): Boolean = when (first) {
    is PositioningDTO.NativePosition -> second is PositioningDTO.NativePosition
    is PositioningDTO.Unknown -> second is PositioningDTO.Unknown
    is PositioningDTO.IPSPosition -> second is PositioningDTO.IPSPosition && second == first
}
