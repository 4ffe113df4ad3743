package com.brabevel.core.map.models.error

/**
 * What the user was doing when an error happened; the optional third part of an error code.
 */
class ErrorIntent(val intentCode: Int)
