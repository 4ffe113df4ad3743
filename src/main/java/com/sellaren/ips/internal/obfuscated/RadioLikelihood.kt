package com.sellaren.ips.internal.obfuscated

import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.pow

/** Rejects radio levels stronger than the settings allow as measurement outliers. */
class BleOutlierRejection(private val settings: FilterSettings) {
    fun isOutlier(measurement: RadioMeasurement) = measurement.rssi > settings.outlierMaxRssi
}

/**
 * Keeps the radios of a scan that the filter can use: those of the radio map, not outliers, and
 * heard above the lowest level expected.
 */
class RadioAnomalyFilter(
    private val radioMap: RadioNetworkMap,
    private val bleOutlierRejection: BleOutlierRejection,
    private val settings: FilterSettings,
    likelihoods: DeviceConfig
) {
    fun categorize(radioScan: RadioScan): CategorizedRadioScan {
        val accepted = radioScan.measurements.filter {
            radioMap.knows(it.id) && !bleOutlierRejection.isOutlier(it) && it.rssi >= settings.minRadioExpectedLevel
        }
        return CategorizedRadioScan(accepted, accepted.size < radioScan.measurements.size, settings.minRadios)
    }
}

/**
 * How much a radio scan may move the particles: 1 for a tight cloud, growing with the cloud's
 * spread (up to 2 at the largest standard deviation of the settings). The factor widens the radio
 * likelihoods.
 */
class RadioImpactComputer(private val settings: FilterSettings) {
    fun computeImpact(particleSet: ParticleSet, radioNetworkMap: RadioNetworkMap): Double {
        val particles = particleSet.particles
        if (particles.isEmpty()) return 1.0
        val w = DoubleArray(particles.size) { particles[it].weight }
        val x = DoubleArray(particles.size) { particles[it].position.x }
        val y = DoubleArray(particles.size) { particles[it].position.y }
        val spread = hypot(WeightedStatistics.deviation(x, w), WeightedStatistics.deviation(y, w))
        return 1.0 + (if (spread.isNaN()) 0.0 else spread.coerceAtMost(settings.stdDevMax)) / settings.stdDevMax
    }
}

/**
 * The likelihood of each particle under a radio scan and what the filter may do with them.
 * [meanLikelihood] is the mean likelihood, per radio of the scan, of the particles the filter
 * would go on with.
 */
class LikelihoodResult(
    val likelihoods: DoubleArray,
    private val radioCount: Int,
    val meanLikelihood: Double,
    val isUpdateAccepted: Boolean,
    val isDistanceExceeded: Boolean,
    val isLocalReinitAccepted: Boolean,
    val isFloorReinitAccepted: Boolean,
    val isGlobalReinitAccepted: Boolean
) {
    /** The likelihoods times a prior of each particle. */
    fun withPrior(prior: DoubleArray): LikelihoodResult {
        val weighted = DoubleArray(likelihoods.size) { likelihoods[it] * prior[it] }
        return LikelihoodResult(
            weighted, radioCount, perRadio(resampledMean(weighted), radioCount), isUpdateAccepted, isDistanceExceeded,
            isLocalReinitAccepted, isFloorReinitAccepted, isGlobalReinitAccepted
        )
    }

    companion object {
        /** The mean likelihood of particles drawn in proportion to their likelihoods. */
        fun resampledMean(likelihoods: DoubleArray): Double =
            likelihoods.sum().let { if (it > 0) likelihoods.sumOf { l -> l * l } / it else 0.0 }

        fun perRadio(likelihood: Double, radioCount: Int) = if (radioCount > 0) likelihood.pow(1.0 / radioCount) else likelihood
    }
}

/**
 * Scores particles against the radios of a scan with the Gaussian model: a particle's likelihood
 * is exp(-z²/2) of the summed squared differences z² between the levels heard and those expected
 * at it, in units of the measurement variance times the distance factor. An update is accepted
 * while the particles explain each radio within the quick-reinit factor of standard deviations; a
 * local reinitialisation must explain the scan as well, a floor or global one must beat the last
 * update by its threshold.
 */
class RadioLikelihoodComputer(private val settings: FilterSettings, private val radioMap: RadioNetworkMap) {
    val likelihoodModel: DeviceConfig get() = settings.likelihoodModel

    /** The mean likelihood of the last update, which reinitialisations are compared with. */
    private var lastUpdateLikelihood: Double? = null

    fun reset() {
        lastUpdateLikelihood = null
    }

    /** Likelihoods of candidate particles for a reinitialisation. */
    fun computeLikelihoods(categorizedRadioScan: CategorizedRadioScan, particles: List<Particle>, distanceFactor: Double): LikelihoodResult {
        val likelihoods = likelihoods(categorizedRadioScan, particles, distanceFactor)
        return result(likelihoods, categorizedRadioScan.radioCount, LikelihoodResult.resampledMean(likelihoods))
    }

    /** Likelihoods of the current particles for an update; the mean is weighted by their weights. */
    fun computeUpdateLikelihoods(categorizedRadioScan: CategorizedRadioScan, particles: List<Particle>, distanceFactor: Double): LikelihoodResult {
        val likelihoods = likelihoods(categorizedRadioScan, particles, distanceFactor)
        val weights = DoubleArray(particles.size) { particles[it].weight }
        val mean = if (particles.isEmpty()) 0.0 else WeightedStatistics.mean(likelihoods, weights)
        return result(likelihoods, categorizedRadioScan.radioCount, mean).also { lastUpdateLikelihood = it.meanLikelihood }
    }

    private fun likelihoods(scan: CategorizedRadioScan, particles: List<Particle>, distanceFactor: Double): DoubleArray {
        val variance = settings.radioMeasurementVariance * distanceFactor
        return DoubleArray(particles.size) { i ->
            val position = particles[i].position
            exp(-scan.radios.sumOf { radio ->
                val expected = maxOf(radioMap.expectedRssi(radio.id, position) ?: settings.minRadioExpectedLevel, settings.minRadioExpectedLevel)
                (radio.rssi - expected) * (radio.rssi - expected) / variance
            } / 2)
        }
    }

    private fun result(likelihoods: DoubleArray, radioCount: Int, meanOfAll: Double): LikelihoodResult {
        val mean = LikelihoodResult.perRadio(meanOfAll, radioCount)
        val q = settings.quickReinitFactor
        val consistent = mean >= exp(-q * q / 2) && mean >= settings.minRadioLikelihood
        val reference = lastUpdateLikelihood ?: 0.0
        return LikelihoodResult(
            likelihoods, radioCount, mean,
            isUpdateAccepted = consistent,
            isDistanceExceeded = mean < exp(-2 * q * q),
            isLocalReinitAccepted = consistent && mean >= settings.localReinitThreshold * reference,
            isFloorReinitAccepted = mean > 0 && mean >= settings.floorReinitThreshold * reference,
            isGlobalReinitAccepted = mean > 0 && mean >= settings.globalReinitThreshold * reference
        )
    }
}

/**
 * Counts the scans in a row that neither updated nor reinitialised the filter; after the number
 * the settings allow, the filter needs a reinitialisation.
 */
class StateTracker(private val settings: FilterSettings) {
    private var missedUpdates = 0

    fun onReinit() {
        missedUpdates = 0
    }

    fun onUpdate() {
        missedUpdates = 0
    }

    fun onMissedUpdate() {
        missedUpdates++
    }

    fun needsReinit() = missedUpdates >= settings.missedUpdatesBeforeReinit
}
