package com.brabevel.core.map.models.error

/**
 * The area an error comes from; the first part of an error code "category.cause[.intent]".
 */
enum class ErrorCategory(val categoryCode: Int) {
    InternalError(1),
    MaplibreFailure(2),
    ContentServerFailure(3)
}
