package com.sellaren.ips.internal.obfuscated;

/**
 * The device state that location records carry.
 */
public interface DeviceSensorManager
{
    ApplicationState getApplicationState();
}
