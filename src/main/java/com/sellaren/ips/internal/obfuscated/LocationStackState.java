/*
 * Holds an immutable snapshot of location-logging state. It holds the saved locations, the last
 * location, a step count since the last write, the minimum distance and time between stored
 * locations, and a flag that forces database uploads. A new state comes from copy, or from
 * copy$default when only some fields should change. The defaults constructor fills unset fields
 * with null, 0, 4, four seconds and false. Equality covers all six fields, so two snapshots with
 * the same content compare equal.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.threeten.bp.Duration;

import java.util.List;

public final class LocationStackState {
    private final List<LoggedLocation> savedLocations;
    private final LoggedLocation lastLocation;
    private final int stepsSinceLastWrite;
    private final long minimumDistanceBetweenLocations;
    private final Duration minimumTimeBetweenLocations;
    private final boolean forceDbUploads;

    /**
     * savedLocations and minimumTimeBetweenLocations must be non-null. The list is kept as the
     * given reference, so later changes to it show through getSavedLocations.
     */
    public LocationStackState(List<? extends LoggedLocation> savedLocations, LoggedLocation lastLocation, int stepsSinceLastWrite, long minimumDistanceBetweenLocations, Duration minimumTimeBetweenLocations, boolean forceDbUploads) {
        ParamChecks.checkParameterIsNotNull(savedLocations, "savedLocations");
        ParamChecks.checkParameterIsNotNull(minimumTimeBetweenLocations, "minimumTimeBetweenLocations");
        this.savedLocations = (List<LoggedLocation>) savedLocations;
        this.lastLocation = lastLocation;
        this.stepsSinceLastWrite = stepsSinceLastWrite;
        this.minimumDistanceBetweenLocations = minimumDistanceBetweenLocations;
        this.minimumTimeBetweenLocations = minimumTimeBetweenLocations;
        this.forceDbUploads = forceDbUploads;
    }

    // Each set bit of defaultsMask makes the matching parameter take its default value.
    public LocationStackState(List savedLocations, LoggedLocation lastLocation, int stepsSinceLastWrite, long minimumDistanceBetweenLocations, Duration minimumTimeBetweenLocations, boolean forceDbUploads, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 is never tested here, so savedLocations always comes from the caller. Mask 6 (2 |
        // 4) gives a null lastLocation and a step count of 0, with the other values as passed.
        // Mask 24 (8 | 16) sets the minimum distance to 4 and the minimum time to four seconds.
        this(savedLocations, (defaultsMask & 2) != 0 ? null : lastLocation, (defaultsMask & 4) != 0 ? 0 : stepsSinceLastWrite, (defaultsMask & 8) != 0 ? 4L : minimumDistanceBetweenLocations, (defaultsMask & 16) != 0 ? Duration.ofSeconds(4L) : minimumTimeBetweenLocations, (defaultsMask & 32) == 0 ? forceDbUploads : false);
    }

    // Each set bit of defaultsMask keeps the matching value of the given state.
    public static LocationStackState copy$default(LocationStackState state, List savedLocations, LoggedLocation lastLocation, int stepsSinceLastWrite, long minimumDistanceBetweenLocations, Duration minimumTimeBetweenLocations, boolean forceDbUploads, int defaultsMask, Object marker) {
        // The marker is ignored. Mask 62, every bit except 1, keeps all fields of state except
        // savedLocations, which takes the passed list.
        return state.copy((defaultsMask & 1) != 0 ? state.savedLocations : savedLocations, (defaultsMask & 2) != 0 ? state.lastLocation : lastLocation, (defaultsMask & 4) != 0 ? state.stepsSinceLastWrite : stepsSinceLastWrite, (defaultsMask & 8) != 0 ? state.minimumDistanceBetweenLocations : minimumDistanceBetweenLocations, (defaultsMask & 16) != 0 ? state.minimumTimeBetweenLocations : minimumTimeBetweenLocations, (defaultsMask & 32) != 0 ? state.forceDbUploads : forceDbUploads);
    }

    /**
     * Repeats the constructor's non-null checks on the two required fields and builds a new state,
     * leaving the receiver unchanged.
     */
    public final LocationStackState copy(List<? extends LoggedLocation> savedLocations, LoggedLocation lastLocation, int stepsSinceLastWrite, long minimumDistanceBetweenLocations, Duration minimumTimeBetweenLocations, boolean forceDbUploads) {
        ParamChecks.checkParameterIsNotNull(savedLocations, "savedLocations");
        ParamChecks.checkParameterIsNotNull(minimumTimeBetweenLocations, "minimumTimeBetweenLocations");
        return new LocationStackState(savedLocations, lastLocation, stepsSinceLastWrite, minimumDistanceBetweenLocations, minimumTimeBetweenLocations, forceDbUploads);
    }

    public final List<LoggedLocation> getSavedLocations() {
        return this.savedLocations;
    }

    public final LoggedLocation getLastLocation() {
        return this.lastLocation;
    }

    public final int getStepsSinceLastWrite() {
        return this.stepsSinceLastWrite;
    }

    public final long getMinimumDistanceBetweenLocations() {
        return this.minimumDistanceBetweenLocations;
    }

    public final Duration getMinimumTimeBetweenLocations() {
        return this.minimumTimeBetweenLocations;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LocationStackState) {
                LocationStackState other = (LocationStackState) obj;
                if (ParamChecks.areEqual(this.savedLocations, other.savedLocations) && ParamChecks.areEqual(this.lastLocation, other.lastLocation) && this.stepsSinceLastWrite == other.stepsSinceLastWrite && this.minimumDistanceBetweenLocations == other.minimumDistanceBetweenLocations && ParamChecks.areEqual(this.minimumTimeBetweenLocations, other.minimumTimeBetweenLocations) && this.forceDbUploads == other.forceDbUploads) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final boolean getForceDbUploads() {
        return this.forceDbUploads;
    }

    @Override
    public int hashCode() {
        List<LoggedLocation> list = this.savedLocations;
        int hashCode = (list != null ? list.hashCode() : 0) * 31;
        LoggedLocation lastLocation = this.lastLocation;
        int hashCode2 = lastLocation != null ? lastLocation.hashCode() : 0;
        // Fields are combined as h = h * 31 + field hash in declaration order, and the long
        // distance is folded to an int as value ^ (value >>> 32).
        int i2 = (((((hashCode + hashCode2) * 31) + this.stepsSinceLastWrite) * 31) + ((int) (this.minimumDistanceBetweenLocations ^ (this.minimumDistanceBetweenLocations >>> 32)))) * 31;
        Duration minimumTime = this.minimumTimeBetweenLocations;
        int hashCode3 = (i2 + (minimumTime != null ? minimumTime.hashCode() : 0)) * 31;
        boolean forceDbUploads = this.forceDbUploads;
        // The boolean adds 1 when true and 0 when false.
        return hashCode3 + (forceDbUploads ? 1 : 0);
    }

    @Override
    public String toString() {
        return "LocationStackState(savedLocations=" + this.savedLocations + ", lastLocation=" + this.lastLocation + ", stepsSinceLastWrite=" + this.stepsSinceLastWrite + ", minimumDistanceBetweenLocations=" + this.minimumDistanceBetweenLocations + ", minimumTimeBetweenLocations=" + this.minimumTimeBetweenLocations + ", forceDbUploads=" + this.forceDbUploads + ")";
    }
}
