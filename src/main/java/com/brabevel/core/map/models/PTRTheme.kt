package com.brabevel.core.map.models

import com.brabevel.core.util.extensions.ColorVariations
import com.brabevel.core.util.extensions.toSurfaceColorVariations
import com.brabevel.core.util.extensions.toThemeColorVariations

/**
 * A colour of the map widget's theme, with its variations.
 */
class PTRColor(val baseColor: Int, variations: List<Int>) : ColorVariations(variations)

/**
 * The colours of the map widget.
 */
class PTRTheme(val foregroundColor: PTRColor = defaultForegroundColor) {

    companion object {
        /** The accent colour: the blue dot, the user's heading, selected controls. */
        val defaultThemeColor: PTRColor by lazy { themeColor(0xFF1E66D0.toInt()) }

        /** The colour of surfaces behind content. */
        val defaultBackgroundColor: PTRColor by lazy { surfaceColor(0xFFFFFFFF.toInt()) }

        /** The colour of text and icons on the background. */
        val defaultForegroundColor: PTRColor by lazy { surfaceColor(0xFF1C2127.toInt()) }

        private fun themeColor(color: Int) = PTRColor(color, color.toThemeColorVariations())

        private fun surfaceColor(color: Int) = PTRColor(color, color.toSurfaceColorVariations())
    }
}
