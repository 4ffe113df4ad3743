package com.sellaren.ips.internal.obfuscated

/**
 * The platforms and areas that a setting belongs to; a setting applies on a device only when its
 * platform is among them.
 */
enum class Platform {
    ANDROID,
    IOS,
    HEADING,
    RADIO,
    FREQUENT,
    EXPERIMENTAL,
    NAVFILTER_OUTPUT,
    DETECT_OUTSIDE_MAP,
    STATE_MACHINE,
    DEBUGGING,
    OUTLIER_REJECTION,
    POS_VARIABILITY_STATE,
    MULTI_MAP_SWITCHING
}
