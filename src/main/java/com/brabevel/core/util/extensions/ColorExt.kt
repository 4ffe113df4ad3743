package com.brabevel.core.util.extensions

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/**
 * Generates a list of 11 HSL color variations by adjusting the lightness.
 *
 * This function takes an HSL color triple (hue, saturation, lightness) and produces
 * a list of 11 variations by iterating through different lightness levels while keeping
 * hue and saturation constant. The lightness values are calculated based on whether
 * the lightness is above or below 50%. The steps are distributed linearly between
 * the original lightness and 0% or 100%.
 *
 * @receiver Triple<Float, Float, Float> representing the base color in HSL format
 *           (H: 0-360, S: 0.0-1.0, L: 0.0-1.0, but internally L is scaled to 0-100 for calculation).
 * @return List<Triple<Float, Float, Float>> A list of 11 HSL color variations.
 */
fun Triple<Float, Float, Float>.generateSurfaceColorVariations(): List<Triple<Float, Float, Float>> {
    // Extract hue, saturation, and lightness from the input triple.
    // Note: Lightness from the input (0.0 to 1.0) is multiplied by 100 to work with a 0-100 scale.
    val (hue, saturation, lightness) = this

    // Scale lightness to a 0-100 range for easier calculations.
    val lightnessRangeMax = 100f
    // A lightness of exactly 0.5 takes the darker branch.
    val midLightnessThreshold = lightnessRangeMax / 2
    val lightnessOnScale0to100 = lightness * lightnessRangeMax

    // List to store the generated color variations.
    val variations = mutableListOf<Triple<Float, Float, Float>>()

    // Determine the direction of lightness iteration.
    // If the lightness is >= 50f, the variations lie between 0f and the original lightness,
    // divided into 10 intervals
    if (lightnessOnScale0to100 >= midLightnessThreshold) {
        // Eleven evenly spaced values from black up to the original, darkest first. Example: L =
        // 0.8 gives 80 with step 8, so 0, 8, 16 … 80, and the original is always the last entry.
        val lightnessStep = lightnessOnScale0to100 / 10
        for (i in 0..10) {
            // Start at 0f (pure black in HSL) and step up to the original lightness.
            val currentLightness = lightnessOnScale0to100 - (10 - i) * lightnessStep
            // Add the new HSL variation to the list.
            // Note: Current lightness is converted back to a 0-1 range by dividing by 100f.
            variations.add(Triple(hue, saturation, currentLightness / lightnessRangeMax))
        }
    } else {
        // If the lightness is < 50f, the variations lie between 100f (pure white in HSL)
        // and the original lightness.
        val lightnessIncrement = (lightnessRangeMax - lightnessOnScale0to100) / 10

        // Eleven evenly spaced values from white down to the original, lightest first. Example: L
        // = 0.3 gives 30 with increment 7, so 100, 93, 86 … 30, and again the original is the last
        // entry.
        for (i in 0..10) {
            // Start at 100f (pure white in HSL) and step down to the original lightness.
            val currentLightness = lightnessOnScale0to100 + (10 - i) * lightnessIncrement
            // Add the new HSL variation to the list.
            // Note: Current lightness is converted back to a 0-1 range by dividing by 100f.
            variations.add(Triple(hue, saturation, currentLightness / lightnessRangeMax))
        }
    }
    return variations
}

/**
 * Returns 11 entries: five lighter ones (lightest first), the receiver unchanged at index 5, then
 * five darker ones (darkest last). Example: l = 0.5 gives 0.97, 0.876, 0.782, 0.688, 0.594, 0.5,
 * 0.43, 0.36, 0.29, 0.22, 0.15.
 */
fun Triple<Float, Float, Float>.generateThemeColorVariations(): List<Triple<Float, Float, Float>> {
    val (h, s, l) = this
    val minLightness = 0.15f
    val maxLightness = 0.97f

    // Approximate step sizes for darker and lighter variations
    val darkStep = (l - minLightness) / 5
    val lightStep = (maxLightness - l) / 5

    val variations = mutableListOf<Triple<Float, Float, Float>>()
    var currentL: Float

    // Generate lighter variations (we go up to 5 steps lighter, but we cap at maxLightness)
    for (i in 0..4) {
        // For i = 0 this is l + 5 × lightStep, which lands on maxLightness when l lies between the
        // two bounds.
        currentL = l + (5 - i) * lightStep
        // clamp values inside [0, minLightness] and [maxLightness, 1]
        if (currentL in 0f..minLightness) currentL = minLightness
        else if (currentL in maxLightness..1f) currentL = maxLightness
        variations.add(Triple(h, s, currentL))
    }

    // Add the original color
    variations.add(this)

    // Generate darker variations (we go down to 5 steps darker, but cap at minLightness)
    for (i in 1..5) {
        // For i = 5 this is l − 5 × darkStep, which lands on minLightness when l lies between the
        // two bounds.
        currentL = l - i * darkStep
        // clamp values inside [0, minLightness] and [maxLightness, 1]
        if (currentL in 0f..minLightness) currentL = minLightness
        else if (currentL in maxLightness..1f) currentL = maxLightness
        variations.add(Triple(h, s, currentL))
    }

    return variations
}

