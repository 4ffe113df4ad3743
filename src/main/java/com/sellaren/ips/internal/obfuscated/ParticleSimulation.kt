package com.sellaren.ips.internal.obfuscated

import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Moves particles on the map: by speed, by steps and by elapsed time, with the noise the settings
 * give; a moved particle takes the nearest network node of its floor.
 */
class ParticleSimulator(private val settings: FilterSettings, private val networkMap: NetworkMap, private val random: Random) {
    /** Moves by [speed] metres towards [avgHeading]. */
    fun moveParticle(particle: MovableParticle, speed: Double, avgHeading: Double) =
        move(particle, speed, avgHeading + random.nextGaussian() * settings.headingStdDev)

    /**
     * Moves by [stepDiff] steps of [step] with noise, [directionFactor] -1 meaning backwards; a
     * stationary particle stays.
     */
    fun moveParticleWithStep(particle: MovableParticle, stepDiff: Double, directionFactor: Double, step: Step, isCurrentlyStationary: Boolean) {
        if (isCurrentlyStationary) return
        val length = max(0.0, step.distance + random.nextGaussian() * settings.stepLengthStdDev) * stepDiff
        move(particle, directionFactor * length, step.heading + random.nextGaussian() * settings.headingStdDev)
    }

    /** A random walk of the time passed. */
    fun moveParticleByTimeDiff(particle: MovableParticle, timeDiff: TimeDiff) {
        val sigma = settings.timeUpdateStdDev * timeDiff.duration * 1e-9
        val p = particle.position
        place(particle, p.x + random.nextGaussian() * sigma, p.y + random.nextGaussian() * sigma)
    }

    fun updateParticleStep(particle: MovableParticle, step: Step, stepDiff: Double, isCurrentlyStationary: Boolean) =
        moveParticleWithStep(particle, stepDiff, 1.0, step, isCurrentlyStationary)

    internal fun move(particle: MovableParticle, distance: Double, heading: Double) {
        val p = particle.position
        place(particle, p.x + distance * sin(heading), p.y + distance * cos(heading))
    }

    private fun place(particle: MovableParticle, x: Double, y: Double) {
        val floor = particle.position.floor
        particle.position = Position(x, y, floor, networkMap.nearestNode(x, y, floor)?.id ?: particle.position.nodeId)
    }
}

/** Moves a particle by one step with the step noise of the settings. */
class StepUpdater(private val particleSimulator: ParticleSimulator) {
    fun update(particle: Particle, step: Step) =
        particleSimulator.moveParticleWithStep(particle, 1.0, 1.0, step, false)
}

/** Moves a particle by the floors that the pressure says were climbed, when the settings use it. */
class PressureUpdater(private val settings: FilterSettings, private val networkMap: NetworkMap) {
    fun update(particle: Particle, pressureState: PressureState) {
        if (!settings.usePressure || pressureState.floorChange == 0) return
        val p = particle.position
        networkMap.nearestNode(p.x, p.y, p.floor + pressureState.floorChange)?.let { particle.position = it.position }
    }
}

/**
 * Lets heading biases drift with time: Gaussian noise growing with the square root of the time,
 * and now and then (the uniform ratio) a new bias from the whole circle.
 */
class HeadingBiasSimulator(private val settings: FilterSettings, private val random: Random) {
    fun simulate(particle: ParticleWithHeadingBias, networkNode: NetworkNode, timeDiff: TimeDiff) =
        simulate(particle, networkNode, timeDiff.duration * 1e-9)

    /** [timeDiff] in seconds; the bias drifts the same on every node. */
    fun simulate(particle: ParticleWithHeadingBias, networkNode: NetworkNode, timeDiff: Double) {
        particle.headingBias = if (random.nextDouble() < settings.headingBiasProcessNoiseUniformRatio * timeDiff) {
            DefaultHeadingBiasPrior().sample(random)
        } else {
            particle.headingBias + random.nextGaussian() * settings.headingBiasProcessNoiseStdDev * sqrt(max(0.0, timeDiff))
        }
    }
}

/** The heading bias given to new particles. */
fun interface HeadingBiasPrior {
    fun sample(random: Random): Double
}

/** Any heading bias, uniform over the circle. */
class DefaultHeadingBiasPrior : HeadingBiasPrior {
    override fun sample(random: Random) = (random.nextDouble() * 2 - 1) * PI
}

/** Priors of a global reinitialisation. */
interface PositionConverter {
    /** The prior weight of each candidate position of a scan of [scanDurationSeconds]. */
    fun positionPrior(scanDurationSeconds: Double, positions: List<Position>): DoubleArray

    fun headingBiasPrior(scanDurationSeconds: Double): HeadingBiasPrior
}

/**
 * A candidate position weighs 1 on a floor of the floor plan (or without a floor plan) and the
 * smallest prior likelihood of the settings elsewhere; the heading bias of a reinitialisation is
 * Gaussian, as uncertain as the heading noise over the scan's duration.
 */
class PositionConverterImpl(
    private val floorPlanSource: FloorPlanSource?,
    private val coordinateConverter: CoordinateConverter,
    private val settings: FilterSettings
) : PositionConverter {
    override fun positionPrior(scanDurationSeconds: Double, positions: List<Position>) = DoubleArray(positions.size) {
        if (floorPlanSource == null || floorPlanSource.floorId(positions[it].floor) != null) 1.0 else settings.minPriorLikelihood
    }

    override fun headingBiasPrior(scanDurationSeconds: Double): HeadingBiasPrior {
        val sigma = settings.headingStdDev * sqrt(max(1.0, scanDurationSeconds))
        return HeadingBiasPrior { it.nextGaussian() * sigma }
    }
}
