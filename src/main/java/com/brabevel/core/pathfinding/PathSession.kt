package com.brabevel.core.pathfinding

/**
 * The time a [path] is shown on a map, from when it is set until [abort] ends it.
 */
class PathSession internal constructor(val path: Path, private val onEnd: (PathSession) -> Unit) {
    @Volatile
    var isActive = true
        private set

    fun abort() {
        synchronized(this) {
            if (!isActive) return
            isActive = false
        }
        onEnd(this)
    }
}
