/*
 * Defines a closed set of events for the location service. They are a location fix with its
 * statuses, a request to start logging locations for a building with an upload interval and device
 * session, and the StopLocationsLogging and FlushLocations singletons. The two data-carrying
 * events compare and hash by all their fields. The singletons keep Object equality and so compare
 * by identity, which lets code test them against INSTANCE. Subclasses reach the private
 * constructor through the public one that takes a DefaultConstructorMarker, passing it as null.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.threeten.bp.Duration;

import java.util.UUID;

public abstract sealed class LocationServiceEvent {

    public static final class LocationUpdate extends LocationServiceEvent {
        private final Timestamp timestamp;
        private final Coordinate location;
        private final double uncertaintyRadius;
        private final double heading;
        private final LocationStatus locationStatus;
        private final NavFilterStatus navFilterStatus;
        private final ApplicationState applicationState;

        /**
         * Every reference argument must be non-null; uncertaintyRadius and heading are taken as
         * given, with no range check.
         */
        public LocationUpdate(Timestamp timestamp, Coordinate location, double uncertaintyRadius, double heading, LocationStatus locationStatus, NavFilterStatus navFilterStatus, ApplicationState applicationState) {
            // The null marker selects the public superclass constructor, which forwards to the
            // private no-argument one.
            super(null);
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

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof LocationUpdate) {
                    LocationUpdate other = (LocationUpdate) obj;
                    // The doubles are compared with Double.compare, so two NaN headings count as
                    // equal while 0.0 and -0.0 do not.
                    if (ParamChecks.areEqual(this.timestamp, other.timestamp) && ParamChecks.areEqual(this.location, other.location) && Double.compare(this.uncertaintyRadius, other.uncertaintyRadius) == 0 && Double.compare(this.heading, other.heading) == 0 && ParamChecks.areEqual(this.locationStatus, other.locationStatus) && ParamChecks.areEqual(this.navFilterStatus, other.navFilterStatus) && ParamChecks.areEqual(this.applicationState, other.applicationState)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public final NavFilterStatus getNavFilterStatus() {
            return this.navFilterStatus;
        }

        public final ApplicationState getApplicationState() {
            return this.applicationState;
        }

        @Override
        public int hashCode() {
            // Folds the seven fields in declaration order as h = h * 31 + field hash, each double
            // taken as the int of bits ^ (bits >>> 32) from doubleToLongBits. Double.compare
            // equality implies equal bit patterns here, so equal events always get equal hashes.
            Timestamp timestamp = this.timestamp;
            int hashCode = timestamp != null ? timestamp.hashCode() : 0;
            Coordinate location = this.location;
            int hashCode2 = ((hashCode * 31) + (location != null ? location.hashCode() : 0)) * 31;
            long doubleToLongBits = Double.doubleToLongBits(this.uncertaintyRadius);
            long doubleToLongBits2 = Double.doubleToLongBits(this.heading);
            LocationStatus locationStatus = this.locationStatus;
            int hashCode3 = locationStatus != null ? locationStatus.hashCode() : 0;
            NavFilterStatus navFilterStatus = this.navFilterStatus;
            int hashCode4 = navFilterStatus != null ? navFilterStatus.hashCode() : 0;
            ApplicationState applicationState = this.applicationState;
            int hashCode5 = applicationState != null ? applicationState.hashCode() : 0;
            return ((((((((hashCode2 + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)))) * 31) + ((int) (doubleToLongBits2 ^ (doubleToLongBits2 >>> 32)))) * 31) + hashCode3) * 31) + hashCode4) * 31) + hashCode5;
        }

        @Override
        public String toString() {
            return "LocationUpdate(timestamp=" + this.timestamp + ", location=" + this.location + ", uncertaintyRadius=" + this.uncertaintyRadius + ", heading=" + this.heading + ", locationStatus=" + this.locationStatus + ", navFilterStatus=" + this.navFilterStatus + ", applicationState=" + this.applicationState + ")";
        }
    }

    public static final class StartLocationsLogging extends LocationServiceEvent {
        private final UUID buildingId;
        private final Duration uploadInterval;
        private final UUID deviceSessionId;

        /**
         * All three arguments are required to be non-null.
         */
        public StartLocationsLogging(UUID buildingId, Duration uploadInterval, UUID deviceSessionId) {
            super(null);
            ParamChecks.checkParameterIsNotNull(buildingId, "buildingId");
            ParamChecks.checkParameterIsNotNull(uploadInterval, "uploadInterval");
            ParamChecks.checkParameterIsNotNull(deviceSessionId, "deviceSessionId");
            this.buildingId = buildingId;
            this.uploadInterval = uploadInterval;
            this.deviceSessionId = deviceSessionId;
        }

        public final UUID getBuildingId() {
            return this.buildingId;
        }

        public final Duration getUploadInterval() {
            return this.uploadInterval;
        }

        public final UUID getDeviceSessionId() {
            return this.deviceSessionId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof StartLocationsLogging) {
                    StartLocationsLogging other = (StartLocationsLogging) obj;
                    if (ParamChecks.areEqual(this.buildingId, other.buildingId) && ParamChecks.areEqual(this.uploadInterval, other.uploadInterval) && ParamChecks.areEqual(this.deviceSessionId, other.deviceSessionId)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            UUID buildingId = this.buildingId;
            int hashCode = 0;
            // Combines the three fields with the same multiply-by-31 scheme: (buildingId hash * 31
            // + interval hash) * 31 + session hash.
            int hashCode2 = (buildingId != null ? buildingId.hashCode() : 0) * 31;
            Duration uploadInterval = this.uploadInterval;
            int hashCode3 = uploadInterval != null ? uploadInterval.hashCode() : 0;
            UUID deviceSessionId = this.deviceSessionId;
            if (deviceSessionId != null) {
                hashCode = deviceSessionId.hashCode();
            }
            return ((hashCode2 + hashCode3) * 31) + hashCode;
        }

        @Override
        public String toString() {
            return "StartLocationsLogging(buildingId=" + this.buildingId + ", uploadInterval=" + this.uploadInterval + ", deviceSessionId=" + this.deviceSessionId + ")";
        }
    }

    public static final class StopLocationsLogging extends LocationServiceEvent {
        /**
         * The constructor is private, so this is the only instance; equals is not overridden, so
         * matching works by reference against INSTANCE.
         */
        public static final StopLocationsLogging INSTANCE = new StopLocationsLogging();

        private StopLocationsLogging() {
            super(null);
        }
    }

    public static final class FlushLocations extends LocationServiceEvent {
        /**
         * Same single-instance pattern as StopLocationsLogging.
         */
        public static final FlushLocations INSTANCE = new FlushLocations();

        private FlushLocations() {
            super(null);
        }
    }

    /**
     * Private, so only the nested subclasses in this class can extend it, through the marker
     * constructor.
     */
    private LocationServiceEvent() {
    }

    /**
     * The marker only tells this constructor apart from the private one; its value is ignored.
     */
    public LocationServiceEvent(DefaultConstructorMarker marker) {
        this();
    }
}
