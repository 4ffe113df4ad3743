package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.Location;

/**
 * A location on the map with the given id, with its floor number when known.
 */
public final class ZoneDetectionData
{
    private final Location location;
    private final String mapId;
    private final Integer floorNr;

    public ZoneDetectionData(Location location, String mapId, Integer floorNr)
    {
        this.location = location;
        this.mapId = mapId;
        this.floorNr = floorNr;
    }

    /**
     * Bit 4 of mask leaves the floor number out (null); marker is always null.
     */
    public ZoneDetectionData(Location location, String mapId, Integer floorNr, int mask, Object marker)
    {
        this(location, mapId, (mask & 4) != 0 ? null : floorNr);
    }

    public String getMapId()
    {
        return mapId;
    }
}
