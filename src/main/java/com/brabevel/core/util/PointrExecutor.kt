package com.brabevel.core.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work on the main (UI) thread or, in order, on one background thread named [name].
 */
class PointrExecutor(private val name: String) {
    private val uiHandler = Handler(Looper.getMainLooper())
    private var background = newBackground()

    private fun newBackground(): ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, name).apply { isDaemon = true }
    }

    /**
     * Runs [block] at once when called on the UI thread, otherwise posts it there.
     */
    fun runOnUiThread(block: () -> Unit) {
        if (isUiThread()) block() else uiHandler.post(block)
    }

    fun runOnBackground(block: () -> Unit) {
        synchronized(this) { background.execute(block) }
    }

    /**
     * Drops the work posted to the UI thread and not run yet, and stops the background work.
     */
    fun cancelJobs() {
        uiHandler.removeCallbacksAndMessages(null)
        synchronized(this) {
            background.shutdownNow()
            background = newBackground()
        }
    }

    companion object {
        @JvmStatic
        fun isUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
    }
}
