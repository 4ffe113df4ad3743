package com.sellaren.ips.internal;

import com.sellaren.ips.SellarenIPSError;
import com.sellaren.ips.internal.obfuscated.EventStream;
import com.sellaren.ips.internal.obfuscated.PositioningMap;

/**
 * An interface which defines methods for map session based classes.
 */
public interface MapSession {
    /**
     * The positioning map which is currently selected in the session.
     */
    PositioningMap getPositioningMap();

    /**
     * Errors encountered during the loading of map data.
     */
    EventStream<SellarenIPSError> getLoadFailures();

    /**
     * Starts loading the map data.
     */
    void startLoading();
}
