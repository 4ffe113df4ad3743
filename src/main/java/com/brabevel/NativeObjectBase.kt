package com.brabevel

import com.brabevel.core.obstacle.ObstacleManager
import com.brabevel.core.util.CppSharedPtr
import java.util.concurrent.ConcurrentHashMap

/**
 * Wraps a native object that tells listeners about its changes. The native side keeps a handle
 * per listener; a listener added twice is kept once.
 */
abstract class NativeObjectBase(protected val nativeRef: CppSharedPtr) {

    private val listenerHandles = ConcurrentHashMap<ObstacleManager.Listener, CppSharedPtr>()

    fun addListener(listener: ObstacleManager.Listener) {
        listenerHandles.computeIfAbsent(listener) { addListener0(nativeRef, it) }
    }

    fun removeListener(listener: ObstacleManager.Listener) {
        listenerHandles.remove(listener)?.let { removeListener0(nativeRef, it) }
    }

    protected abstract fun addListener0(nativeRef: CppSharedPtr, listener: ObstacleManager.Listener): CppSharedPtr

    protected abstract fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)
}
