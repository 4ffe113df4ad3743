package com.sellaren.ips.internal.obfuscated

import kotlin.math.sqrt

/**
 * Statistics of values [x] with weights [w] (not necessarily normalised).
 */
object WeightedStatistics {
    fun mean(x: DoubleArray, w: DoubleArray): Double = x.indices.sumOf { x[it] * w[it] } / w.sum()

    fun standardDeviation(x: DoubleArray, w: DoubleArray, mean: Double): Double =
        sqrt(x.indices.sumOf { w[it] * (x[it] - mean) * (x[it] - mean) } / w.sum())

    /** The standard deviation around the weighted mean. */
    fun deviation(x: DoubleArray, w: DoubleArray): Double = standardDeviation(x, w, mean(x, w))

    fun median(x: DoubleArray, w: DoubleArray): Double = percentile(x, w, 0.5)

    /** The distance between the weighted 25th and 75th percentiles. */
    fun spread(x: DoubleArray, w: DoubleArray): Double = percentile(x, w, 0.75) - percentile(x, w, 0.25)

    /** The smallest value whose cumulative weight reaches [fraction] of the total. */
    private fun percentile(x: DoubleArray, w: DoubleArray, fraction: Double): Double {
        val order = x.indices.sortedBy { x[it] }
        val target = fraction * w.sum()
        var cumulative = 0.0
        for (i in order) {
            cumulative += w[i]
            if (cumulative >= target) return x[i]
        }
        return x[order.last()]
    }
}
