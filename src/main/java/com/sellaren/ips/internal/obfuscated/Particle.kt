package com.sellaren.ips.internal.obfuscated

/**
 * A point on a floor of a map, in metres, at the network node [nodeId] or nearest to it.
 */
data class Position(val x: Double, val y: Double, val floor: Int = 0, val nodeId: Int = -1)

/** Time passed, in nanoseconds. */
class TimeDiff(val duration: Long)

/** A step of [distance] metres towards [heading] (radians, clockwise from the y axis). */
class Step(val distance: Double, val heading: Double)

/** The floors climbed (negative: descended) since the last pressure state. */
class PressureState(val floorChange: Int)

/** A particle that the simulators can move. */
interface MovableParticle {
    var position: Position
}

/** A weighted position hypothesis of the filter. */
open class Particle(override var position: Position, var weight: Double) : MovableParticle {
    open fun copy(): Particle = Particle(position, weight)
}

/** A particle that also estimates the bias of the heading it is moved by (radians). */
class ParticleWithHeadingBias(position: Position, weight: Double, var headingBias: Double) : Particle(position, weight) {
    constructor(other: ParticleWithHeadingBias) : this(other.position, other.weight, other.headingBias)

    override fun copy(): Particle = ParticleWithHeadingBias(this)
}

/** A particle that also estimates a radio level bias (dB) with its variance. */
class ParticleWithBias(position: Position, weight: Double, val bias: Double, val biasVariance: Double) :
    Particle(position, weight) {
    override fun copy(): Particle = ParticleWithBias(position, weight, bias, biasVariance)
}

/** A particle whose radio level bias is a line over the level, with the line of its uncertainty. */
class ParticleWithBiasLineModel(position: Position, weight: Double, val biasModel: LineModel, val biasUncertaintyModel: LineModel) :
    Particle(position, weight) {
    override fun copy(): Particle = ParticleWithBiasLineModel(position, weight, biasModel, biasUncertaintyModel)
}

/** y = slope * x + intercept. */
data class LineModel(val slope: Double, val intercept: Double) {
    companion object {
        /** The line of the weighted mean slope and intercept. */
        fun weightedMean(models: Array<LineModel>, weights: DoubleArray) = LineModel(
            WeightedStatistics.mean(DoubleArray(models.size) { models[it].slope }, weights),
            WeightedStatistics.mean(DoubleArray(models.size) { models[it].intercept }, weights)
        )
    }
}
