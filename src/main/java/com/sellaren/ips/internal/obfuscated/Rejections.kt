package com.sellaren.ips.internal.obfuscated

/**
 * The constraints of settings: each rejects the values it names.
 */
object Rejections {
    fun interface Constraint<T> {
        fun rejects(value: T): Boolean
    }

    fun lessThan(minimum: Int) = Constraint<Int> { it < minimum }

    fun <T : Number> negative() = Constraint<T> { it.toDouble() < 0.0 }

    fun outsideRange(minimum: Double, maximum: Double) = Constraint<Double> { it < minimum || it > maximum }
}
