package com.sellaren.ips.internal.obfuscated

/** Building and floor of a position, as ids that may not parse. */
interface RawPosition {
    val buildingId: String?
    val floorId: String?
}
