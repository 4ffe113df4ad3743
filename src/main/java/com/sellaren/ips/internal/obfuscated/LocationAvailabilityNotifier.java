package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationAvailability;
import com.sellaren.ips.LocationSource;

/**
 * Tells a positioning engine's listeners whether locations are available, with the source they
 * come from.
 */
public final class LocationAvailabilityNotifier
{
    private LocationAvailabilityNotifier()
    {
    }

    public static void notifyAvailability(PositionEngineImpl engine, LocationAvailability availability, LocationSource source)
    {
        engine.updateAvailability(availability, source);
    }

    /**
     * Bit 2 of mask takes the default source, the engine's own; marker is always null.
     */
    public static void notifyAvailability(PositionEngineImpl engine, LocationAvailability availability, LocationSource source, int mask, Object marker)
    {
        notifyAvailability(engine, availability, (mask & 2) != 0 ? engine.getLocationSource() : source);
    }
}
