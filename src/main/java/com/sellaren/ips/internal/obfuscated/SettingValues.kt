package com.sellaren.ips.internal.obfuscated

/** The radio likelihood model of the nav filter. */
enum class DeviceConfig {
    GAUSS
}

/** How radios that a scan did not hear are used. */
enum class NonDetectedUsage {
    NONE,
    REINIT,
    ALWAYS,
    UNDEFINED
}

/** How radio scans are buffered. */
enum class BeaconInfo {
    TimeWindow
}

/** The nav filter variant. */
enum class NavFilterModuleType {
    ORIGINAL
}

/**
 * How radio measurements are rejected as outliers: by fixed thresholds only, or also by leaving
 * the weak radios out of global reinitialisation.
 */
enum class OutlierRejectionMethod {
    BASIC_REJECTION,
    PERCENTILE_REJECTION
}

/** How positions are smoothed. */
enum class PosSmootherMethod {
    LAMBDA_FILTER
}
