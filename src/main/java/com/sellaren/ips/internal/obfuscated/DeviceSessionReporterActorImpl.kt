/*
 * Keeps device session reporting state inside an actor. Every message goes through send into the
 * messages channel, and onDeviceSessionMessage routes it to a handler that returns a copy of the
 * state. Start and stop upload through deviceSessionUploader before the state changes, and stop
 * closes the channel. Position changes and a background refresh job both feed ReadyEvent back into
 * the same channel. Each accepted ReadyEvent uploads the state and restarts that job, so uploads
 * repeat at the refresh wait time while the session lives.
 */
package com.sellaren.ips.internal.obfuscated

import com.sellaren.ips.internal.lib.dto.PositioningDTO
import com.sellaren.ips.internal.obfuscated.SessionMessage.DeviceSessionUpdate
import com.sellaren.ips.internal.obfuscated.SessionMessage.GetDeviceSessionState
import com.sellaren.ips.internal.obfuscated.SessionMessage.PositioningUpdate
import com.sellaren.ips.internal.obfuscated.SessionMessage.ReadyEvent
import com.sellaren.ips.internal.obfuscated.SessionMessage.StartDeviceSession
import com.sellaren.ips.internal.obfuscated.SessionMessage.StopDeviceSession
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * Задача класса - переотправлять с определённой периодичностью сигналы состояния
 */
internal class DeviceSessionReporterActorImpl(
    initialState: DeviceSessionReporterState,
    private val deviceSessionUploader: DeviceSessionUploader,
    val deviceSessionReporterScope: CoroutineScope
) : DeviceSessionReporter {

    /**
     * The actor is built with onDeviceSessionMessage as its reducer, so the state it holds is
     * whatever that function returns for each message.
     */
    private val messages = createDeviceSessionActor(
        scope = deviceSessionReporterScope,
        initialState = initialState,
        reducer = ::onDeviceSessionMessage
    )

    private fun onDeviceSessionCreated(
        message: DeviceSessionUpdate,
        state: DeviceSessionReporterState
    ): DeviceSessionReporterState = state.copy(
        lastMessageSentTime = message.lastMessageSentTime,
        deviceSessionId = message.deviceSessionId
    )

    private fun onPositionUpdated(
        message: PositioningUpdate,
        state: DeviceSessionReporterState
    ): DeviceSessionReporterState {
        val currentPositioning = toPositioningDTO(message.locationSource, message.mapInfo)
        // An unchanged positioning returns the same state and sends no ReadyEvent, so repeated
        // identical location updates cause no upload.
        if (isSamePositioning(currentPositioning, state.currentPositioning))
            return state

        val nextAllowedNativePositionTime = when (currentPositioning) {
            is PositioningDTO.IPSPosition -> {
                // Only an IPS position moves the native hold-off forward. For example, an IPS fix
                // followed by a native one makes refreshes return early until the time derived
                // from refreshPositionHysteresis has passed.
                Timestamp.now().nextAllowedPositionTime(state.refreshPositionHysteresis)
            }

            else -> {
                state.nextAllowedNativePositionTime
            }
        }
        // send only launches a coroutine that enqueues the event. The refresh therefore runs as a
        // later message, after this copy with the new positioning is returned.
        send(ReadyEvent.INSTANCE)
        return state.copy(
            currentPositioning = currentPositioning,
            nextAllowedNativePositionTime = nextAllowedNativePositionTime
        )
    }

    private suspend fun onStartDeviceSession(
        message: StartDeviceSession,
        state: DeviceSessionReporterState
    ): DeviceSessionReporterState {
        deviceSessionUploader.handle(
            reporter = this,
            state = state,
            message = message,
            messageSentTime = Timestamp.now()
        )
        // The upload is awaited before the old refresh job is replaced, so the first periodic
        // refresh comes one wait time after the start upload.
        state.refreshJob?.cancel("recreating the refresh job")
        val refreshJob = createRefreshJob(state.refreshWaitTime)
        return state.copy(
            deviceSessionStartTime = message.deviceSessionStartTime,
            refreshJob = refreshJob
        )
    }

    private suspend fun onEndDeviceSession(
        message: StopDeviceSession,
        state: DeviceSessionReporterState
    ): DeviceSessionReporterState {
        val now = Timestamp.now()
        state.refreshJob?.cancel()
        deviceSessionUploader.handle(
            reporter = this,
            state = state,
            message = message,
            messageSentTime = now
        )
        // Closing the channel after the final upload ends the refresh loop at its next check, and
        // makes send drop any later message.
        close()
        return state.copy(refreshJob = null)
    }

    private suspend fun onRefreshDeviceSession(
        message: ReadyEvent,
        state: DeviceSessionReporterState
    ): DeviceSessionReporterState {
        val messageSentTime = Timestamp.now()
        when (val currentPositioning = state.currentPositioning) {
            is PositioningDTO.NativePosition -> {
                val nextAllowedNativePositionTime = state.nextAllowedNativePositionTime
                // Returning early keeps the running refresh job and the old lastMessageSentTime,
                // so the job tries again after its next wait.
                if (nextAllowedNativePositionTime.isAfter(messageSentTime))
                    return state
            }

            else -> {}
        }
        state.refreshJob?.cancel()
        // The upload runs in its own coroutine so the actor does not wait on it. It receives the
        // state from before this copy, with messageSentTime passed separately.
        deviceSessionReporterScope.launch {
            deviceSessionUploader.handle(
                reporter = this@DeviceSessionReporterActorImpl,
                state = state,
                message = message,
                messageSentTime = messageSentTime
            )
        }
        val refreshJob = createRefreshJob(state.refreshWaitTime)
        return state.copy(lastMessageSentTime = messageSentTime, refreshJob = refreshJob)
    }

    // Periodically asks the actor to refresh the device session until the scope or the actor is closed
    private suspend fun createRefreshJob(
        sessionInfo: SessionInfo
    ): Job = deviceSessionReporterScope.launch(CoroutineName("refresh-device-session-job")) {
        // Checking before the first delay avoids waiting a full interval on a closed actor.
        if (!isActive || messages.isClosedForSend)
            return@launch
        delay(sessionInfo.waitTime)
        while (true) {
            if (isActive && !messages.isClosedForSend)
                send(ReadyEvent.INSTANCE)
            yield()
            if (!isActive || messages.isClosedForSend)
                break
            delay(sessionInfo.waitTime)
        }
    }

    private suspend fun onDeviceSessionMessage(
        message: SessionMessage,
        state: DeviceSessionReporterState
    ): DeviceSessionReporterState = when (message) {
        is DeviceSessionUpdate -> onDeviceSessionCreated(message, state)
        is PositioningUpdate -> onPositionUpdated(message, state)
        is StartDeviceSession -> onStartDeviceSession(message, state)
        is StopDeviceSession -> onEndDeviceSession(message, state)
        is ReadyEvent -> onRefreshDeviceSession(message, state)
        is GetDeviceSessionState -> {
            // Completing the deferred hands the caller the current state without changing it.
            message.deferred.complete(state)
            state
        }
    }

    suspend fun close() {
        messages.close()
    }

    override fun send(message: SessionMessage) {
        deviceSessionReporterScope.launch {
            try {
                // Messages sent after close are silently discarded here.
                messages.send(message)
            } catch (e: ClosedSendChannelException) {
                //do nothing
            }
        }
    }
}
