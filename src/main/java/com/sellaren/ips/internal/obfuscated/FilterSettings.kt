/*
 * Gives the nav filter its tuning values under its own names, each a getter that reads one
 * NavFilterSettings entry's value. Nothing is copied at construction, so every read returns what
 * the entry holds at that moment. Two reads of one getter can differ if the entry changes in
 * between.
 */
package com.sellaren.ips.internal.obfuscated

/**
 * The nav filter's view of its [NavFilterSettings]: every value is read from the setting it
 * names, so the two never disagree.
 */
class FilterSettings(val navFilterSettings: NavFilterSettings = NavFilterSettings()) {
    /**
     * This is also a getter, so each property below reads through whatever navFilterSettings
     * holds.
     */
    private val s get() = navFilterSettings

    val particleCount: Int get() = s.navFilterSize.value
    val alwaysGlobalReinit: Boolean get() = s.alwaysDoGlobalReinit.value
    val localReinitEnabled: Boolean get() = s.localReinitEnabled.value
    val floorReinitEnabled: Boolean get() = s.floorReinitEnabled.value
    val globalReinitEnabled: Boolean get() = s.globalReinitEnabled.value
    val minRadiosForReinit: Int get() = s.minNrRadioForReinit.value
    /**
     * True only for PERCENTILE_REJECTION; every other method reads as false.
     */
    val percentileRejectionEnabled: Boolean
        get() = s.outlierRejectionMethod.value == OutlierRejectionMethod.PERCENTILE_REJECTION
    val minRadios: Int get() = s.minNrRadioAndroid.value
    /**
     * Read from radioReinitCounterThresholdAndroid; several getters here drop their setting's
     * Android suffix.
     */
    val missedUpdatesBeforeReinit: Int get() = s.radioReinitCounterThresholdAndroid.value
    val localReinitThreshold: Double get() = s.radioReinitThresholdAndroid.value
    val floorReinitThreshold: Double get() = s.radioReinitFloorThresholdAndroid.value
    val globalReinitThreshold: Double get() = s.radioReinitGlobalThresholdAndroid.value
    val quickReinitFactor: Double get() = s.quickRadioReinitThreshFactorAndroid.value
    val minRadioLikelihood: Double get() = s.minRadioLikelihoodAndroid.value
    val minRadioExpectedLevel: Double get() = s.minRadioExpectedLevelAndroid.value
    val radioMeasurementVariance: Double get() = s.radioMeasurementVarianceAndroid.value
    /**
     * Unlike its neighbours, this is not a number: it is the radio likelihood model, as a
     * DeviceConfig.
     */
    val likelihoodModel: DeviceConfig get() = s.radioLikelihoodModelsType.value
    /**
     * Read from outlierRejectionMaxThreshold whichever rejection method is chosen.
     */
    val outlierMaxRssi: Double get() = s.outlierRejectionMaxThreshold.value
    val stdDevMax: Double get() = s.stdDevMax.value
    val timeUpdateStdDev: Double get() = s.horizontalTimeUpdateStdDev.value
    val stepLengthStdDev: Double get() = s.stepLengthStdDevAndroid.value
    val headingStdDev: Double get() = s.headingStdDevAndroid.value
    val usePressure: Boolean get() = s.usePressure.value
    val headingBiasProcessNoiseStdDev: Double get() = s.headingBiasProcessNoiseStdDevAndroid.value
    val headingBiasProcessNoiseUniformRatio: Double get() = s.headingBiasProcessNoiseUniformRatioAndroid.value
    val headingBiasRadioProcessNoiseStdDev: Double get() = s.headingBiasRadioProcessNoiseStdDevAndroid.value
    val headingBiasRadioProcessNoiseUniformRatio: Double get() = s.headingBiasRadioProcessNoiseUniformRatioAndroid.value
    /**
     * Read from reinitPriorLocationMinLikelihood under a shorter name.
     */
    val minPriorLikelihood: Double get() = s.reinitPriorLocationMinLikelihood.value
}
