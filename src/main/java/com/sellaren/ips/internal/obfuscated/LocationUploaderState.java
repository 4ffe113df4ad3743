/*
 * Holds an immutable snapshot of the location uploader's settings. It holds the API key, a
 * coroutine refresh job, device session and building ids, whether uploading is on, the upload
 * interval and the time of the last upload. Only the API key and the last-upload instant are
 * required; the rest may be null. New states come from copy or copy$default, and equality covers
 * all seven fields.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.Job;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

import java.util.UUID;

public final class LocationUploaderState {
    private final String apiKey;
    private final Job refreshJob;
    private final UUID deviceSessionId;
    private final UUID buildingId;
    private final boolean uploadLocations;
    private final Duration uploadInterval;
    private final Instant lastUploadInstant;

    public LocationUploaderState(String apiKey, Job refreshJob, UUID deviceSessionId, UUID buildingId, boolean uploadLocations, Duration uploadInterval, Instant lastUploadInstant) {
        ParamChecks.checkParameterIsNotNull(apiKey, "apiKey");
        ParamChecks.checkParameterIsNotNull(lastUploadInstant, "lastUploadInstant");
        this.apiKey = apiKey;
        this.refreshJob = refreshJob;
        this.deviceSessionId = deviceSessionId;
        this.buildingId = buildingId;
        this.uploadLocations = uploadLocations;
        this.uploadInterval = uploadInterval;
        this.lastUploadInstant = lastUploadInstant;
    }

    // Each set bit of defaultsMask makes the matching parameter take its default value.
    public LocationUploaderState(String apiKey, Job refreshJob, UUID deviceSessionId, UUID buildingId, boolean uploadLocations, Duration uploadInterval, Instant lastUploadInstant, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 64 fills lastUploadInstant from Instant.now() at call time, so two states built this
        // way a moment apart hold different instants and do not compare equal. Bit 1 is never
        // tested, so apiKey always comes from the caller. Mask 62 (2 through 32) gives a null job,
        // ids and interval, and uploadLocations false.
        this(apiKey, (defaultsMask & 2) != 0 ? null : refreshJob, (defaultsMask & 4) != 0 ? null : deviceSessionId, (defaultsMask & 8) != 0 ? null : buildingId, (defaultsMask & 16) != 0 ? false : uploadLocations, (defaultsMask & 32) != 0 ? null : uploadInterval, (defaultsMask & 64) != 0 ? Instant.now() : lastUploadInstant);
    }

    // Each set bit of defaultsMask keeps the matching value of the given state.
    public static LocationUploaderState copy$default(LocationUploaderState state, String apiKey, Job refreshJob, UUID deviceSessionId, UUID buildingId, boolean uploadLocations, Duration uploadInterval, Instant lastUploadInstant, int defaultsMask, Object marker) {
        // The marker is ignored. Mask 63 (bits 1 through 32) keeps every field of state except
        // lastUploadInstant, which takes the passed value.
        return state.copy((defaultsMask & 1) != 0 ? state.apiKey : apiKey, (defaultsMask & 2) != 0 ? state.refreshJob : refreshJob, (defaultsMask & 4) != 0 ? state.deviceSessionId : deviceSessionId, (defaultsMask & 8) != 0 ? state.buildingId : buildingId, (defaultsMask & 16) != 0 ? state.uploadLocations : uploadLocations, (defaultsMask & 32) != 0 ? state.uploadInterval : uploadInterval, (defaultsMask & 64) != 0 ? state.lastUploadInstant : lastUploadInstant);
    }

    /**
     * Checks the two required fields again and builds a new state, leaving the receiver unchanged.
     */
    public final LocationUploaderState copy(String apiKey, Job refreshJob, UUID deviceSessionId, UUID buildingId, boolean uploadLocations, Duration uploadInterval, Instant lastUploadInstant) {
        ParamChecks.checkParameterIsNotNull(apiKey, "apiKey");
        ParamChecks.checkParameterIsNotNull(lastUploadInstant, "lastUploadInstant");
        return new LocationUploaderState(apiKey, refreshJob, deviceSessionId, buildingId, uploadLocations, uploadInterval, lastUploadInstant);
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    public final Job getRefreshJob() {
        return this.refreshJob;
    }

    public final UUID getDeviceSessionId() {
        return this.deviceSessionId;
    }

    public final UUID getBuildingId() {
        return this.buildingId;
    }

    public final boolean getUploadLocations() {
        return this.uploadLocations;
    }

    public final Duration getUploadInterval() {
        return this.uploadInterval;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LocationUploaderState) {
                LocationUploaderState other = (LocationUploaderState) obj;
                // refreshJob takes part in equality, so states holding different job instances are
                // compared through the job's own equals.
                if (ParamChecks.areEqual(this.apiKey, other.apiKey) && ParamChecks.areEqual(this.refreshJob, other.refreshJob) && ParamChecks.areEqual(this.deviceSessionId, other.deviceSessionId) && ParamChecks.areEqual(this.buildingId, other.buildingId) && this.uploadLocations == other.uploadLocations && ParamChecks.areEqual(this.uploadInterval, other.uploadInterval) && ParamChecks.areEqual(this.lastUploadInstant, other.lastUploadInstant)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final Instant getLastUploadInstant() {
        return this.lastUploadInstant;
    }

    @Override
    public int hashCode() {
        String apiKey = this.apiKey;
        int i = 0;
        int hashCode = (apiKey != null ? apiKey.hashCode() : 0) * 31;
        Job refreshJob = this.refreshJob;
        // Uses the same multiply-by-31 combination over all seven fields in declaration order,
        // with uploadLocations adding 1 or 0.
        int hashCode2 = ((((((((((refreshJob != null ? refreshJob.hashCode() : 0) + hashCode) * 31) + (this.deviceSessionId != null ? this.deviceSessionId.hashCode() : 0)) * 31) + (this.buildingId != null ? this.buildingId.hashCode() : 0)) * 31) + (this.uploadLocations ? 1 : 0)) * 31) + (this.uploadInterval != null ? this.uploadInterval.hashCode() : 0)) * 31;
        Instant lastUploadInstant = this.lastUploadInstant;
        if (lastUploadInstant != null) {
            i = lastUploadInstant.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        return "LocationUploaderState(apiKey=" + this.apiKey + ", refreshJob=" + this.refreshJob + ", deviceSessionId=" + this.deviceSessionId + ", buildingId=" + this.buildingId + ", uploadLocations=" + this.uploadLocations + ", uploadInterval=" + this.uploadInterval + ", lastUploadInstant=" + this.lastUploadInstant + ")";
    }
}
