package com.brabevel

import com.brabevel.core.util.PointrExecutor

/**
 * Runs work on the main thread once a map and its style are ready: at once when they are, else in
 * order when they become ready.
 */
class FragmentReadyTaskHandler {
    private val executor = PointrExecutor(FragmentReadyTaskHandler::class.java.name)
    private val pending = mutableListOf<() -> Unit>()
    private var ready = false

    fun handle(task: () -> Unit) {
        synchronized(this) {
            if (!ready) {
                pending.add(task)
                return
            }
        }
        executor.runOnUiThread(task)
    }

    internal fun setReady(isReady: Boolean) {
        val tasks = synchronized(this) {
            ready = isReady
            if (!isReady) return
            pending.toList().also { pending.clear() }
        }
        tasks.forEach { executor.runOnUiThread(it) }
    }
}
