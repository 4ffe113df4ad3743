/*
 * Robolectric tests for extension functions: colour variation scales built by theme and surface,
 * the short number formatter, and ptrSetClickableText. They pin exact colour values at the ends
 * and middle of each scale, the formatter's output across its ranges in the US locale, and that
 * the clickable span covers just the given word and calls back when clicked.
 */
package com.brabevel.core.util.extensions

import android.graphics.Color
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.Spanned
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    @Test
    fun themeVariationsRunFromLightToDarkAroundTheColour() {
        val gray = Color.rgb(128, 128, 128)
        // Mid-gray 128 runs from 247 at v0 to 38 at v1000, with the colour itself at v500.
        assertEquals(Color.rgb(247, 247, 247), gray.theme.v0)
        assertEquals(gray, gray.theme.v500)
        assertEquals(Color.rgb(38, 38, 38), gray.theme.v1000)
        assertEquals(Color.RED, Color.RED.theme.v500)
    }

    @Test
    fun surfaceVariationsEndAtTheColourFromWhiteOrBlack() {
        // A dark colour's surface scale starts at white, and a light colour's starts at black;
        // both end at the colour itself at v1000.
        val dark = Color.rgb(51, 51, 51)
        assertEquals(Color.WHITE, dark.surface.v0)
        assertEquals(dark, dark.surface.v1000)
        val light = Color.rgb(204, 204, 204)
        assertEquals(Color.BLACK, light.surface.v0)
        // 102 is halfway between black's 0 and the colour's 204.
        assertEquals(Color.rgb(102, 102, 102), light.surface.v500)
        assertEquals(light, light.surface.v1000)
    }

    @Test
    fun reviewNumbersAcrossTheirRanges() {
        // The default locale is set because the expected infinity symbol comes from the
        // default-locale DecimalFormatSymbols.
        Locale.setDefault(Locale.US)
        val format = NumberFormat.getInstance(Locale.US)
        // Zero is shown as the infinity symbol, not as 0.
        assertEquals(DecimalFormatSymbols.getInstance().infinity, format.formatReviewNumber(0))
        assertEquals("4,231", format.formatReviewNumber(4_231))
        // 12,345 becomes 12.3k with one decimal, and 2,500,000 becomes 2.5m.
        assertEquals("12.3k", format.formatReviewNumber(12_345))
        assertEquals("2.5m", format.formatReviewNumber(2_500_000))
    }

    @Test
    fun clickableTextCallsBack() {
        val textView = TextView(RuntimeEnvironment.getApplication())
        var clicks = 0
        textView.ptrSetClickableText(SpannedString("Read the terms first"), "terms", Color.BLUE) { clicks++ }

        val text = textView.text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals("terms", text.substring(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])))
        // LinkMovementMethod is what lets a TextView pass taps to a ClickableSpan.
        assertTrue(textView.movementMethod is LinkMovementMethod)
        // The span is clicked directly, without a touch event.
        spans[0].onClick(textView)
        assertEquals(1, clicks)
    }
}
