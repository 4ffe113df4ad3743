/*
 * Defines the messages for a location event queue as a sealed hierarchy of exactly four kinds.
 * Idle and Reset carry nothing and exist once each. TakeLocations carries a CompletableDeferred of
 * a LoggedLocation list that the sender can await. PushLocation carries one position reading.
 * Because the class is sealed without a permits clause, only the classes in this compilation unit
 * may extend it, so code that handles these four covers every event.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CompletableDeferred;

import java.util.List;

/**
 * With no permits clause, Java permits only the subclasses declared here, and each of them is
 * final.
 */
public abstract sealed class LocationEvent {
    private LocationEvent() {
    }

    /**
     * The marker parameter is never read.
     */
    public LocationEvent(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Has no equals override, so it compares by identity and INSTANCE is its only value.
     */
    public static final class Idle extends LocationEvent {
        public static final Idle INSTANCE = new Idle();

        private Idle() {
            super((DefaultConstructorMarker)null);
        }
    }

    /**
     * The deferred is the only state, so equality goes through ParamChecks.areEqual on it, and
     * hash and text come from it too.
     */
    public static final class TakeLocations extends LocationEvent {
        private final CompletableDeferred<List<LoggedLocation>> deferred;

        public TakeLocations(CompletableDeferred<List<LoggedLocation>> deferred) {
            super((DefaultConstructorMarker)null);
            ParamChecks.checkParameterIsNotNull(deferred, "deferred");
            this.deferred = deferred;
        }

        public final CompletableDeferred<List<LoggedLocation>> getDeferred() {
            return this.deferred;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof TakeLocations) {
                    TakeLocations event = (TakeLocations)other;
                    if (ParamChecks.areEqual(this.deferred, event.deferred)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            CompletableDeferred<List<LoggedLocation>> deferred = this.deferred;
            return deferred != null ? deferred.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "TakeLocations(deferred=" + this.deferred + ")";
        }
    }

    /**
     * Holds one reading with the same fields as LocationChangedParams except the navigation-filter
     * status; here the location status is named status. The four reference fields go through
     * ParamChecks, while uncertaintyRadius and heading are stored as given.
     */
    public static final class PushLocation extends LocationEvent {
        private final Coordinate coordinate;
        private final double uncertaintyRadius;
        private final double heading;
        private final LocationStatus status;
        private final ApplicationState applicationState;
        private final Timestamp timestamp;

        public PushLocation(Coordinate coordinate, double uncertaintyRadius, double heading, LocationStatus status, ApplicationState applicationState, Timestamp timestamp) {
            super((DefaultConstructorMarker)null);
            ParamChecks.checkParameterIsNotNull(coordinate, "coordinate");
            ParamChecks.checkParameterIsNotNull(status, "status");
            ParamChecks.checkParameterIsNotNull(applicationState, "applicationState");
            ParamChecks.checkParameterIsNotNull(timestamp, "timestamp");
            this.coordinate = coordinate;
            this.uncertaintyRadius = uncertaintyRadius;
            this.heading = heading;
            this.status = status;
            this.applicationState = applicationState;
            this.timestamp = timestamp;
        }

        public final Coordinate getCoordinate() {
            return this.coordinate;
        }

        public final double getUncertaintyRadius() {
            return this.uncertaintyRadius;
        }

        public final double getHeading() {
            return this.heading;
        }

        public final LocationStatus getStatus() {
            return this.status;
        }

        public final ApplicationState getApplicationState() {
            return this.applicationState;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof PushLocation) {
                    PushLocation event = (PushLocation)other;
                    // Doubles use Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
                    // matching the bit-based hash.
                    if (ParamChecks.areEqual(this.coordinate, event.coordinate) && Double.compare(this.uncertaintyRadius, event.uncertaintyRadius) == 0 && Double.compare(this.heading, event.heading) == 0 && ParamChecks.areEqual(this.status, event.status) && ParamChecks.areEqual(this.applicationState, event.applicationState) && ParamChecks.areEqual(this.timestamp, event.timestamp)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public final Timestamp getTimestamp() {
            return this.timestamp;
        }

        /**
         * Works through coordinate, uncertaintyRadius, heading, status, applicationState and
         * timestamp in order as result = (result + h) * 31, with no multiply after the last. Each
         * double is hashed by XORing the high and low 32 bits of doubleToLongBits.
         */
        @Override
        public int hashCode() {
            Coordinate coordinate = this.coordinate;
            int result = (coordinate != null ? coordinate.hashCode() : 0) * 31;
            long uncertaintyBits = Double.doubleToLongBits(this.uncertaintyRadius);
            int uncertaintyHash = (int)(uncertaintyBits ^ uncertaintyBits >>> 32);
            long headingBits = Double.doubleToLongBits(this.heading);
            int headingHash = (int)(headingBits ^ headingBits >>> 32);
            LocationStatus status = this.status;
            int statusHash;
            if (status != null) {
                statusHash = status.hashCode();
            } else {
                statusHash = 0;
            }

            result = (((result + uncertaintyHash) * 31 + headingHash) * 31 + statusHash) * 31;
            ApplicationState applicationState = this.applicationState;
            int applicationStateHash;
            if (applicationState != null) {
                applicationStateHash = applicationState.hashCode();
            } else {
                applicationStateHash = 0;
            }

            result = (result + applicationStateHash) * 31;
            Timestamp timestamp = this.timestamp;
            return result + (timestamp != null ? timestamp.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "PushLocation(coordinate=" + this.coordinate + ", uncertaintyRadius=" + this.uncertaintyRadius + ", heading=" + this.heading + ", status=" + this.status + ", applicationState=" + this.applicationState + ", timestamp=" + this.timestamp + ")";
        }
    }

    /**
     * Like Idle, a single identity-compared instance with no data.
     */
    public static final class Reset extends LocationEvent {
        public static final Reset INSTANCE = new Reset();

        private Reset() {
            super((DefaultConstructorMarker)null);
        }
    }
}
