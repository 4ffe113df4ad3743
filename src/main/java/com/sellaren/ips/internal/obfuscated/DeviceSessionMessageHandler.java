/*
 * Declares one handle overload for each session message kind: start, stop and ready. Each receives
 * the reporter, its current DeviceSessionReporterState and the current time, and takes a
 * Continuation the way a Kotlin suspending function does, returning its result as Object.
 */
package com.sellaren.ips.internal.obfuscated;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface DeviceSessionMessageHandler {
    Object handle(DeviceSessionReporter deviceSessionReporterManager, DeviceSessionReporterState state, SessionMessage.StartDeviceSession message, Timestamp now, Continuation<? super Unit> continuation);

    Object handle(DeviceSessionReporter deviceSessionReporterManager, DeviceSessionReporterState state, SessionMessage.StopDeviceSession message, Timestamp now, Continuation<? super Unit> continuation);

    Object handle(DeviceSessionReporter deviceSessionReporterManager, DeviceSessionReporterState state, SessionMessage.ReadyEvent message, Timestamp now, Continuation<? super Unit> continuation);
}
