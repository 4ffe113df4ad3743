/*
 * Holds named values of one scan in a map that toString prints, with one instance per thread
 * reached through current(), so filters on different threads never mix or lock. The setters store
 * unconditionally; enabled is a shared volatile flag read through isEnabled. reset empties the
 * calling thread's record.
 */
package com.sellaren.ips.internal.obfuscated

/**
 * The nav filter's statistics of the scan being processed, per thread, recorded while [enabled];
 * [toString] lists them.
 */
class DebugStatistics private constructor() {
    /**
     * Insertion-ordered: setting a key again replaces its value but keeps its first position in
     * toString.
     */
    private val values = LinkedHashMap<String, Any>()

    fun reset() = values.clear()

    fun setTimestamp(value: Long) { values["timestamp"] = value }
    fun setFewRadio(value: Boolean) { values["fewRadio"] = value }
    fun setInitLikelihood(value: Double) { values["initLikelihood"] = value }
    fun setStandardLikelihood(value: Double) { values["standardLikelihood"] = value }
    fun setLocalReinitLikelihood(value: Double) { values["localReinitLikelihood"] = value }
    fun setFloorReinitLikelihood(value: Double) { values["floorReinitLikelihood"] = value }
    fun setGlobalReinitLikelihood(value: Double) { values["globalReinitLikelihood"] = value }
    /**
     * Arrays are kept as contentToString text, such as [0.25, 0.75], since a DoubleArray's own
     * toString shows only its identity.
     */
    fun setWeights(value: DoubleArray) { values["weights"] = value.contentToString() }
    fun setHeadingBiases(value: DoubleArray) { values["headingBiases"] = value.contentToString() }
    fun setHeadingBiasMean(value: Double) { values["headingBiasMean"] = value }
    fun setHeadingBiasDeviation(value: Double) { values["headingBiasDeviation"] = value }
    fun setBiasMedian(value: Double) { values["biasMedian"] = value }
    fun setBiasSpread(value: Double) { values["biasSpread"] = value }
    fun setBiasStdMedian(value: Double) { values["biasStdMedian"] = value }
    fun setBiasStdSpread(value: Double) { values["biasStdSpread"] = value }
    fun setBiasModel(value: LineModel) { values["biasModel"] = value }
    fun setBiasUncertaintyModel(value: LineModel) { values["biasUncertaintyModel"] = value }

    override fun toString() = values.toString()

    companion object {
        /** Whether the filter records its per-scan statistics; off by default. */
        @Volatile
        var enabled = false

        // Values persist per thread until that thread calls reset.
        private val perThread = ThreadLocal.withInitial { DebugStatistics() }

        fun current(): DebugStatistics = perThread.get()!!

        fun isEnabled() = enabled
    }
}
