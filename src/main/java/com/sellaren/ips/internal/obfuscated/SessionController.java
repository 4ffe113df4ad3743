package com.sellaren.ips.internal.obfuscated;

/**
 * In SessionControllerImpl, position updates go to the location uploader. Session start, stop and
 * map changes go to the device session reporter.
 */
public interface SessionController {
    /**
     * Starts a new device session.
     */
    void startSession();

    /**
     * Reports the current position.
     *
     * @param params the location information.
     */
    void submitPositionUpdate(LocationChangedParams params);

    /**
     * Reports a change of the map info and location source.
     *
     * @param params the map info and location source.
     */
    void submitMapInfoUpdate(LocationSourceChangedParams params);

    /**
     * Reports the map info and location source that were set.
     *
     * @param params the map info and location source.
     */
    void submitLocationUpdate(MapChangedParams params);

    /**
     * Stops both location logging and the device session.
     */
    void stopSession();
}
