/*
 * Carries one location update as an immutable value: its time, the coordinate, the uncertainty
 * radius and heading, the location and navigation-filter statuses, and the application state.
 * equals, hashCode and toString all work field by field, so two updates with the same readings
 * count as the same.
 */
package com.sellaren.ips.internal.obfuscated;

public final class LocationChangedParams {
    private final Timestamp timestamp;
    private final Coordinate location;
    private final double uncertaintyRadius;
    private final double heading;
    private final LocationStatus locationStatus;
    private final NavFilterStatus navFilterStatus;
    private final ApplicationState applicationState;

    /**
     * Every reference parameter goes through ParamChecks.checkParameterIsNotNull.
     * uncertaintyRadius and heading are primitives, so any double, including NaN or a negative
     * value, is stored as given.
     */
    public LocationChangedParams(Timestamp timestamp, Coordinate location, double uncertaintyRadius, double heading, LocationStatus locationStatus, NavFilterStatus navFilterStatus, ApplicationState applicationState) {
        ParamChecks.checkParameterIsNotNull(timestamp, "timestamp");
        ParamChecks.checkParameterIsNotNull(location, "location");
        ParamChecks.checkParameterIsNotNull(locationStatus, "locationStatus");
        ParamChecks.checkParameterIsNotNull(navFilterStatus, "navFilterStatus");
        ParamChecks.checkParameterIsNotNull(applicationState, "applicationState");
        this.timestamp = timestamp;
        this.location = location;
        this.uncertaintyRadius = uncertaintyRadius;
        this.heading = heading;
        this.locationStatus = locationStatus;
        this.navFilterStatus = navFilterStatus;
        this.applicationState = applicationState;
    }

    public final Timestamp getTimestamp() {
        return this.timestamp;
    }

    public final Coordinate getLocation() {
        return this.location;
    }

    public final double getUncertaintyRadius() {
        return this.uncertaintyRadius;
    }

    public final double getHeading() {
        return this.heading;
    }

    public final LocationStatus getLocationStatus() {
        return this.locationStatus;
    }

    /**
     * Doubles are compared with Double.compare rather than ==, so two NaN headings count as equal
     * while 0.0 and -0.0 do not. This keeps equals consistent with the bit-based hash below.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LocationChangedParams) {
                LocationChangedParams params = (LocationChangedParams)other;
                if (ParamChecks.areEqual(this.timestamp, params.timestamp) && ParamChecks.areEqual(this.location, params.location) && Double.compare(this.uncertaintyRadius, params.uncertaintyRadius) == 0 && Double.compare(this.heading, params.heading) == 0 && ParamChecks.areEqual(this.locationStatus, params.locationStatus) && ParamChecks.areEqual(this.navFilterStatus, params.navFilterStatus) && ParamChecks.areEqual(this.applicationState, params.applicationState)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final NavFilterStatus getNavFilterStatus() {
        return this.navFilterStatus;
    }

    public final ApplicationState getApplicationState() {
        return this.applicationState;
    }

    /**
     * Folds the seven fields in declaration order with multiplier 31, using 0 for a null
     * reference.
     */
    @Override
    public int hashCode() {
        Timestamp timestamp = this.timestamp;
        int result = (timestamp != null ? timestamp.hashCode() : 0) * 31;
        Coordinate location = this.location;
        int locationHash;
        if (location != null) {
            locationHash = location.hashCode();
        } else {
            locationHash = 0;
        }

        // Each double is hashed the way Double.hashCode does it: the high 32 bits of its 64-bit
        // pattern are XORed onto the low 32 and kept as an int. For 1.0 the bits are
        // 0x3FF0000000000000, so the hash is 0x3FF00000, which is 1072693248.
        long uncertaintyBits = Double.doubleToLongBits(this.uncertaintyRadius);
        int uncertaintyHash = (int)(uncertaintyBits ^ uncertaintyBits >>> 32);
        long headingBits = Double.doubleToLongBits(this.heading);
        int headingHash = (int)(headingBits ^ headingBits >>> 32);
        LocationStatus locationStatus = this.locationStatus;
        int locationStatusHash;
        if (locationStatus != null) {
            locationStatusHash = locationStatus.hashCode();
        } else {
            locationStatusHash = 0;
        }

        // This single expression carries the running result through location, uncertainty, heading
        // and location status, multiplying by 31 after each. The last two fields are added after
        // it.
        result = ((((result + locationHash) * 31 + uncertaintyHash) * 31 + headingHash) * 31 + locationStatusHash) * 31;
        NavFilterStatus navFilterStatus = this.navFilterStatus;
        int navFilterStatusHash;
        if (navFilterStatus != null) {
            navFilterStatusHash = navFilterStatus.hashCode();
        } else {
            navFilterStatusHash = 0;
        }

        result = (result + navFilterStatusHash) * 31;
        ApplicationState applicationState = this.applicationState;
        return result + (applicationState != null ? applicationState.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LocationChangedParams(timestamp=" + this.timestamp + ", location=" + this.location + ", uncertaintyRadius=" + this.uncertaintyRadius + ", heading=" + this.heading + ", locationStatus=" + this.locationStatus + ", navFilterStatus=" + this.navFilterStatus + ", applicationState=" + this.applicationState + ")";
    }
}
