package com.brabevel.core.util.extensions

/**
 * A colour and the 11 variations generated from it: [THEME] for a theme (accent) colour,
 * [SURFACE] for a surface (background) colour.
 */
sealed class ColorVariantType(val color: Int) {
    class THEME(color: Int) : ColorVariantType(color) {
        val variations = ColorVariations(color.toThemeColorVariations())
    }

    class SURFACE(color: Int) : ColorVariantType(color) {
        val variations = ColorVariations(color.toSurfaceColorVariations())
    }
}

/**
 * The 11 generated variations, [v0] being the first and [v1000] the last one generated.
 */
open class ColorVariations(colors: List<Int>) {
    val v0 = colors[0]
    val v100 = colors[1]
    val v200 = colors[2]
    val v300 = colors[3]
    val v400 = colors[4]
    val v500 = colors[5]
    val v600 = colors[6]
    val v700 = colors[7]
    val v800 = colors[8]
    val v900 = colors[9]
    val v1000 = colors[10]
}
