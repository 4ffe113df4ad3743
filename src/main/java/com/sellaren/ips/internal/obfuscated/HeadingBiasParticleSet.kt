/*
 * Keeps a set of particles that each carry a heading bias, and moves and updates them through
 * injected helpers. Before any motion driven by time or by steps, headingBiasSimulator changes
 * each particle's bias using the network node that the particle's position points to, looked up in
 * networkMap. Step updates then add that bias to the step heading, so each particle follows its
 * own rotated heading. Pressure updates and plain speed moves pass through without change, and
 * getCentroid reports statistics of the biases rather than a location.
 */
package com.sellaren.ips.internal.obfuscated

class HeadingBiasParticleSet : ParticleSetBase<ParticleWithHeadingBias> {
    private val particleSimulator: ParticleSimulator
    private val stepUpdater: StepUpdater
    private val pressureUpdater: PressureUpdater
    private val headingBiasSimulator: HeadingBiasSimulator
    private val networkMap: NetworkMap

    /**
     * toMutableList copies the caller's list, so later changes to that list do not reach this set;
     * the particle objects themselves are shared.
     */
    constructor(
        particles: MutableList<ParticleWithHeadingBias>,
        para: FilterSettings,
        particleSimulator: ParticleSimulator,
        stepUpdater: StepUpdater,
        pressureUpdater: PressureUpdater,
        headingBiasSimulator: HeadingBiasSimulator,
        networkMap: NetworkMap
    ) : super(particles.toMutableList(), para) {
        this.particleSimulator = particleSimulator
        this.stepUpdater = stepUpdater
        this.pressureUpdater = pressureUpdater
        this.headingBiasSimulator = headingBiasSimulator
        this.networkMap = networkMap
    }


    override fun cloneParticle(oldParticle: ParticleWithHeadingBias): ParticleWithHeadingBias {
        return ParticleWithHeadingBias(oldParticle)
    }

    override fun moveParticles(speed: Double, avgHeading: Double) {
        for (i in particles) {
            particleSimulator.moveParticle(
                particle = i,
                speed = speed,
                avgHeading = avgHeading
            )
        }
    }

    override fun stepAwayFromPois(
        stepDiff: Double,
        directionFactor: Double,
        step: Step,
        isCurrentlyStationary: Boolean
    ) {
        for (i in particles) {
            // findNode must return a node for every particle's nodeId; otherwise !! throws partway
            // through the loop, and the particles before it have already been moved.
            headingBiasSimulator.simulate(i, networkMap.findNode(i.position.nodeId)!!, stepDiff)
            particleSimulator.moveParticleWithStep(
                particle = i,
                stepDiff = stepDiff,
                directionFactor = directionFactor,
                step = step,
                isCurrentlyStationary = isCurrentlyStationary
            )
        }
    }

    override fun moveParticlesByTimeDiff(timeDiff: TimeDiff) {
        // A zero or negative duration leaves both biases and positions untouched;
        // RadioParticleFilter.computeTimeDiff gives 0 for a scan with no earlier scan time.
        if (timeDiff.duration <= 0L) {
            return
        }
        for (i in particles) {
            headingBiasSimulator.simulate(
                particle = i,
                networkNode = networkMap.findNode(nodeID = i.position.nodeId)!!,
                timeDiff = timeDiff
            )
            particleSimulator.moveParticleByTimeDiff(
                particle = i,
                timeDiff = timeDiff
            )
        }
    }

    override fun setParticles(particleSet: ParticleSet?) {
        // A null set is ignored; otherwise the other set's list is cast and passed to the list
        // overload, so that set is expected to hold ParticleWithHeadingBias instances.
        if (particleSet != null)
            setParticles(particleSet.particles as MutableList<ParticleWithHeadingBias>)
    }

    override fun updatePressure(pressureState: PressureState) {
        for (particle in particles) {
            this.pressureUpdater.update(particle, pressureState)
        }
    }

    override fun updateStep(step: Step) {
        for (particle in particles) {
            // Each particle sees the step rotated by its own bias: heading 1.0 with bias 0.1 gives
            // 1.1, and the distance is unchanged.
            val adjustedStep =
                Step(distance = step.distance, heading = step.heading + particle.headingBias)

            this.stepUpdater.update(particle, adjustedStep)
        }
    }

    override fun updateStepWithDiff(step: Step, stepDiff: Double, isCurrentlyStationary: Boolean) {
        for (particle in particles) {
            // simulate runs first, so the heading offset built below reads each particle's bias
            // after this call's simulation.
            headingBiasSimulator.simulate(
                particle = particle,
                networkNode = networkMap.findNode(nodeID = particle.position.nodeId)!!,
                timeDiff = stepDiff
            )
            particleSimulator.updateParticleStep(
                particle = particle,
                step = Step(distance = step.distance, heading = step.heading + particle.headingBias),
                stepDiff = stepDiff,
                isCurrentlyStationary = isCurrentlyStationary
            )
        }
    }

    override fun getCentroid(): Position {
        // Biases and weights line up index by index, so x becomes the weighted mean of the biases
        // and y their weighted standard deviation around that mean.
        val meanX = particles.map { it.headingBias }.toDoubleArray()
        val meanY = particles.map { it.weight }.toDoubleArray()
        val x = WeightedStatistics.mean(meanX, meanY)
        val y = WeightedStatistics.standardDeviation(meanX, meanY, x)
        // A NaN mean or deviation is reported as 0.0, so callers always get finite-or-zero values
        // here.
        val safeX = if (x.isNaN()) 0.0 else x
        val safeY = if (y.isNaN()) 0.0 else y
        return Position(safeX, safeY)
    }
}
