package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationAvailability;

/**
 * Gets the positioning that zone detection works on, while started.
 */
public interface ZoneDetectionManager
{
    void start();

    void stop();

    void onLocationAvailability(LocationAvailability locationAvailability);

    void onZoneDetectionData(ZoneDetectionData zoneDetectionData);
}
