package com.sellaren.ips.internal.obfuscated

/** Two values. */
data class ValuePair<A, B>(val first: A, val second: B)

object Pairs {
    @JvmStatic
    fun <A, B> of(first: A, second: B) = ValuePair(first, second)
}
