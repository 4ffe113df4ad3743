package com.brabevel.core.map.models

import com.brabevel.core.map.models.error.ErrorCause

/**
 * An error the SDK reports to its callers.
 */
class PTRBaseError(val cause: ErrorCause) {

    /**
     * The cause's message with its placeholders filled by [args] in order.
     */
    fun createErrorMessage(args: Array<out Any?>): String? = cause.getMessageWithPlaceholder(args)
}
