package com.brabevel.core.management.models

import com.brabevel.core.map.models.PTRBaseError

/**
 * The errors a data manager reports are SDK errors.
 */
typealias ErrorMessage = PTRBaseError
