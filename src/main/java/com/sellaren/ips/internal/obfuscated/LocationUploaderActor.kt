/*
 * Keeps location upload state inside a single actor coroutine and uploads queued location batches
 * over HTTP. Callers post events through sendMessage, and the actor hands each event, along with
 * the current state, to onLocationUploaderMessage, whose returned state is kept for the next
 * event. A start event records the building and session and launches a timer that posts flush
 * events at the upload interval. Location updates feed the event queue, and flush or stop events
 * drain it into one batch upload. A stop event also closes the actor's channel, so any later
 * messages are dropped.
 */
package com.sellaren.ips.internal.obfuscated

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import java.util.UUID

class LocationUploaderActor(
    initialState: LocationUploaderState,
    private val locationUploaderActorScope: CoroutineScope,
    private val locationStackActor: LocationEventQueue,
    private val locationDataUploaderHttpClient: LocationDataUploaderHttpClient,
) {
    /**
     * The handler is passed as a function reference, so every state change happens on the actor's
     * coroutine, one event at a time.
     */
    private val stateActor = createLocationUploaderActor(locationUploaderActorScope, initialState, ::onLocationUploaderMessage)

    /**
     * Each message is sent from its own launched coroutine, so the caller never suspends, even
     * while the actor is busy handling an earlier event.
     */
    fun sendMessage(message: LocationServiceEvent) {
        locationUploaderActorScope.launch {
            try {
                stateActor.send(message)
            } catch (e: ClosedSendChannelException) {
                // Ignore sending messages to Actor when it has already been closed.
            }
        }
    }

    /**
     * Loops until the returned job is cancelled, which happens when it is stored as refreshJob and
     * a later start or a stop cancels it.
     */
    private fun scheduleLocationUploader(interval: Duration) =
        locationUploaderActorScope.launch {
            while (isActive) {
                delay(interval.toMillis())
                sendMessage(LocationServiceEvent.FlushLocations.INSTANCE)
                yield()
            }
        }

    private suspend fun onLocationUploaderMessage(
        message: LocationServiceEvent,
        state: LocationUploaderState,
    ): LocationUploaderState =
        when (message) {
            is LocationServiceEvent.LocationUpdate -> applyLocationUpdate(message, state)
            is LocationServiceEvent.FlushLocations -> uploadLocations(message, state)
            is LocationServiceEvent.StartLocationsLogging -> applyBuildingChange(message, state)
            is LocationServiceEvent.StopLocationsLogging -> stopLocationLogging(message, state).also { stateActor.close() }
        }

    private fun applyLocationUpdate(
        message: LocationServiceEvent.LocationUpdate,
        state: LocationUploaderState,
    ) = state.also {
        // Only BLE and WIFI fixes are queued, STEP queues a Reset, and any other status is
        // ignored. The state is returned unchanged in every case.
        when (message.navFilterStatus) {
            NavFilterStatus.BLE, NavFilterStatus.WIFI -> locationStackActor.push(
                LocationEvent.PushLocation(
                    message.location,
                    message.uncertaintyRadius,
                    message.heading,
                    message.locationStatus,
                    message.applicationState,
                    message.timestamp
                )
            )
            NavFilterStatus.STEP -> locationStackActor.push(LocationEvent.Reset.INSTANCE)
            else -> Unit
        }
    }

    private fun applyBuildingChange(
        message: LocationServiceEvent.StartLocationsLogging,
        state: LocationUploaderState,
    ) = state.run {
        // A building that differs from the stored one first queues an Idle event. This includes
        // the first start, when the stored value may still be unset.
        if (message.buildingId != buildingId) locationStackActor.push(LocationEvent.Idle.INSTANCE)
        // A repeated start replaces the upload timer instead of adding one.
        refreshJob?.cancel()
        copy(
            buildingId = message.buildingId,
            apiKey = apiKey,
            deviceSessionId = message.deviceSessionId,
            refreshJob = scheduleLocationUploader(message.uploadInterval),
            uploadLocations = true,
            lastUploadInstant = Instant.now(),
            uploadInterval = message.uploadInterval
        )
    }

    private suspend fun stopLocationLogging(
        message: LocationServiceEvent.StopLocationsLogging,
        state: LocationUploaderState,
    ) =
        state.run {
            // The upload and the new lastUploadInstant share one timestamp, so the batch time
            // matches the recorded state.
            val now = Instant.now()
            val buildingId = buildingId
            val deviceSessionId = deviceSessionId
            refreshJob?.cancel()
            // A final batch is sent only when a building and a session were set by an earlier
            // start.
            if (buildingId != null && deviceSessionId != null) {
                uploadLocationBatch(apiKey, buildingId, deviceSessionId, now)
            }
            copy(refreshJob = null, uploadLocations = false, uploadInterval = null, lastUploadInstant = now)
        }

    private suspend fun uploadLocations(
        message: LocationServiceEvent.FlushLocations,
        state: LocationUploaderState,
    ) =
        Instant.now().let { now ->
            state.run {
                // If any of these three values is missing, nothing is uploaded and only the
                // timestamp moves forward.
                val deviceSessionId = deviceSessionId ?: return@run copy(lastUploadInstant = now)
                val buildingId = buildingId ?: return@run copy(lastUploadInstant = now)
                val interval = uploadInterval ?: return@run copy(lastUploadInstant = now)
                when {
                    // The upload happens only if more than one interval has passed since the last
                    // flush. With a 30 s interval and the last flush at t=0, a flush at t=31
                    // uploads, while a flush at exactly t=30 does not, because isBefore is strict.
                    lastUploadInstant.plus(interval).isBefore(now) -> copy(lastUploadInstant = now).apply {
                        uploadLocationBatch(apiKey, buildingId, deviceSessionId, now)
                    }
                    else -> copy(lastUploadInstant = now)
                }
            }
        }

    private suspend fun uploadLocationBatch(
        apiKey: String?,
        buildingId: UUID,
        deviceSessionId: UUID,
        now: Instant
    ) {
        // withContext waits for its launched child, so the HTTP upload finishes, or its exception
        // propagates, before the actor handles the next event.
        withContext(Dispatchers.IO) {
            // An empty queue skips the HTTP call entirely.
            locationStackActor.takeLocations().takeIf(Collection<LocationRecord>::isNotEmpty)?.let {
                launch(CoroutineName("location-batch-upload")) {
                    locationDataUploaderHttpClient.upload(
                        apiKey,
                        buildingId.toString(),
                        LocationDataBatch(deviceSessionId.toString(), now.toEpochMilli(), it)
                    )
                }
            }
        }
    }
}

/**
 * Public entry point that builds the state-holding actor and returns only its send side.
 */
fun createLocationUploaderActor(
    actorSystem: CoroutineScope,
    initialState: LocationUploaderState,
    handleEvent: suspend (LocationServiceEvent, LocationUploaderState) -> LocationUploaderState
): SendChannel<LocationServiceEvent> {
    return buildLocationUploaderActor(actorSystem, initialState, handleEvent)
}

private fun buildLocationUploaderActor(
    actorSystem: CoroutineScope,
    initialState: LocationUploaderState,
    handleEvent: suspend (LocationServiceEvent, LocationUploaderState) -> LocationUploaderState
): SendChannel<LocationServiceEvent> {
    // The state lives in a local variable that only this coroutine touches, so handlers never run
    // concurrently. Once the channel is closed, consumeEach ends and the actor finishes.
    return actorSystem.actor<LocationServiceEvent>(CoroutineName("location-uploader-actor")) {
        var state = initialState
        // Each event yields the state handed to the next one.
        channel.consumeEach { event ->
            state = handleEvent(event, state)
        }
    }
}
