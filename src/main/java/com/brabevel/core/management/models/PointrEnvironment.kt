package com.brabevel.core.management.models

/**
 * The environment of the maps content server the SDK talks to; sent with every request.
 */
enum class PointrEnvironment {
    PRODUCTION,
    STAGING,
    DEVELOPMENT
}
