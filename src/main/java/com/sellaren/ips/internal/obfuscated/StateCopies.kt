/*
 * Gives each of three state types a copy that takes named arguments. Every parameter defaults to
 * the receiver's current value, so a caller names only the fields that change: for example,
 * state.copy(refreshJob = null) keeps the other twelve values of a DeviceSessionReporterState.
 * Each body then passes every value, in declaration order, to the state's positional copy. That
 * order must match the positional copy's parameters exactly. Swapping two values of the same type,
 * such as deviceSessionId and customerId (both UUID) or refreshWaitTime and
 * refreshPositionHysteresis (both SessionInfo), would still compile but would store each value in
 * the other's field.
 */
package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.MapKey
import com.sellaren.ips.internal.lib.dto.PositioningDTO
import kotlinx.coroutines.Job
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import java.util.UUID

// The named-argument form of the Java states' copy: what is not named keeps its value.

internal fun DeviceSessionReporterState.copy(
    lastMessageSentTime: Timestamp = this.lastMessageSentTime,
    deviceSessionStartTime: Timestamp? = this.deviceSessionStartTime,
    deviceSessionId: UUID? = this.deviceSessionId,
    currentPositioning: PositioningDTO = this.currentPositioning,
    refreshWaitTime: SessionInfo = this.refreshWaitTime,
    nextAllowedNativePositionTime: Timestamp = this.nextAllowedNativePositionTime,
    refreshJob: Job? = this.refreshJob,
    refreshPositionHysteresis: SessionInfo = this.refreshPositionHysteresis,
    customerId: UUID = this.customerId,
    deviceInfo: DeviceInfo = this.deviceInfo,
    deviceOsVersion: String = this.deviceOsVersion,
    enabledFeatures: EnabledFeatures = this.enabledFeatures,
    loadedMapKeys: List<MapKey> = this.loadedMapKeys
): DeviceSessionReporterState = copy(
    lastMessageSentTime, deviceSessionStartTime, deviceSessionId, currentPositioning, refreshWaitTime,
    nextAllowedNativePositionTime, refreshJob, refreshPositionHysteresis, customerId, deviceInfo, deviceOsVersion,
    enabledFeatures, loadedMapKeys
)

/**
 * Here the neighbouring parameters stepsSinceLastWrite (Int) and minimumDistanceBetweenLocations
 * (Long) differ in type, so the compiler catches a swap between those two.
 */
internal fun LocationStackState.copy(
    savedLocations: List<LoggedLocation> = this.savedLocations,
    lastLocation: LoggedLocation? = this.lastLocation,
    stepsSinceLastWrite: Int = this.stepsSinceLastWrite,
    minimumDistanceBetweenLocations: Long = this.minimumDistanceBetweenLocations,
    minimumTimeBetweenLocations: Duration = this.minimumTimeBetweenLocations,
    forceDbUploads: Boolean = this.forceDbUploads
): LocationStackState = copy(
    savedLocations, lastLocation, stepsSinceLastWrite, minimumDistanceBetweenLocations, minimumTimeBetweenLocations,
    forceDbUploads
)

/**
 * deviceSessionId and buildingId are both UUID?, so their order in the positional call is checked
 * only by reading it.
 */
internal fun LocationUploaderState.copy(
    apiKey: String = this.apiKey,
    refreshJob: Job? = this.refreshJob,
    deviceSessionId: UUID? = this.deviceSessionId,
    buildingId: UUID? = this.buildingId,
    uploadLocations: Boolean = this.uploadLocations,
    uploadInterval: Duration? = this.uploadInterval,
    lastUploadInstant: Instant = this.lastUploadInstant
): LocationUploaderState = copy(
    apiKey, refreshJob, deviceSessionId, buildingId, uploadLocations, uploadInterval, lastUploadInstant
)
