package com.brabevel.core.management.models

import com.brabevel.core.nativecore.wrappers.Plog

/**
 * What the SDK is set up with: the client, its licence key and the maps content server at
 * [baseUrl].
 */
class PTRParams(val clientId: String, val licenceKey: String, val baseUrl: String) {

    var environment: PointrEnvironment = PointrEnvironment.PRODUCTION
        private set

    /**
     * Null leaves the logger at its default level.
     */
    var logLevel: Plog.LogLevel? = null
        private set

    fun setEnvironment(environment: PointrEnvironment) {
        this.environment = environment
    }

    fun setLogLevel(logLevel: Plog.LogLevel) {
        this.logLevel = logLevel
    }
}
