/*
 * Parses dotted version text into three numbers, taking 0 for a missing or non-numeric part, so
 * "2.x" gives 2.0.0.
 */
package com.sellaren.ips.internal.obfuscated

/**
 * A version "major.minor.patch"; missing parts are 0.
 */
data class SemanticVersion(val major: Int, val minor: Int, val patch: Int) {
    constructor(version: String) : this(version.part(0), version.part(1), version.part(2))

    override fun toString() = "$major.$minor.$patch"
}

private fun String.part(index: Int) = split('.').getOrNull(index)?.toIntOrNull() ?: 0
