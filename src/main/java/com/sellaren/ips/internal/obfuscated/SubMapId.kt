package com.sellaren.ips.internal.obfuscated

/** The id of a part (sub-map) of a positioning map. */
data class SubMapId(val value: String)
