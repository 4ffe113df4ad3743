/*
 * Receives SessionMessage values sent by SessionControllerImpl for session start, stop and map
 * updates.
 */
package com.sellaren.ips.internal.obfuscated;

public interface DeviceSessionReporter {
    void send(SessionMessage message);
}
