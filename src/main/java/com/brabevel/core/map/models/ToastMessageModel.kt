package com.brabevel.core.map.models

import android.graphics.drawable.Drawable

/**
 * A short message the map widget shows for [durationMs], one after the other. Messages of a
 * [type] already waiting are not queued again; [functionToRunOnDismissSuccess] runs when the
 * message goes.
 */
class ToastMessageModel(
    val type: String,
    val writtenMessage: String,
    val textColor: Int,
    val backgroundDrawable: Drawable?,
    val durationMs: Long,
    val cornerRadius: Int,
    val functionToRunOnDismissSuccess: () -> Unit
)
