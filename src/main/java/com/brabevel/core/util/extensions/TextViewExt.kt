/*
 * Two TextView helpers: one fades the text color from its current value to a target, and the other
 * makes the first occurrence of a substring tappable, underlined and recolored before setting the
 * text.
 */
package com.brabevel.core.util.extensions

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

/**
 * ArgbEvaluator blends each channel, and the fade starts from whatever color the text has right
 * now; duration is in milliseconds.
 */
fun TextView.animateColorChange(endColor: Int, duration: Long = 500) {
    val startColor = currentTextColor

    val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
    colorAnimator.duration = duration

    colorAnimator.addUpdateListener { animator ->
        setTextColor(animator.animatedValue as Int)
    }

    colorAnimator.start()
}

internal fun TextView.ptrSetClickableText(
    text: Spanned,
    clickableText: String,
    clickableColor: Int,
    clickListener: () -> Unit
) {
    val spannableString = SpannableString(text)

    // Only the first match gets spans; if clickableText is absent, indexOf returns -1 and the text
    // is set plain.
    val startIndex = text.indexOf(clickableText)
    if (startIndex > -1) {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                clickListener.invoke()
            }

            // The default underline is turned off here, so the separate UnderlineSpan below is
            // what draws it.
            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.isUnderlineText = false // Remove underline
            }
        }

        val endIndex = startIndex + clickableText.length
        spannableString.setSpan(
            clickableSpan,
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            UnderlineSpan(),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(clickableColor),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // ClickableSpan only receives taps with LinkMovementMethod, and the transparent highlight
        // hides the tint shown on press.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.highlightColor = android.graphics.Color.TRANSPARENT
    }

    this.setText(spannableString)
}
