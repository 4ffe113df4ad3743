/*
 * Pairs the map info, which may be null, with the location source, which is required, as one
 * value. Equality and hashing use both fields, so two instances for the same map and source
 * compare equal.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationSource;

public final class MapChangedParams {
    private final MapInfo mapInfo;
    private final LocationSource locationSource;

    /**
     * Only locationSource is checked, so a null mapInfo is accepted and hashes as 0.
     */
    public MapChangedParams(MapInfo mapInfo, LocationSource locationSource) {
        ParamChecks.checkParameterIsNotNull(locationSource, "locationSource");
        this.mapInfo = mapInfo;
        this.locationSource = locationSource;
    }

    public final MapInfo getMapInfo() {
        return this.mapInfo;
    }

    public final LocationSource getLocationSource() {
        return this.locationSource;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MapChangedParams) {
                MapChangedParams other = (MapChangedParams) obj;
                if (ParamChecks.areEqual(this.mapInfo, other.mapInfo) && ParamChecks.areEqual(this.locationSource, other.locationSource)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        MapInfo mapInfo = this.mapInfo;
        int i = 0;
        // The hash is mapInfo hash * 31 + locationSource hash.
        int hashCode = (mapInfo != null ? mapInfo.hashCode() : 0) * 31;
        LocationSource locationSource = this.locationSource;
        if (locationSource != null) {
            i = locationSource.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        return "MapChangedParams(mapInfo=" + this.mapInfo + ", locationSource=" + this.locationSource + ")";
    }
}
