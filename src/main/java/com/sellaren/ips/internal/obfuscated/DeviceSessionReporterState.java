/*
 * Holds everything a device-session reporter tracks as one immutable value. That covers the
 * last-message and session-start times, the session id, the current positioning, refresh timing
 * and its job, and the customer, device, OS version, feature and map-key details. Every field is
 * final, so a changed state is a new instance built by copy or copy$default. The masked
 * constructor can default the start time, session id, positioning, refresh wait, next native
 * position time, job and hysteresis. The customer, device, OS version, features and map keys must
 * always be passed.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.MapKey;
import com.sellaren.ips.internal.lib.dto.PositioningDTO;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.Job;

import java.util.List;
import java.util.UUID;

public final class DeviceSessionReporterState {
    private final Timestamp lastMessageSentTime;
    /**
     * Along with deviceSessionId and refreshJob, this is one of only three fields the constructor
     * lets be null; the masked constructor defaults all three to null.
     */
    private final Timestamp deviceSessionStartTime;
    private final UUID deviceSessionId;
    /**
     * Defaults to PositioningDTO.Unknown.INSTANCE when bit 8 is set in the masked constructor.
     */
    private final PositioningDTO currentPositioning;
    /**
     * A SessionInfo value that defaults to 30 minutes through SessionInfo.standardMinutes.
     */
    private final SessionInfo refreshWaitTime;
    /**
     * Defaults to the Timestamp.now() read while the state is built.
     */
    private final Timestamp nextAllowedNativePositionTime;
    /**
     * A kotlinx.coroutines Job. It may be null and is compared and hashed with the other fields.
     */
    private final Job refreshJob;
    /**
     * Defaults to 30 seconds through SessionInfo.standardSeconds.
     */
    private final SessionInfo refreshPositionHysteresis;
    private final UUID customerId;
    private final DeviceInfo deviceInfo;
    private final String deviceOsVersion;
    private final EnabledFeatures enabledFeatures;
    private final List<MapKey> loadedMapKeys;

    /**
     * Every parameter except deviceSessionStartTime, deviceSessionId and refreshJob goes through
     * ParamChecks.checkParameterIsNotNull before any field is set.
     */
    public DeviceSessionReporterState(Timestamp lastMessageSentTime, Timestamp deviceSessionStartTime, UUID deviceSessionId, PositioningDTO currentPositioning, SessionInfo refreshWaitTime, Timestamp nextAllowedNativePositionTime, Job refreshJob, SessionInfo refreshPositionHysteresis, UUID customerId, DeviceInfo deviceInfo, String deviceOsVersion, EnabledFeatures enabledFeatures, List<? extends MapKey> loadedMapKeys) {
        ParamChecks.checkParameterIsNotNull(lastMessageSentTime, "lastMessageSentTime");
        ParamChecks.checkParameterIsNotNull(currentPositioning, "currentPositioning");
        ParamChecks.checkParameterIsNotNull(refreshWaitTime, "refreshWaitTime");
        ParamChecks.checkParameterIsNotNull(nextAllowedNativePositionTime, "nextAllowedNativePositionTime");
        ParamChecks.checkParameterIsNotNull(refreshPositionHysteresis, "refreshPositionHysteresis");
        ParamChecks.checkParameterIsNotNull(customerId, "customerId");
        ParamChecks.checkParameterIsNotNull(deviceInfo, "deviceInfo");
        ParamChecks.checkParameterIsNotNull(deviceOsVersion, "deviceOsVersion");
        ParamChecks.checkParameterIsNotNull(enabledFeatures, "enabledFeatures");
        ParamChecks.checkParameterIsNotNull(loadedMapKeys, "loadedMapKeys");
        this.lastMessageSentTime = lastMessageSentTime;
        this.deviceSessionStartTime = deviceSessionStartTime;
        this.deviceSessionId = deviceSessionId;
        this.currentPositioning = currentPositioning;
        this.refreshWaitTime = refreshWaitTime;
        this.nextAllowedNativePositionTime = nextAllowedNativePositionTime;
        this.refreshJob = refreshJob;
        this.refreshPositionHysteresis = refreshPositionHysteresis;
        this.customerId = customerId;
        this.deviceInfo = deviceInfo;
        this.deviceOsVersion = deviceOsVersion;
        this.enabledFeatures = enabledFeatures;
        // The cast only narrows the declared element type for the field; the list object passed in
        // is the one kept.
        this.loadedMapKeys = (List<MapKey>) loadedMapKeys;
    }

    // Uses the default value for every argument whose bit is set in mask.
    public DeviceSessionReporterState(Timestamp lastMessageSentTime, Timestamp deviceSessionStartTime, UUID deviceSessionId, PositioningDTO currentPositioning, SessionInfo refreshWaitTime, Timestamp nextAllowedNativePositionTime, Job refreshJob, SessionInfo refreshPositionHysteresis, UUID customerId, DeviceInfo deviceInfo, String deviceOsVersion, EnabledFeatures enabledFeatures, List loadedMapKeys, int mask, DefaultConstructorMarker marker) {
        // Bit meanings are as follows. Bit 2 sets deviceSessionStartTime to null, 4 sets
        // deviceSessionId to null, and 8 sets currentPositioning to
        // PositioningDTO.Unknown.INSTANCE. Bit 16 sets refreshWaitTime to 30 minutes, 32 sets
        // nextAllowedNativePositionTime to now, 64 sets refreshJob to null, and 128 sets
        // refreshPositionHysteresis to 30 seconds. Other bits are ignored, so the first argument
        // and the last five are always used as passed. Example: mask 2 | 64 = 66 leaves the start
        // time and job null and keeps every other argument. marker is never read.
        this(lastMessageSentTime, (mask & 2) != 0 ? (Timestamp)null : deviceSessionStartTime, (mask & 4) != 0 ? (UUID)null : deviceSessionId, (mask & 8) != 0 ? (PositioningDTO)PositioningDTO.Unknown.INSTANCE : currentPositioning, defaultRefreshWaitTime(refreshWaitTime, mask), defaultNextAllowedNativePositionTime(nextAllowedNativePositionTime, mask), (mask & 64) != 0 ? (Job)null : refreshJob, defaultRefreshPositionHysteresis(refreshPositionHysteresis, mask), customerId, deviceInfo, deviceOsVersion, enabledFeatures, loadedMapKeys);
    }

    /**
     * Returns the argument unless bit 16 is set. In that case it returns a fresh 30-minute
     * SessionInfo from standardMinutes, whose result is checked before use.
     */
    private static SessionInfo defaultRefreshWaitTime(SessionInfo refreshWaitTime, int mask) {
        if ((mask & 16) == 0) {
            return refreshWaitTime;
        }
        SessionInfo defaultValue = SessionInfo.standardMinutes(30L);
        ParamChecks.checkExpressionValueIsNotNull(defaultValue, "Duration.standardMinutes(30)");
        return defaultValue;
    }

    /**
     * With bit 32 set, the default comes from Timestamp.now() at construction, so each defaulted
     * state gets the time it was built rather than a shared constant.
     */
    private static Timestamp defaultNextAllowedNativePositionTime(Timestamp nextAllowedNativePositionTime, int mask) {
        if ((mask & 32) == 0) {
            return nextAllowedNativePositionTime;
        }
        Timestamp defaultValue = Timestamp.now();
        ParamChecks.checkExpressionValueIsNotNull(defaultValue, "Instant.now()");
        return defaultValue;
    }

    /**
     * Follows the same pattern for bit 128, giving 30 seconds through SessionInfo.standardSeconds.
     */
    private static SessionInfo defaultRefreshPositionHysteresis(SessionInfo refreshPositionHysteresis, int mask) {
        if ((mask & 128) == 0) {
            return refreshPositionHysteresis;
        }
        SessionInfo defaultValue = SessionInfo.standardSeconds(30L);
        ParamChecks.checkExpressionValueIsNotNull(defaultValue, "Duration.standardSeconds(30)");
        return defaultValue;
    }

    /**
     * Runs the same null checks as the main constructor and builds a new state from exactly the
     * values passed. This instance is never read or changed, so callers that want to keep a
     * current field go through copy$default.
     */
    public final DeviceSessionReporterState copy(Timestamp lastMessageSentTime, Timestamp deviceSessionStartTime, UUID deviceSessionId, PositioningDTO currentPositioning, SessionInfo refreshWaitTime, Timestamp nextAllowedNativePositionTime, Job refreshJob, SessionInfo refreshPositionHysteresis, UUID customerId, DeviceInfo deviceInfo, String deviceOsVersion, EnabledFeatures enabledFeatures, List<? extends MapKey> loadedMapKeys) {
        ParamChecks.checkParameterIsNotNull(lastMessageSentTime, "lastMessageSentTime");
        ParamChecks.checkParameterIsNotNull(currentPositioning, "currentPositioning");
        ParamChecks.checkParameterIsNotNull(refreshWaitTime, "refreshWaitTime");
        ParamChecks.checkParameterIsNotNull(nextAllowedNativePositionTime, "nextAllowedNativePositionTime");
        ParamChecks.checkParameterIsNotNull(refreshPositionHysteresis, "refreshPositionHysteresis");
        ParamChecks.checkParameterIsNotNull(customerId, "customerId");
        ParamChecks.checkParameterIsNotNull(deviceInfo, "deviceInfo");
        ParamChecks.checkParameterIsNotNull(deviceOsVersion, "deviceOsVersion");
        ParamChecks.checkParameterIsNotNull(enabledFeatures, "enabledFeatures");
        ParamChecks.checkParameterIsNotNull(loadedMapKeys, "loadedMapKeys");
        return new DeviceSessionReporterState(lastMessageSentTime, deviceSessionStartTime, deviceSessionId, currentPositioning, refreshWaitTime, nextAllowedNativePositionTime, refreshJob, refreshPositionHysteresis, customerId, deviceInfo, deviceOsVersion, enabledFeatures, loadedMapKeys);
    }

    // Keeps the current value for every argument whose bit is set in mask.
    public static DeviceSessionReporterState copy$default(DeviceSessionReporterState state, Timestamp lastMessageSentTime, Timestamp deviceSessionStartTime, UUID deviceSessionId, PositioningDTO currentPositioning, SessionInfo refreshWaitTime, Timestamp nextAllowedNativePositionTime, Job refreshJob, SessionInfo refreshPositionHysteresis, UUID customerId, DeviceInfo deviceInfo, String deviceOsVersion, EnabledFeatures enabledFeatures, List loadedMapKeys, int mask, Object marker) {
        // Bits follow parameter order, from 1 for lastMessageSentTime up to 4096 for
        // loadedMapKeys. With a bit clear the argument is used as passed, even when null, and copy
        // then applies its null checks. Example: mask 8191 keeps all thirteen fields, while 8183
        // (8191 minus bit 8) replaces only currentPositioning. marker is never read.
        if ((mask & 1) != 0) {
            lastMessageSentTime = state.lastMessageSentTime;
        }

        if ((mask & 2) != 0) {
            deviceSessionStartTime = state.deviceSessionStartTime;
        }

        if ((mask & 4) != 0) {
            deviceSessionId = state.deviceSessionId;
        }

        if ((mask & 8) != 0) {
            currentPositioning = state.currentPositioning;
        }

        if ((mask & 16) != 0) {
            refreshWaitTime = state.refreshWaitTime;
        }

        if ((mask & 32) != 0) {
            nextAllowedNativePositionTime = state.nextAllowedNativePositionTime;
        }

        if ((mask & 64) != 0) {
            refreshJob = state.refreshJob;
        }

        if ((mask & 128) != 0) {
            refreshPositionHysteresis = state.refreshPositionHysteresis;
        }

        if ((mask & 256) != 0) {
            customerId = state.customerId;
        }

        if ((mask & 512) != 0) {
            deviceInfo = state.deviceInfo;
        }

        if ((mask & 1024) != 0) {
            deviceOsVersion = state.deviceOsVersion;
        }

        if ((mask & 2048) != 0) {
            enabledFeatures = state.enabledFeatures;
        }

        if ((mask & 4096) != 0) {
            loadedMapKeys = state.loadedMapKeys;
        }

        // Routes through copy so the merged values meet the same null rules as a newly built
        // state.
        return state.copy(lastMessageSentTime, deviceSessionStartTime, deviceSessionId, currentPositioning, refreshWaitTime, nextAllowedNativePositionTime, refreshJob, refreshPositionHysteresis, customerId, deviceInfo, deviceOsVersion, enabledFeatures, loadedMapKeys);
    }

    public final Timestamp getLastMessageSentTime() {
        return this.lastMessageSentTime;
    }

    public final Timestamp getDeviceSessionStartTime() {
        return this.deviceSessionStartTime;
    }

    public final UUID getDeviceSessionId() {
        return this.deviceSessionId;
    }

    public final PositioningDTO getCurrentPositioning() {
        return this.currentPositioning;
    }

    public final SessionInfo getRefreshWaitTime() {
        return this.refreshWaitTime;
    }

    public final Timestamp getNextAllowedNativePositionTime() {
        return this.nextAllowedNativePositionTime;
    }

    public final Job getRefreshJob() {
        return this.refreshJob;
    }

    /**
     * Identical references are equal at once. Otherwise another DeviceSessionReporterState is
     * equal only when all 13 fields match under ParamChecks.areEqual, refreshJob and loadedMapKeys
     * included. A new field must be added here and in hashCode together.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DeviceSessionReporterState) {
                DeviceSessionReporterState state = (DeviceSessionReporterState)other;
                if (ParamChecks.areEqual(this.lastMessageSentTime, state.lastMessageSentTime) && ParamChecks.areEqual(this.deviceSessionStartTime, state.deviceSessionStartTime) && ParamChecks.areEqual(this.deviceSessionId, state.deviceSessionId) && ParamChecks.areEqual(this.currentPositioning, state.currentPositioning) && ParamChecks.areEqual(this.refreshWaitTime, state.refreshWaitTime) && ParamChecks.areEqual(this.nextAllowedNativePositionTime, state.nextAllowedNativePositionTime) && ParamChecks.areEqual(this.refreshJob, state.refreshJob) && ParamChecks.areEqual(this.refreshPositionHysteresis, state.refreshPositionHysteresis) && ParamChecks.areEqual(this.customerId, state.customerId) && ParamChecks.areEqual(this.deviceInfo, state.deviceInfo) && ParamChecks.areEqual(this.deviceOsVersion, state.deviceOsVersion) && ParamChecks.areEqual(this.enabledFeatures, state.enabledFeatures) && ParamChecks.areEqual(this.loadedMapKeys, state.loadedMapKeys)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final SessionInfo getRefreshPositionHysteresis() {
        return this.refreshPositionHysteresis;
    }

    public final UUID getCustomerId() {
        return this.customerId;
    }

    public final DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    /**
     * Combines the 13 field hashes in declaration order as result = (result + h) * 31, using 0 for
     * a null field and skipping the multiply after the last one. For two fields hashing to 3 and
     * 5, that gives 3 * 31 + 5 = 98. Order matters, so swapping two values usually changes the
     * result, and int overflow simply wraps. Equal states get equal hashes because the field list
     * matches equals.
     */
    @Override
    public int hashCode() {
        Timestamp lastMessageSentTime = this.lastMessageSentTime;
        // The first field has no earlier result to add, so its hash is multiplied by 31 directly.
        int result = (lastMessageSentTime != null ? lastMessageSentTime.hashCode() : 0) * 31;
        Timestamp deviceSessionStartTime = this.deviceSessionStartTime;
        result = (result + (deviceSessionStartTime != null ? deviceSessionStartTime.hashCode() : 0)) * 31;
        UUID deviceSessionId = this.deviceSessionId;
        int deviceSessionIdHash;
        if (deviceSessionId != null) {
            deviceSessionIdHash = deviceSessionId.hashCode();
        } else {
            deviceSessionIdHash = 0;
        }

        result = (result + deviceSessionIdHash) * 31;
        PositioningDTO currentPositioning = this.currentPositioning;
        int currentPositioningHash;
        if (currentPositioning != null) {
            currentPositioningHash = currentPositioning.hashCode();
        } else {
            currentPositioningHash = 0;
        }

        result = (result + currentPositioningHash) * 31;
        SessionInfo refreshWaitTime = this.refreshWaitTime;
        int refreshWaitTimeHash;
        if (refreshWaitTime != null) {
            refreshWaitTimeHash = refreshWaitTime.hashCode();
        } else {
            refreshWaitTimeHash = 0;
        }

        result = (result + refreshWaitTimeHash) * 31;
        Timestamp nextAllowedNativePositionTime = this.nextAllowedNativePositionTime;
        int nextAllowedNativePositionTimeHash;
        if (nextAllowedNativePositionTime != null) {
            nextAllowedNativePositionTimeHash = nextAllowedNativePositionTime.hashCode();
        } else {
            nextAllowedNativePositionTimeHash = 0;
        }

        result = (result + nextAllowedNativePositionTimeHash) * 31;
        Job refreshJob = this.refreshJob;
        int refreshJobHash;
        if (refreshJob != null) {
            refreshJobHash = refreshJob.hashCode();
        } else {
            refreshJobHash = 0;
        }

        result = (result + refreshJobHash) * 31;
        SessionInfo refreshPositionHysteresis = this.refreshPositionHysteresis;
        int refreshPositionHysteresisHash;
        if (refreshPositionHysteresis != null) {
            refreshPositionHysteresisHash = refreshPositionHysteresis.hashCode();
        } else {
            refreshPositionHysteresisHash = 0;
        }

        result = (result + refreshPositionHysteresisHash) * 31;
        UUID customerId = this.customerId;
        int customerIdHash;
        if (customerId != null) {
            customerIdHash = customerId.hashCode();
        } else {
            customerIdHash = 0;
        }

        result = (result + customerIdHash) * 31;
        DeviceInfo deviceInfo = this.deviceInfo;
        int deviceInfoHash;
        if (deviceInfo != null) {
            deviceInfoHash = deviceInfo.hashCode();
        } else {
            deviceInfoHash = 0;
        }

        result = (result + deviceInfoHash) * 31;
        String deviceOsVersion = this.deviceOsVersion;
        int deviceOsVersionHash;
        if (deviceOsVersion != null) {
            deviceOsVersionHash = deviceOsVersion.hashCode();
        } else {
            deviceOsVersionHash = 0;
        }

        result = (result + deviceOsVersionHash) * 31;
        EnabledFeatures enabledFeatures = this.enabledFeatures;
        int enabledFeaturesHash;
        if (enabledFeatures != null) {
            enabledFeaturesHash = enabledFeatures.hashCode();
        } else {
            enabledFeaturesHash = 0;
        }

        result = (result + enabledFeaturesHash) * 31;
        List<MapKey> loadedMapKeys = this.loadedMapKeys;
        int loadedMapKeysHash;
        if (loadedMapKeys != null) {
            loadedMapKeysHash = loadedMapKeys.hashCode();
        } else {
            loadedMapKeysHash = 0;
        }

        return result + loadedMapKeysHash;
    }

    public final String getDeviceOsVersion() {
        return this.deviceOsVersion;
    }

    public final EnabledFeatures getEnabledFeatures() {
        return this.enabledFeatures;
    }

    public final List<MapKey> getLoadedMapKeys() {
        return this.loadedMapKeys;
    }

    @Override
    public String toString() {
        // Lists all 13 fields in constructor order using each value's own toString; a null field
        // prints as "null".
        return "DeviceSessionReporterState(lastMessageSentTime=" + this.lastMessageSentTime + ", deviceSessionStartTime=" + this.deviceSessionStartTime + ", deviceSessionId=" + this.deviceSessionId + ", currentPositioning=" + this.currentPositioning + ", refreshWaitTime=" + this.refreshWaitTime + ", nextAllowedNativePositionTime=" + this.nextAllowedNativePositionTime + ", refreshJob=" + this.refreshJob + ", refreshPositionHysteresis=" + this.refreshPositionHysteresis + ", customerId=" + this.customerId + ", deviceInfo=" + this.deviceInfo + ", deviceOsVersion=" + this.deviceOsVersion + ", enabledFeatures=" + this.enabledFeatures + ", loadedMapKeys=" + this.loadedMapKeys + ")";
    }
}
