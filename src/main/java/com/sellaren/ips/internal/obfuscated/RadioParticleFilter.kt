/*
 * Turns BLE and iBeacon scans into particle-filter updates against a radio map. Each scan first
 * passes type, emptiness and categorisation checks. processRadioScan then always rebuilds the
 * particles globally from the selected radio nodes, weighted with a position prior.
 * processRadioScanWithState moves the existing particles by the time since the last scan and tries
 * a standard weight update; when that is rejected, it falls back in turn to local, floor and
 * global reinitialisation. particleSet is never reassigned but has its contents replaced by
 * resampleParticles. hasFewRadios, lastScanTime and lastLikelihood carry state between calls, and
 * stateTracker counts updates and misses.
 */
package com.sellaren.ips.internal.obfuscated

import kotlin.math.sqrt

open class RadioParticleFilter(
    particleSet: ParticleSet,
    particleSetBuilder: ParticleSetBuilder,
    radioNetworkMap: RadioNetworkMap,
    radioImpactComputer: RadioImpactComputer,
    bleOutlierRejection: BleOutlierRejection,
    settings: FilterSettings,
    radioLikelihoodComputer: RadioLikelihoodComputer,
    floorPlanSource: FloorPlanSource?,
    coordinateConverter: CoordinateConverter
) : RadioUpdateStrategy {
    companion object

    /**
     * Shared with the caller; reinitialisation replaces its particles through setParticles instead
     * of swapping in a new set.
     */
    val particleSet: ParticleSet
    val particleSetBuilder: ParticleSetBuilder
    private val radioNetworkMap: RadioNetworkMap
    private val radioImpactComputer: RadioImpactComputer
    val radioLikelihoodComputer: RadioLikelihoodComputer
    val settings: FilterSettings
    val stateTracker: StateTracker
    private val positionConverter: PositionConverter
    val radioAnomalyFilter: RadioAnomalyFilter
    /**
     * null until the first scan is processed; processRadioScanWithState sets it to NaN on entry,
     * so a scan rejected early leaves NaN instead of the previous value.
     */
    private var lastLikelihood: Double?
    private var hasFewRadios: Boolean = false
    /**
     * -1 marks that no scan time has been recorded; computeTimeDiff treats any value <= 0 as no
     * earlier scan.
     */
    private var lastScanTime: Long = -1

    init {
        this.particleSet = particleSet
        this.particleSetBuilder = particleSetBuilder
        this.radioNetworkMap = radioNetworkMap
        this.radioImpactComputer = radioImpactComputer
        this.settings = settings
        this.radioLikelihoodComputer = radioLikelihoodComputer
        this.stateTracker = StateTracker(settings)
        this.positionConverter = PositionConverterImpl(
            floorPlanSource = floorPlanSource,
            coordinateConverter = coordinateConverter,
            settings = settings
        )
        // The anomaly filter reads radioLikelihoodComputer.likelihoodModel here, so the likelihood
        // computer must be usable when this filter is constructed.
        this.radioAnomalyFilter = RadioAnomalyFilter(
            radioMap = radioNetworkMap,
            bleOutlierRejection = bleOutlierRejection,
            settings = settings,
            likelihoods = radioLikelihoodComputer.likelihoodModel
        )
        this.lastLikelihood = null
    }

    /**
     * Only BLE nodes are checked, so a map holding only iBeacon nodes reports false.
     */
    override fun hasRadioMap(): Boolean = radioNetworkMap.hasBleNodes()

    override fun setState(state: StateTrackerState) {
        // The filter keeps no state-dependent data.
    }

    /**
     * Used without a tracker state: once a scan passes the checks, this always ends in a global
     * reinitialisation and never in a standard weight update.
     */
    override fun processRadioScan(radioScan: RadioScan): RadioUpdateResult {
        evaluateRadioScan(radioScan = radioScan)?.let {
            return it
        }

        val categorizedRadioScan = radioAnomalyFilter.categorize(radioScan = radioScan)

        // hasFewRadios is true for a scan with too few usable radios; evaluateCategorizedRadioScan
        // then returns NO_UPDATE_FEW_RADIO.
        hasFewRadios = !categorizedRadioScan.isUsable

        evaluateCategorizedRadioScan(
            categorizedRadioScan = categorizedRadioScan
        )?.let { result ->
            return result
        }

        val stats = DebugStatistics.current()
        stats.reset()
        // Timestamp is scaled by 1e-6 before truncation, e.g. 5_000_000_000 becomes 5000.
        stats.setTimestamp((radioScan.timestamp * 1e-6).toLong())
        stats.setFewRadio(hasFewRadios)

        val filterParticleSet = buildParticleSet(
            categorizedRadioScan = categorizedRadioScan
        )

        // Clears the computer before a fresh global computation, so nothing left over from earlier
        // scans feeds into these likelihoods.
        radioLikelihoodComputer.reset()

        // The scan likelihoods are combined with a position prior built from scanDuration scaled
        // by 1e-3 (2000 becomes 2.0) and the candidate positions; this prior is used only on this
        // path.
        val computedLikelihoodResult: LikelihoodResult =
            radioLikelihoodComputer.computeLikelihoods(
                categorizedRadioScan = categorizedRadioScan,
                particles = filterParticleSet.particles,
                distanceFactor = 1.0
            ).withPrior(
                positionConverter.positionPrior(
                    radioScan.scanDuration * 1e-3,
                    filterParticleSet.particles.map {
                        it.position
                    }
                )
            ).also {
                stats.setInitLikelihood(it.meanLikelihood)
            }

        // Unlike the other reinit paths, the heading biases are drawn from the converter's prior
        // for this scan duration, not from DefaultHeadingBiasPrior.
        resampleParticles(
            likelihoodResult = computedLikelihoodResult,
            particles = filterParticleSet.particles,
            headingBiasPrior = positionConverter.headingBiasPrior(
                radioScan.scanDuration * 1e-3
            )
        )
        lastLikelihood = computedLikelihoodResult.meanLikelihood

        stateTracker.onReinit()

        // Recorded after reinitialisation, so the next stateful scan measures its time difference
        // from this scan.
        updateLastScanTime(radioScan = radioScan)

        return RadioUpdateResult(
            reason = RadioUpdateReason.GLOBAL_REINIT
        )
    }

    /**
     * Runs the full cascade: global reinit when alwaysGlobalReinit is set; otherwise motion and a
     * standard update, then local, floor and global reinit tried in that order, each only if the
     * step before was not accepted. The first accepted step decides the returned reason.
     */
    override fun processRadioScanWithState(
        radioScan: RadioScan,
        state: StateTrackerState
    ): RadioUpdateResult {
        lastLikelihood = Double.NaN
        evaluateRadioScan(radioScan = radioScan)?.let {
            return it
        }

        val categorizedRadioScan = radioAnomalyFilter.categorize(radioScan = radioScan)

        hasFewRadios = !categorizedRadioScan.isUsable

        evaluateCategorizedRadioScan(
            categorizedRadioScan = categorizedRadioScan
        )?.let { result ->
            return result
        }

        val stats = DebugStatistics.current()
        stats.reset()
        stats.setTimestamp((radioScan.timestamp * 1e-6).toLong())
        stats.setFewRadio(hasFewRadios)

        // This path adds no prior and moves no particles; its likelihoods come from the scan
        // alone.
        if (settings.alwaysGlobalReinit) {
            val filterParticleSet =
                buildParticleSet(categorizedRadioScan = categorizedRadioScan)

            val resampledParticles = radioLikelihoodComputer.computeLikelihoods(
                categorizedRadioScan = categorizedRadioScan,
                particles = filterParticleSet.particles,
                distanceFactor = 1.0
            )
            resampleParticles(
                likelihoodResult = resampledParticles,
                particles = filterParticleSet.particles
            )
            lastLikelihood = resampledParticles.meanLikelihood
            stateTracker.onReinit()

            return RadioUpdateResult(
                reason = RadioUpdateReason.GLOBAL_REINIT
            )
        }

        // The difference must be taken before updateLastScanTime; in the other order it would
        // always be zero. With lastScanTime 1000 and timestamp 1500 it is 500.
        val timeDiff = computeTimeDiff(radioScan = radioScan)

        updateLastScanTime(radioScan = radioScan)

        // Motion happens before the likelihoods are computed, so the scan is scored against where
        // the particles are predicted to be now.
        particleSet.moveParticlesByTimeDiff(timeDiff)

        // Weights the scan's effect by an impact factor from the current particles and map, where
        // the reinit paths use a fixed factor of 1.0.
        val likelihoodComputerResult = radioLikelihoodComputer.computeUpdateLikelihoods(
            categorizedRadioScan = categorizedRadioScan,
            particles = particleSet.particles,
            distanceFactor = radioImpactComputer.computeImpact(
                particleSet = particleSet,
                radioNetworkMap = radioNetworkMap
            )
        )

        lastLikelihood = likelihoodComputerResult.meanLikelihood

        stats.setStandardLikelihood(lastLikelihood!!)

        recordBiasStatistics()
        recordParticleStatistics()

        // An accepted update only reweights and normalises the existing particles; positions stay
        // as moved above and no resampling happens.
        if (likelihoodComputerResult.isUpdateAccepted) {
            particleSet.updateWeights(likelihoodComputerResult.likelihoods)
            particleSet.normalizeWeights()
            stateTracker.onUpdate()
            return RadioUpdateResult(reason = RadioUpdateReason.STANDARD_UPDATE)
        }

        // Local reinit is only tried when it is enabled and the scan has at least
        // minRadiosForReinit radios; its candidates come from nodes near the current positions.
        if (settings.localReinitEnabled && categorizedRadioScan.radioCount >= settings.minRadiosForReinit) {
            val newParticleSet = buildNewParticleSet()

            val localStates = radioLikelihoodComputer.computeLikelihoods(
                categorizedRadioScan = categorizedRadioScan,
                particles = newParticleSet.particles,
                distanceFactor = 1.0
            )

            stats.setLocalReinitLikelihood(localStates.meanLikelihood)

            // On acceptance the particles are replaced by a resample of the local candidates, and
            // stateTracker is not notified on this path.
            if (localStates.isLocalReinitAccepted) {
                resampleParticles(
                    likelihoodResult = localStates,
                    particles = newParticleSet.particles
                )

                lastLikelihood = localStates.meanLikelihood

                return RadioUpdateResult(reason = RadioUpdateReason.LOCAL_REINIT)
            }
        }

        // Reached only when the standard update was rejected and no local reinit was accepted.
        stateTracker.onMissedUpdate()

        val distanceExceeded = likelihoodComputerResult.isDistanceExceeded

        // Stops here unless the tracker asks for reinit or the likelihood result reports distance
        // exceeded; the particles keep their moved positions and old weights.
        if (!stateTracker.needsReinit() && !distanceExceeded) {
            return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE_HEALTHSTATE)
        }

        if (categorizedRadioScan.radioCount < settings.minRadiosForReinit) {
            return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE_FEW_RADIO_REINIT)
        }

        // Floor reinit applies only to maps with more than one floor, with candidates taken from
        // nodes linked to the current positions by floorChangeNodes.
        if (radioNetworkMap.hasMultipleFloors() && settings.floorReinitEnabled) {
            val newParticleSetWithFloorChange =
                buildReinitParticleSet()

            val resampledLikelihoods = radioLikelihoodComputer.computeLikelihoods(
                categorizedRadioScan = categorizedRadioScan,
                particles = newParticleSetWithFloorChange.particles,
                distanceFactor = 1.0
            )

            stats.setFloorReinitLikelihood(resampledLikelihoods.meanLikelihood)

            if (resampledLikelihoods.isFloorReinitAccepted) {
                resampleParticles(
                    likelihoodResult = resampledLikelihoods,
                    particles = newParticleSetWithFloorChange.particles
                )

                // Cleared after the particles jump floors, so the next scan's likelihood
                // computation starts afresh.
                radioLikelihoodComputer.reset()

                return RadioUpdateResult(reason = RadioUpdateReason.FLOOR_REINIT)
            }
        }

        // Last resort: candidates come from every node selected for this scan, not only from nodes
        // near the current particles.
        if (settings.globalReinitEnabled) {

            val newParticleSet = buildParticleSet(
                categorizedRadioScan = categorizedRadioScan
            )

            val resampledParticles = radioLikelihoodComputer
                .computeLikelihoods(
                    categorizedRadioScan = categorizedRadioScan,
                    particles = newParticleSet.particles,
                    distanceFactor = 1.0
                )


            stats.setGlobalReinitLikelihood(resampledParticles.meanLikelihood)

            if (resampledParticles.isGlobalReinitAccepted) {
                resampleParticles(
                    likelihoodResult = resampledParticles,
                    particles = newParticleSet.particles
                )

                radioLikelihoodComputer.reset()

                return RadioUpdateResult(reason = RadioUpdateReason.GLOBAL_REINIT)
            }
        }

        // Every fallback was disabled or rejected; the particles stay as moved at the start of the
        // update, with unchanged weights.
        return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE)
    }

    /**
     * WIFI is always rejected; BLE and IBEACON_IOS need matching nodes in the map, and other types
     * pass. Emptiness is checked after type, so an empty WIFI scan reports
     * NO_UPDATE_RADIO_TYPE_NOT_IN_MAP.
     */
    private fun evaluateRadioScan(radioScan: RadioScan): RadioUpdateResult? {
        if (radioScan.type == RadioType.WIFI) {
            return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE_RADIO_TYPE_NOT_IN_MAP)
        } else if (radioScan.type == RadioType.BLE && (!radioNetworkMap.hasBleNodes())) {
            return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE_RADIO_TYPE_NOT_IN_MAP)
        } else if (radioScan.type == RadioType.IBEACON_IOS && !radioNetworkMap.hasIBeaconNodes()) {
            return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE_RADIO_TYPE_NOT_IN_MAP)
        }

        if (radioScan.isEmpty)
            return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE_NO_RADIO)

        return null
    }

    /**
     * Reads the hasFewRadios field, so callers must set it from this scan first; a filtered scan
     * with no accepted radios reports NO_UPDATE_NO_RADIO before any few-radio result.
     */
    private fun evaluateCategorizedRadioScan(categorizedRadioScan: CategorizedRadioScan): RadioUpdateResult? {
        if (categorizedRadioScan.isFiltered && categorizedRadioScan.acceptedRadios.isEmpty()) {
            return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE_NO_RADIO)
        }

        if (hasFewRadios)
            return RadioUpdateResult(reason = RadioUpdateReason.NO_UPDATE_FEW_RADIO)

        return null
    }

    private fun updateLastScanTime(radioScan: RadioScan) {
        lastScanTime = radioScan.timestamp
    }

    /**
     * Checks only particle 0's type, so it needs a non-empty set whose particles all share that
     * type; heading biases and weights are then recorded as index-aligned arrays.
     */
    private fun recordParticleStatistics() {
        if (!DebugStatistics.isEnabled())
            return

        val particleCount = particleSet.particleCount

        if (particleSet.getParticle(0) is ParticleWithHeadingBias) {
            val particlePositionsX = DoubleArray(particleCount)
            val particlePositionsY = DoubleArray(particleCount)

            for (i in 0 until particleCount) {
                val particle = particleSet.getParticle(i) as ParticleWithHeadingBias
                particlePositionsX[i] = particle.headingBias
                particlePositionsY[i] = particle.weight
            }

            val stats = DebugStatistics.current()
            stats.setWeights(particlePositionsY)
            stats.setHeadingBiases(particlePositionsX)
            stats.setHeadingBiasMean(WeightedStatistics.mean(particlePositionsX, particlePositionsY))
            stats.setHeadingBiasDeviation(WeightedStatistics.deviation(particlePositionsX, particlePositionsY))
        }
    }

    /**
     * Chooses between two bias forms by particle 0's type. With a scalar bias it records the
     * weighted median and spread of the bias and of its standard deviation, where variance 4.0
     * gives 2.0. With line models it records weighted mean models.
     */
    private fun recordBiasStatistics() {
        if (!DebugStatistics.isEnabled())
            return

        val stats = DebugStatistics.current()

        val particleCount = particleSet.particleCount

        if (particleSet.getParticle(0) is ParticleWithBias) {
            val biasX = DoubleArray(particleCount)
            val biasY = DoubleArray(particleCount)
            val biasStds = DoubleArray(particleCount)

            for (i in 0..<particleCount) {
                val particle = particleSet.getParticle(i) as ParticleWithBias
                biasX[i] = particle.bias
                biasY[i] = particle.weight
                biasStds[i] = sqrt(particle.biasVariance)
            }

            stats.setBiasMedian(WeightedStatistics.median(biasX, biasY))
            stats.setBiasSpread(WeightedStatistics.spread(biasX, biasY))
            stats.setBiasStdMedian(WeightedStatistics.median(biasStds, biasY))
            stats.setBiasStdSpread(WeightedStatistics.spread(biasStds, biasY))

        } else if (particleSet.getParticle(0) is ParticleWithBiasLineModel) {
            val biasSlope = arrayOfNulls<LineModel>(particleCount)
            val biasIntercept = DoubleArray(particleCount)
            val currentBias = arrayOfNulls<LineModel>(particleCount)

            for (i in 0..<particleCount) {
                val particle = particleSet.getParticle(i) as ParticleWithBiasLineModel
                biasSlope[i] = particle.biasModel
                biasIntercept[i] = particle.weight
                currentBias[i] = particle.biasUncertaintyModel
            }

            stats.setBiasModel(LineModel.weightedMean(biasSlope.requireNoNulls(), biasIntercept))
            stats.setBiasUncertaintyModel(LineModel.weightedMean(currentBias.requireNoNulls(), biasIntercept))
        }
    }

    /**
     * Builds a separate candidate set from the selected nodes and leaves particleSet untouched
     * until resampleParticles is called.
     */
    protected fun buildParticleSet(
        categorizedRadioScan: CategorizedRadioScan
    ): ParticleSet {
        return particleSetBuilder.build(selectRadios(categorizedRadioScan = categorizedRadioScan), DefaultHeadingBiasPrior())
    }

    /**
     * Draws particleSet.particleCount particles from the candidates using their index-aligned
     * likelihoods, so the set size stays the same however many candidates there are.
     */
    protected fun resampleParticles(
        likelihoodResult: LikelihoodResult,
        particles: List<Particle>,
        headingBiasPrior: HeadingBiasPrior = DefaultHeadingBiasPrior()
    ) {
        particleSet.setParticles(
            particleSetBuilder.buildResampled(
                particles = particles,
                particleLikelihoods = likelihoodResult.likelihoods,
                particleCount = particleSet.particleCount,
                headingBiasInitializer = headingBiasPrior
            )
        )
    }

    /**
     * With no earlier scan time this returns 0, which the particle sets treat as no motion.
     */
    protected fun computeTimeDiff(radioScan: RadioScan): TimeDiff {
        val now = radioScan.timestamp

        val timeDiff: Long = if (lastScanTime <= 0) 0 else now - lastScanTime

        return TimeDiff(timeDiff)
    }

    protected fun selectRadios(
        categorizedRadioScan: CategorizedRadioScan
    ): List<NetworkNode> {

        // When percentile rejection is on, node selection gets a fixed -75.0 dBm threshold;
        // otherwise it uses the selection without that threshold.
        return if (settings.percentileRejectionEnabled) {
            radioNetworkMap.selectNodes(
                radios = categorizedRadioScan.radios,
                percentileRejectionDBm = -75.0
            )
        } else {
            radioNetworkMap.selectNodes(
                radios = categorizedRadioScan.radios
            )
        }
    }

    /**
     * Whether the last categorised scan had too few usable radios.
     */
    open fun isFewRadio(): Boolean = hasFewRadios

    /**
     * Used by local reinit: candidates are built from map nodes local to the current particle
     * positions.
     */
    protected fun buildNewParticleSet(): ParticleSet {
        val radios = radioNetworkMap.localNodes(
            particles = particleSet.positions
        )

        return particleSetBuilder
            .build(
                networkNodes = radios,
                headingBiasInitializer = DefaultHeadingBiasPrior()
            )
    }

    /**
     * Used by floor reinit: candidates are built from floor-change nodes around the current
     * particle positions.
     */
    protected fun buildReinitParticleSet(): ParticleSet {
        val radios = radioNetworkMap.floorChangeNodes(
            positions = particleSet.positions
        )

        return particleSetBuilder
            .build(
                networkNodes = radios,
                headingBiasInitializer = DefaultHeadingBiasPrior()
            )
    }
}
