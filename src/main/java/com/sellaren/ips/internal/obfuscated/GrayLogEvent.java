package com.sellaren.ips.internal.obfuscated;

/**
 * The events that the SDK reports to its GrayLogger.
 */
public enum GrayLogEvent
{
    MAP_DATA_LOADER__FAILED_TO_READ_MAP_FILE,
    NAV_FILTER_POSITIONING_ENGINE__FAILED_TO_INITIALIZE_BUILDING_MAP,
    NAV_FILTER__FAILED_TO_PROCESS_RADIO_SCAN
}
