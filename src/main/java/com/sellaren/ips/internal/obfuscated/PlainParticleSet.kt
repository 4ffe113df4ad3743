/*
 * Keeps a plain particle set and forwards each motion, step and pressure update to injected
 * helpers, one particle at a time, with no heading bias and no map lookups. Simulator calls cast
 * each particle to MovableParticle, while the step and pressure updaters take it as it is.
 * getCentroid always returns (0.0, 0.0).
 */
package com.sellaren.ips.internal.obfuscated

class PlainParticleSet : ParticleSetBase<Particle> {
    private val particleSimulator: ParticleSimulator
    private val stepUpdater: StepUpdater
    private val pressureUpdater: PressureUpdater

    constructor(
        particles: List<Particle>,
        para: FilterSettings,
        particleSimulator: ParticleSimulator,
        stepUpdater: StepUpdater,
        pressureUpdater: PressureUpdater
    ) : super(particles.toMutableList(), para) {
        this.particleSimulator = particleSimulator
        this.stepUpdater = stepUpdater
        this.pressureUpdater = pressureUpdater
    }

    override fun cloneParticle(oldParticle: Particle): Particle {
        return oldParticle.copy()
    }

    override fun moveParticles(speed: Double, avgHeading: Double) {
        for (i in particles) {
            particleSimulator.moveParticle(i as MovableParticle, speed, avgHeading)
        }
    }

    override fun stepAwayFromPois(stepDiff: Double, directionFactor: Double, step: Step, isCurrentlyStationary: Boolean) {
        for (i in particles) {
            particleSimulator.moveParticleWithStep(i as MovableParticle, stepDiff, directionFactor, step, isCurrentlyStationary)
        }
    }

    override fun moveParticlesByTimeDiff(timeDiff: TimeDiff) {
        // A zero or negative duration leaves every particle unmoved; this includes the 0 computed
        // when there is no earlier scan.
        if (timeDiff.duration <= 0L) {
            return
        }
        for (i in particles) {
            particleSimulator.moveParticleByTimeDiff(i as MovableParticle, timeDiff)
        }
    }

    override fun setParticles(particleSet: ParticleSet?) {
        if (particleSet != null)
            // A null set is ignored; otherwise its list is cast to this set's particle type and
            // passed to the list overload.
            setParticles(particleSet.particles as MutableList<Particle>)
    }

    override fun updatePressure(pressureState: PressureState) {
        for (particle in particles) {
            this.pressureUpdater.update(particle, pressureState)
        }
    }

    override fun updateStep(step: Step) {
        for (particle in particles) {
            // Every particle gets the same step as given, unlike the heading-bias set, which
            // rotates the step for each particle.
            this.stepUpdater.update(particle, step)
        }
    }

    override fun updateStepWithDiff(step: Step, stepDiff: Double, isCurrentlyStationary: Boolean) {
        for (particle in particles) {
            particleSimulator.updateParticleStep(particle as MovableParticle, step, stepDiff, isCurrentlyStationary)
        }
    }

    override fun getCentroid(): Position {
        return Position(0.0, 0.0)
    }
}
