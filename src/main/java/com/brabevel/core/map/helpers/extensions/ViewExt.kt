package com.brabevel.core.map.helpers.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Sets the margins in pixels, when the view's layout parameters have margins.
 */
fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        layoutParams = it
    }
}

fun Context.ptrString(@StringRes resId: Int): String? = getString(resId)
