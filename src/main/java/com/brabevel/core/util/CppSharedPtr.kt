package com.brabevel.core.util

/**
 * A handle on an object of the native core library: the object's address there. The native side
 * creates these and reads [pointer] back.
 */
class CppSharedPtr(val pointer: Long)
