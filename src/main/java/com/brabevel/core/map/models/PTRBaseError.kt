package com.brabevel.core.map.models

import com.brabevel.core.map.models.error.ErrorCause

/**
 * An error the SDK reports to its callers.
 */
class PTRBaseError(val cause: ErrorCause)
