package com.sellaren.ips.internal.obfuscated;

/**
 * The events that the SDK reports to its GrayLogger.
 */
public enum GrayLogEvent
{
    MAP_DATA_LOADER__FAILED_TO_READ_MAP_FILE
}
