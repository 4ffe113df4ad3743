package com.brabevel.core.map.models

/**
 * An error of the map widget's user interface, as the user is told of it.
 */
enum class PTRUIError(val code: Int, val message: String) {
    MapNotLoaded(1, "The map could not be loaded");

    /** The code shown to the user. */
    val errorCode: String
        get() = "UI-$code"
}

/**
 * An error that a map reports to its listeners.
 */
class PTRError(val ptrUIError: PTRUIError?)
