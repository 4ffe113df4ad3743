package com.sellaren.ips

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Lets the main looper run for [ms] of real time, or until [done]. */
fun runMainLooper(ms: Long, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + ms
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
