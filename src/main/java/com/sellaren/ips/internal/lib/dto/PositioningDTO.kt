package com.sellaren.ips.internal.lib.dto

import java.util.UUID

/**
 * The positioning a device session reports: a building and floor of a positioning map, Android's
 * own positions, or unknown.
 */
sealed class PositioningDTO {
    data object NativePosition : PositioningDTO()

    data object Unknown : PositioningDTO()

    data class IPSPosition(val buildingId: UUID, val floorId: UUID) : PositioningDTO()
}
