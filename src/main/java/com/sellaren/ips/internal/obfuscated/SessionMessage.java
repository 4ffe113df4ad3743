/*
 * Defines the closed set of messages a device session reporter receives. These are session start
 * and stop, positioning updates, session updates with an id and last-sent time, a ready signal,
 * and a state request answered through a CompletableDeferred. Data-carrying messages have value
 * equality over their fields and a toString that lists them. ReadyEvent and StopDeviceSession are
 * single shared instances compared by identity. SessionControllerImpl creates StartDeviceSession,
 * PositioningUpdate and StopDeviceSession.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationSource;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CompletableDeferred;

import java.util.UUID;

/**
 * Base of the messages sent to DeviceSessionReporter. Nested subclasses reach the private
 * constructor through the overload that takes DefaultConstructorMarker.
 */
public abstract sealed class SessionMessage {
    /**
     * Private, so subclasses outside this file cannot extend the hierarchy through it.
     */
    private SessionMessage() {
    }

    /**
     * The marker argument is ignored, and every subclass shown passes null.
     */
    public SessionMessage(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Both the session id and the last-sent time are null-checked at construction. Equality and
     * hash cover both fields.
     */
    public static final class DeviceSessionUpdate extends SessionMessage {
        /**
         * Non-null after construction, so the null branches in hashCode never apply to this class.
         */
        private final UUID deviceSessionId;
        private final Timestamp lastMessageSentTime;

        public DeviceSessionUpdate(UUID deviceSessionId, Timestamp lastMessageSentTime) {
            super((DefaultConstructorMarker) null);
            ParamChecks.checkParameterIsNotNull(deviceSessionId, "deviceSessionId");
            ParamChecks.checkParameterIsNotNull(lastMessageSentTime, "lastMessageSentTime");
            this.deviceSessionId = deviceSessionId;
            this.lastMessageSentTime = lastMessageSentTime;
        }

        public final UUID getDeviceSessionId() {
            return deviceSessionId;
        }

        public final Timestamp getLastMessageSentTime() {
            return lastMessageSentTime;
        }

        /**
         * Identity is checked first; otherwise the other object must be a DeviceSessionUpdate
         * whose id and time are both equal under ParamChecks.areEqual.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof DeviceSessionUpdate) {
                    DeviceSessionUpdate other = (DeviceSessionUpdate) o;
                    if (ParamChecks.areEqual(this.deviceSessionId, other.deviceSessionId) && ParamChecks.areEqual(this.lastMessageSentTime, other.lastMessageSentTime)) {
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
            // Same 31-based combination as the other messages: for example, an id hash of 2 and a
            // time hash of 5 give 2 * 31 + 5 = 67.
            return ((this.deviceSessionId != null ? this.deviceSessionId.hashCode() : 0) * 31
                    + (this.lastMessageSentTime != null ? this.lastMessageSentTime.hashCode() : 0));
        }

        @Override
        public String toString() {
            return "DeviceSessionUpdate(deviceSessionId=" + this.deviceSessionId + ", lastMessageSentTime=" + this.lastMessageSentTime + ")";
        }
    }

    /**
     * Unlike the other data messages, neither field is null-checked, and equals and hashCode
     * handle null in either field.
     */
    public static final class PositioningUpdate extends SessionMessage {
        /**
         * Either field may be null; LocationEngine2.reportMapInfo can pass a null map info.
         */
        private final MapInfo mapInfo;
        private final LocationSource locationSource;

        public PositioningUpdate(MapInfo mapInfo, LocationSource locationSource) {
            super((DefaultConstructorMarker) null);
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
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof PositioningUpdate) {
                    PositioningUpdate other = (PositioningUpdate) o;
                    // Equal when both map info and source match, with null matching only null.
                    if (ParamChecks.areEqual(this.mapInfo, other.mapInfo) && ParamChecks.areEqual(this.locationSource, other.locationSource)) {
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
            // A null field contributes 0, so two updates with both fields null hash to 0 and
            // compare equal.
            return (this.mapInfo != null ? this.mapInfo.hashCode() : 0) * 31 + (this.locationSource != null ? this.locationSource.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "PositioningUpdate(mapInfo=" + this.mapInfo + ", locationSource=" + this.locationSource + ")";
        }
    }

    /**
     * Carries no data and overrides no equality, so only the shared INSTANCE equals itself; the
     * private constructor stops other files from making more.
     */
    public static final class ReadyEvent extends SessionMessage {
        public static final ReadyEvent INSTANCE = new ReadyEvent();

        private ReadyEvent() {
            super((DefaultConstructorMarker) null);
        }
    }

    /**
     * Both times are null-checked. SessionControllerImpl passes the same value for both.
     */
    public static final class StartDeviceSession extends SessionMessage {
        private final Timestamp deviceSessionStartTime;
        private final Timestamp eventCreatedTime;

        public StartDeviceSession(Timestamp deviceSessionStartTime, Timestamp eventCreatedTime) {
            super((DefaultConstructorMarker) null);
            ParamChecks.checkParameterIsNotNull(deviceSessionStartTime, "deviceSessionStartTime");
            ParamChecks.checkParameterIsNotNull(eventCreatedTime, "eventCreatedTime");
            this.deviceSessionStartTime = deviceSessionStartTime;
            this.eventCreatedTime = eventCreatedTime;
        }

        public final Timestamp getDeviceSessionStartTime() {
            return this.deviceSessionStartTime;
        }

        public final Timestamp getEventCreatedTime() {
            return this.eventCreatedTime;
        }

        @Override
        public boolean equals(Object o) {
            // Same pattern as DeviceSessionUpdate: identity first, then both times compared
            // through ParamChecks.areEqual.
            if (this != o) {
                if (o instanceof StartDeviceSession) {
                    StartDeviceSession other = (StartDeviceSession) o;
                    if (ParamChecks.areEqual(this.deviceSessionStartTime, other.deviceSessionStartTime) && ParamChecks.areEqual(this.eventCreatedTime, other.eventCreatedTime)) {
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
            // Two starts built from one timestamp, as startSession builds them, hash to t * 31 + t
            // = 32 * t for that timestamp's hash t.
            return (this.deviceSessionStartTime != null ? this.deviceSessionStartTime.hashCode() : 0) * 31 + (this.eventCreatedTime != null ? this.eventCreatedTime.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "StartDeviceSession(deviceSessionStartTime=" + this.deviceSessionStartTime + ", eventCreatedTime=" + this.eventCreatedTime + ")";
        }
    }

    /**
     * A singleton like ReadyEvent; SessionControllerImpl sends it after telling the uploader to
     * stop logging.
     */
    public static final class StopDeviceSession extends SessionMessage {
        public static final StopDeviceSession INSTANCE = new StopDeviceSession();

        private StopDeviceSession() {
            super((DefaultConstructorMarker) null);
        }
    }


    public static final class GetDeviceSessionState extends SessionMessage {
        /**
         * The only message field that is neither final nor null-checked.
         */
        private CompletableDeferred<DeviceSessionReporterState> deferred;

        /**
         * A protected constructor on a final nested class, so only code in this package can create
         * the request.
         */
        protected GetDeviceSessionState(CompletableDeferred<DeviceSessionReporterState> deferred) {
            super((DefaultConstructorMarker) null);
            this.deferred = deferred;
        }

        public final CompletableDeferred<DeviceSessionReporterState> getDeferred() {
            return this.deferred;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof GetDeviceSessionState) {
                    GetDeviceSessionState other = (GetDeviceSessionState) o;
                    // Equality rests entirely on the deferred objects' own equals.
                    if (ParamChecks.areEqual(this.deferred, other.deferred)) {
                        return true;
                    }

                    return false;
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            return this.deferred != null ? this.deferred.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "GetDeviceSessionState(deferred=" + this.deferred + ")";
        }
    }
}
