package com.brabevel.core.util

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps listeners of type [T] and tells each of them about an event. Listeners may be added and
 * removed from any thread, also while an event is being advertised.
 */
class PTRAdvertiserImpl<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun addListener(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun advertise(block: (T) -> Unit) {
        listeners.forEach(block)
    }
}
