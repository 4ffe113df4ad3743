/*
 * Makes the start, refresh and stop HTTP calls for a device session on the IO dispatcher. After
 * each call that yields a session id, it sends a DeviceSessionUpdate with that id and the
 * timestamp back to the reporter. Refresh and stop need a session id already in the reporter's
 * state and otherwise do nothing. Refresh can also start or stop location logging through the
 * location uploader actor, but only for an IPS position with an interval in the response.
 */
package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.internal.lib.dto.PositioningDTO
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.Duration

/**
 * Holds no state of its own. Every session fact comes in through the state argument and goes back
 * out as a message.
 */
internal class DeviceSessionUploaderImpl(
        private val locationUploaderActor: LocationUploaderActor,
        private val deviceSessionHttpClient: DeviceSessionHttpClient
) : DeviceSessionUploader {
    override suspend fun onEndDeviceSession(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, event: SessionMessage.StopDeviceSession, timestamp: Timestamp) {
        withContext(Dispatchers.IO) {
            // Without a session id, stop makes no HTTP call and sends no update.
            val deviceSessionId = state.deviceSessionId ?: return@withContext
            deviceSessionHttpClient.stopDeviceSession(deviceSessionId, state.currentPositioning)
            // The update is sent only once stopDeviceSession has returned.
            sendDeviceSessionUpdate(deviceSessionId, timestamp, reporter)
        }
    }

    override suspend fun onRefreshDeviceSession(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, event: SessionMessage.ReadyEvent, timestamp: Timestamp) {
        withContext(Dispatchers.IO) {
            // Without a session id, refresh sends nothing to the server and nothing to the
            // location uploader.
            val deviceSessionId = state.deviceSessionId ?: return@withContext
            // The refresh reports the state's current positioning, so the server sees the latest
            // value the reporter holds.
            val responseDto = deviceSessionHttpClient.refreshDeviceSession(sessionId = deviceSessionId, position = state.currentPositioning)
            sendDeviceSessionUpdate(deviceSessionId, timestamp, reporter)

            // A null response or a null logLocation counts as false. A null response also has no
            // interval, so it ends at the next line. False therefore only stops logging when an
            // interval is given. An interval of 30 becomes Duration.ofSeconds(30).
            val shouldLogLocations = responseDto?.logLocation ?: false
            // Without an interval the refresh ends here. For an IPS position, logLocation true
            // starts logging and false stops it.
            val locUpdateInterval = responseDto?.locUpdateInterval?.toLong()?.let { Duration.ofSeconds(it) } ?: return@withContext
            (state.currentPositioning as? PositioningDTO.IPSPosition)?.buildingId
                    ?.let { buildingId -> sendLocationLoggingEvent(shouldLogLocations, buildingId, locUpdateInterval, deviceSessionId) }
        }
    }

    override suspend fun onStartDeviceSession(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, event: SessionMessage.StartDeviceSession, timestamp: Timestamp) {
        withContext(Dispatchers.IO) {
            // Start needs no prior session id. It builds the device description from the state's
            // device info, enabled features, loaded map keys and OS version.
            val responseDto = deviceSessionHttpClient.startDeviceSession(
                    deviceInfoDto = DeviceInfoMapper.toDTO(state.deviceInfo, state.enabledFeatures, state.loadedMapKeys, state.deviceOsVersion),
                    customerId = state.customerId,
                    eventCreatedTime = event.eventCreatedTime
            )
            // If the response or its id is null, no update is sent and the reporter's state gets
            // no session id.
            val deviceSessionId = responseDto?.deviceSessionId ?: return@withContext
            sendDeviceSessionUpdate(deviceSessionId, timestamp, reporter)
        }
    }

    /**
     * The new id goes back to the reporter as a message, so it reaches the reporter's state
     * through its own message handling.
     */
    private fun sendDeviceSessionUpdate(
            deviceSessionId: UUID,
            timestamp: Timestamp,
            reporter: DeviceSessionReporter
    ) {
        val deviceSessionUpdate = SessionMessage.DeviceSessionUpdate(deviceSessionId, timestamp)
        reporter.send(deviceSessionUpdate)
    }

    /**
     * When logging should run, the message carries building, interval and session id. Otherwise it
     * is the shared stop instance, which needs no data.
     */
    private fun sendLocationLoggingEvent(shouldLogLocations: Boolean, buildingId: UUID, locUpdateInterval: Duration, deviceSessionId: UUID) {
        val message: LocationServiceEvent
        if (shouldLogLocations) {
            message = LocationServiceEvent.StartLocationsLogging(buildingId, locUpdateInterval, deviceSessionId)
        } else {
            message = LocationServiceEvent.StopLocationsLogging.INSTANCE
        }

        locationUploaderActor.sendMessage(message)
    }
}
