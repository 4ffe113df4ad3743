package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationAvailability;

/**
 * The SDK's zone detection manager: while started it keeps the latest zone detection data and
 * location availability, and logs the map that the data is on when it changes; stopping forgets
 * them.
 */
public final class ZoneDetectionManagerImpl implements ZoneDetectionManager
{
    private boolean started;
    private ZoneDetectionData latestData;
    private LocationAvailability latestAvailability;

    @Override
    public synchronized void start()
    {
        started = true;
    }

    @Override
    public synchronized void stop()
    {
        started = false;
        latestData = null;
        latestAvailability = null;
    }

    @Override
    public synchronized void onLocationAvailability(LocationAvailability locationAvailability)
    {
        if (started) latestAvailability = locationAvailability;
    }

    @Override
    public synchronized void onZoneDetectionData(ZoneDetectionData zoneDetectionData)
    {
        if (!started) return;
        if (latestData == null || !latestData.getMapId().equals(zoneDetectionData.getMapId()))
        {
            SdkLogger logger = SdkLogger.INSTANCE;
            int level = logger.getLevels().info();
            if (level >= logger.getMinLevel() && logger.getMinLevel() != 0)
            {
                logger.getPrinter().print(level, logger.getTag(), "Zone detection on map " + zoneDetectionData.getMapId());
            }
        }
        latestData = zoneDetectionData;
    }
}
