/*
 * Pairs a location source with optional map information as an immutable value, with equals,
 * hashCode and toString working field by field. mapInfo is not checked and may be null, while
 * locationSource goes through ParamChecks.checkParameterIsNotNull.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationSource;

public final class LocationSourceChangedParams {
    private final MapInfo mapInfo;
    private final LocationSource locationSource;

    public LocationSourceChangedParams(MapInfo mapInfo, LocationSource locationSource) {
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
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LocationSourceChangedParams) {
                LocationSourceChangedParams params = (LocationSourceChangedParams)other;
                if (ParamChecks.areEqual(this.mapInfo, params.mapInfo) && ParamChecks.areEqual(this.locationSource, params.locationSource)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives mapInfo's hash times 31 plus the source's hash, using 0 for null. With no map info the
     * result is just locationSource.hashCode(). A mapInfo hash of 2 and a source hash of 7 give 2
     * * 31 + 7 = 69.
     */
    @Override
    public int hashCode() {
        MapInfo mapInfo = this.mapInfo;
        int result = (mapInfo != null ? mapInfo.hashCode() : 0) * 31;
        LocationSource locationSource = this.locationSource;
        return result + (locationSource != null ? locationSource.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LocationSourceChangedParams(mapInfo=" + this.mapInfo + ", locationSource=" + this.locationSource + ")";
    }
}
