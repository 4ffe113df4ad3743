package com.brabevel.core.positioning.model

import com.brabevel.core.util.CppSharedPtr

/**
 * Anything that has a place: its [cppSharedPtr] is a location of the native core.
 */
open class LocationAware(val cppSharedPtr: CppSharedPtr)
