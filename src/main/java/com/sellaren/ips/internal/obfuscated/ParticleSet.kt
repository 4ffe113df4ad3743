package com.sellaren.ips.internal.obfuscated

/** The particles of the filter. */
interface ParticleSet {
    val particles: List<Particle>
    val particleCount: Int
    val positions: List<Position>

    fun getParticle(index: Int): Particle
    fun moveParticlesByTimeDiff(timeDiff: TimeDiff)

    /** Multiplies each particle's weight by its likelihood. */
    fun updateWeights(likelihoods: DoubleArray)

    /** Scales the weights to sum to 1 (equal weights when they sum to 0). */
    fun normalizeWeights()

    /** Takes over the particles of [particleSet]; null keeps the current ones. */
    fun setParticles(particleSet: ParticleSet?)
}

/**
 * The particle handling that all particle sets share; taking over particles clones each, so that
 * particles drawn twice by a resampling are separate objects.
 */
abstract class ParticleSetBase<T : Particle>(particles: MutableList<T>, protected val settings: FilterSettings) : ParticleSet {
    private var list: MutableList<T> = particles

    override val particles: List<T> get() = list
    override val particleCount: Int get() = list.size
    override val positions: List<Position> get() = list.map { it.position }

    override fun getParticle(index: Int): Particle = list[index]

    override fun updateWeights(likelihoods: DoubleArray) {
        list.forEachIndexed { i, particle -> particle.weight *= likelihoods[i] }
    }

    override fun normalizeWeights() {
        val sum = list.sumOf { it.weight }
        list.forEach { it.weight = if (sum > 0) it.weight / sum else 1.0 / list.size }
    }

    fun setParticles(particles: MutableList<T>) {
        list = particles.mapTo(ArrayList(particles.size)) { cloneParticle(it) }
    }

    abstract fun cloneParticle(oldParticle: T): T
    abstract fun moveParticles(speed: Double, avgHeading: Double)
    abstract fun stepAwayFromPois(stepDiff: Double, directionFactor: Double, step: Step, isCurrentlyStationary: Boolean)
    abstract fun updatePressure(pressureState: PressureState)
    abstract fun updateStep(step: Step)
    abstract fun updateStepWithDiff(step: Step, stepDiff: Double, isCurrentlyStationary: Boolean)
    abstract fun getCentroid(): Position
}

/**
 * Makes the particle sets of the filter: [HeadingBiasParticleSet]s when a heading-bias simulator
 * is given, [PlainParticleSet]s otherwise.
 */
class ParticleSetBuilder(
    private val settings: FilterSettings,
    private val networkMap: NetworkMap,
    private val particleSimulator: ParticleSimulator,
    private val pressureUpdater: PressureUpdater,
    private val headingBiasSimulator: HeadingBiasSimulator?,
    private val random: java.util.Random
) {
    /** The settings' number of particles, with equal weights, spread over [networkNodes] in turn. */
    fun build(networkNodes: List<NetworkNode>, headingBiasInitializer: HeadingBiasPrior): ParticleSet {
        val count = if (networkNodes.isEmpty()) 0 else settings.particleCount
        val nodes = networkNodes.shuffled(random)
        return setOf(List(count) { newParticle(nodes[it % nodes.size].position, 1.0 / count, headingBiasInitializer) })
    }

    /**
     * [particleCount] particles drawn from [particles] in proportion to their likelihoods
     * (systematic resampling), with equal weights; null when no particle has any likelihood.
     */
    fun buildResampled(particles: List<Particle>, particleLikelihoods: DoubleArray, particleCount: Int, headingBiasInitializer: HeadingBiasPrior): ParticleSet? {
        val total = particleLikelihoods.sum()
        if (particles.isEmpty() || !(total > 0)) return null
        val count = if (particleCount > 0) particleCount else settings.particleCount
        val drawn = ArrayList<Particle>(count)
        val stride = total / count
        var next = random.nextDouble() * stride
        var cumulative = 0.0
        for (i in particles.indices) {
            cumulative += particleLikelihoods[i]
            while (next < cumulative && drawn.size < count) {
                drawn += redraw(particles[i], 1.0 / count, headingBiasInitializer)
                next += stride
            }
        }
        while (drawn.size < count) drawn += redraw(particles.last(), 1.0 / count, headingBiasInitializer)
        return setOf(drawn)
    }

    /** A drawn heading-bias particle keeps its bias with the radio process noise of the settings. */
    private fun redraw(particle: Particle, weight: Double, prior: HeadingBiasPrior): Particle {
        if (particle !is ParticleWithHeadingBias) return newParticle(particle.position, weight, prior)
        val bias = if (random.nextDouble() < settings.headingBiasRadioProcessNoiseUniformRatio) prior.sample(random)
        else particle.headingBias + random.nextGaussian() * settings.headingBiasRadioProcessNoiseStdDev
        return ParticleWithHeadingBias(particle.position, weight, bias)
    }

    private fun newParticle(position: Position, weight: Double, prior: HeadingBiasPrior): Particle =
        if (headingBiasSimulator != null) ParticleWithHeadingBias(position, weight, prior.sample(random))
        else Particle(position, weight)

    private fun setOf(particles: List<Particle>): ParticleSet {
        val stepUpdater = StepUpdater(particleSimulator)
        return if (headingBiasSimulator != null) HeadingBiasParticleSet(
            particles.map { it as ParticleWithHeadingBias }.toMutableList(), settings, particleSimulator, stepUpdater,
            pressureUpdater, headingBiasSimulator, networkMap
        ) else PlainParticleSet(particles, settings, particleSimulator, stepUpdater, pressureUpdater)
    }
}