val Int.surface: ColorVariantType get() = ColorVariantType.SURFACE(this)
val Int.theme: ColorVariantType get() = ColorVariantType.THEME(this)

val ColorVariantType.v0: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v0
        is ColorVariantType.SURFACE -> variations.v0
    }
val ColorVariantType.v100: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v100
        is ColorVariantType.SURFACE -> variations.v100
    }
val ColorVariantType.v200: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v200
        is ColorVariantType.SURFACE -> variations.v200
    }
val ColorVariantType.v300: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v300
        is ColorVariantType.SURFACE -> variations.v300
    }
val ColorVariantType.v400: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v400
        is ColorVariantType.SURFACE -> variations.v400
    }
val ColorVariantType.v500: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v500
        is ColorVariantType.SURFACE -> variations.v500
    }
val ColorVariantType.v600: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v600
        is ColorVariantType.SURFACE -> variations.v600
    }
val ColorVariantType.v700: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v700
        is ColorVariantType.SURFACE -> variations.v700
    }
val ColorVariantType.v800: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v800
        is ColorVariantType.SURFACE -> variations.v800
    }
val ColorVariantType.v900: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v900
        is ColorVariantType.SURFACE -> variations.v900
    }
val ColorVariantType.v1000: Int
    get() = when (this) {
        is ColorVariantType.THEME -> variations.v1000
        is ColorVariantType.SURFACE -> variations.v1000
    }

/**
 * Alpha is dropped, so 0x80FF8000 becomes "#FF8000".
 */
internal fun Int.toHexColor(): String {
    val r = (this shr 16) and 0xFF
    val g = (this shr 8) and 0xFF
    val b = this and 0xFF
    return String.format("#%02X%02X%02X", r, g, b) // Only show RGB, no alpha
}

/**
 * Masking to 24 bits and parsing a "#RRGGBB" string always yields a fully opaque color.
 */
internal fun Triple<Float, Float, Float>.hslTripleToColorInt(): Int {
    val hslFloatArray = floatArrayOf(first, second, third)
    val colorToRgb = ColorUtils.HSLToColor(hslFloatArray) // Get RGB integer

    // Convert RGB int to "#RRGGBB" hex string using Kotlin's string formatting (always RGB)
    val hexColorString = String.format("#%06X", 0xFFFFFF and colorToRgb)

    return Color.parseColor(hexColorString)
}

/**
 * The receiver's alpha is lost on the way through HSL, so every variation is opaque.
 */
internal fun Int.toSurfaceColorVariations(): List<Int> {
    return toColorHSLTriple().generateSurfaceColorVariations().map { it.hslTripleToColorInt() }
}

internal fun Int.toThemeColorVariations(): List<Int> {
    return toColorHSLTriple().generateThemeColorVariations().map { it.hslTripleToColorInt() }
}

/**
 * toInt truncates rather than rounds, so a saturation of 0.999 prints as 99%.
 */
fun Int.colorIntToHslString(): String {
    val hsl = FloatArray(3)
    ColorUtils.RGBToHSL(Color.red(this), Color.green(this), Color.blue(this), hsl)
    val h = hsl[0].toInt()
    val s = (hsl[1] * 100).toInt()
    val l = (hsl[2] * 100).toInt()
    return "hsl($h, $s%, $l%)"
}

/**
 * ColorUtils fills hue as 0–360 and saturation and lightness as 0–1, which the variation
 * generators expect.
 */
internal fun Int.toColorHSLTriple(): Triple<Float, Float, Float> {
    val hslArray = FloatArray(3)
    ColorUtils.colorToHSL(this, hslArray)
    return hslArray.toList().let { Triple(it[0], it[1], it[2]) }
}
