/*
 * Turns a review count into a short label: zero or negative gives the locale's infinity symbol,
 * counts below 10,000 go through the receiver format, and larger counts become one-decimal
 * thousands or millions.
 */
package com.brabevel.core.util.extensions

import java.text.DecimalFormatSymbols
import java.text.NumberFormat

fun NumberFormat.formatReviewNumber(reviewCount: Long): String {
    return when {
        reviewCount <= 0 -> DecimalFormatSymbols.getInstance().infinity // e.g. "∞"
        reviewCount < 10_000 -> format(reviewCount.toDouble()) // "4.231"
        // For example, 12,345 divides to 12.345 and prints as 12.3k.
        reviewCount < 1_000_000 -> {
            val value = reviewCount / 1000.0
            "%.1fk".format(value)
        }

        else -> {
            val value = reviewCount / 1_000_000.0
            when {
                value < Double.MAX_VALUE -> "%.1fm".format(value)
                else -> "%.1fm".format(Double.MAX_VALUE)
            }
        }
    }
}
