/*
 * Sends each kind of device-session message to one suspend callback. The three handle overloads of
 * DeviceSessionMessageHandler are written here by delegation, so an implementer writes only
 * onStartDeviceSession, onEndDeviceSession and onRefreshDeviceSession. Each callback gets the
 * reporter, its state and the message unchanged.
 */
package com.sellaren.ips.internal.obfuscated

/**
 * Does the backend work of the device-session messages: [handle] takes each message kind to its
 * handler.
 */
internal interface DeviceSessionUploader : DeviceSessionMessageHandler {
    suspend fun onStartDeviceSession(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, event: SessionMessage.StartDeviceSession, timestamp: Timestamp)

    suspend fun onEndDeviceSession(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, event: SessionMessage.StopDeviceSession, timestamp: Timestamp)

    suspend fun onRefreshDeviceSession(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, event: SessionMessage.ReadyEvent, timestamp: Timestamp)

    /**
     * The overload is picked by the message's static type at compile time, and the message's send
     * time becomes the callback's timestamp.
     */
    override suspend fun handle(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, message: SessionMessage.StartDeviceSession, messageSentTime: Timestamp) =
        onStartDeviceSession(reporter, state, message, messageSentTime)

    override suspend fun handle(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, message: SessionMessage.StopDeviceSession, messageSentTime: Timestamp) =
        onEndDeviceSession(reporter, state, message, messageSentTime)

    /**
     * A ReadyEvent, not a message named for refreshing, is what triggers onRefreshDeviceSession.
     */
    override suspend fun handle(reporter: DeviceSessionReporter, state: DeviceSessionReporterState, message: SessionMessage.ReadyEvent, messageSentTime: Timestamp) =
        onRefreshDeviceSession(reporter, state, message, messageSentTime)
}
