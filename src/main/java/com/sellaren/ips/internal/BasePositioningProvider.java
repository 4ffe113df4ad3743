package com.sellaren.ips.internal;

import com.sellaren.ips.FloorId;
import com.sellaren.ips.Heading;
import com.sellaren.ips.Location;
import com.sellaren.ips.LocationAvailability;
import com.sellaren.ips.LocationSource;
import com.sellaren.ips.PositioningApi;
import com.sellaren.ips.internal.obfuscated.MainThreadHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the SDK's positioning providers: keeps the PositioningApi listeners and hands each
 * published update to all of them, in the order they were added.
 */
public abstract class BasePositioningProvider implements PositioningApi
{
    private final MainThreadHandler mainThreadHandler;
    private final CopyOnWriteArrayList<PositioningApi.Listener> listeners = new CopyOnWriteArrayList<>();

    protected BasePositioningProvider(MainThreadHandler mainThreadHandler)
    {
        this.mainThreadHandler = mainThreadHandler;
    }

    public final MainThreadHandler getMainThreadHandler()
    {
        return mainThreadHandler;
    }

    @Override
    public void addListener(PositioningApi.Listener listener)
    {
        listeners.addIfAbsent(listener);
    }

    protected final void publish(Location location)
    {
        for (PositioningApi.Listener listener : listeners) listener.onLocationUpdated(location);
    }

    protected final void publish(Heading heading)
    {
        for (PositioningApi.Listener listener : listeners) listener.onHeadingUpdated(heading);
    }

    protected final void publish(LocationAvailability locationAvailability)
    {
        for (PositioningApi.Listener listener : listeners) listener.onLocationAvailabilityUpdated(locationAvailability);
    }

    protected final void publish(LocationSource locationSource)
    {
        for (PositioningApi.Listener listener : listeners) listener.onLocationSourceUpdated(locationSource);
    }

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    /**
     * Starts positioning afresh: stopped, then started again.
     */
    public void reset()
    {
        stop();
        start();
    }

    /**
     * The floor number of a floor of the current map; null, not known, unless a provider knows
     * its floors.
     */
    public Integer getFloorNr(FloorId floorId)
    {
        return null;
    }
}
