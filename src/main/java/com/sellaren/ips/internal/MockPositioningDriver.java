/*
 * Replays scripted positioning events as a positioning provider. start() sets the running flag and
 * starts zone detection. When a map source exists, it also forwards map-load failures to the
 * status listener. It then submits an event loop to a single worker thread. The loop takes one
 * event from the mock provider, sleeps for its delay, and posts a dispatcher to the main-thread
 * handler. That dispatcher publishes the payload by event type and feeds locations and
 * availability to zone detection. stop() clears the flag, disposes the failure subscription and
 * stops zone detection.
 */
package com.sellaren.ips.internal;

import com.sellaren.ips.FloorId;
import com.sellaren.ips.Heading;
import com.sellaren.ips.Location;
import com.sellaren.ips.LocationAvailability;
import com.sellaren.ips.LocationSource;
import com.sellaren.ips.SellarenIPS;
import com.sellaren.ips.SellarenIPSError;
import com.sellaren.ips.internal.obfuscated.DeliveryHandler;
import com.sellaren.ips.internal.obfuscated.EventListener;
import com.sellaren.ips.internal.obfuscated.MainThreadHandler;
import com.sellaren.ips.internal.obfuscated.MapInfo;
import com.sellaren.ips.internal.obfuscated.ParamChecks;
import com.sellaren.ips.internal.obfuscated.PositioningMap;
import com.sellaren.ips.internal.obfuscated.Subscription;
import com.sellaren.ips.internal.obfuscated.ZoneDetectionData;
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManager;
import com.sellaren.ips.mocking.MockHeadingEvent;
import com.sellaren.ips.mocking.MockLocationAvailabilityEvent;
import com.sellaren.ips.mocking.MockLocationEvent;
import com.sellaren.ips.mocking.MockLocationSourceEvent;
import com.sellaren.ips.mocking.MockPositioningEvent;
import com.sellaren.ips.mocking.MockPositioningProvider;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MockPositioningDriver extends BasePositioningProvider
{
    /**
     * Source of the scripted events; it is polled only from the worker thread, one event per loop
     * pass.
     */
    private final MockPositioningProvider mockProvider;
    private final SellarenIPS.StatusListener statusListener;
    private final ZoneDetectionManager zoneDetectionManager;
    /**
     * May be null. In that case nothing is loaded, no load-failure subscription is made and
     * findMapId always returns null, so replayed locations never reach zone detection.
     */
    private final MapSession positioningSource;
    private final ExecutorService executor;
    private final DeliveryHandler deliveryHandler;
    /**
     * Holds the load-failure subscription made by start(); it is read and changed only inside the
     * synchronized blocks of start() and stop().
     */
    private final List<Subscription> subscriptions;
    /**
     * Written under the object lock but read by the worker loop without it, so it is volatile to
     * make a stop() visible to that thread.
     */
    private volatile boolean running;

    /**
     * Only the first four arguments are null-checked; positioningSource and deliveryHandler may be
     * null.
     */
    public MockPositioningDriver(MockPositioningProvider mockPositioningProvider, SellarenIPS.StatusListener statusListener, MainThreadHandler mainThreadHandler, ZoneDetectionManager zoneDetectionManager, MapSession positioningSource, DeliveryHandler deliveryHandler)
    {
        super(mainThreadHandler);
        ParamChecks.checkParameterIsNotNull(mockPositioningProvider, "mockPositioningProvider");
        ParamChecks.checkParameterIsNotNull(statusListener, "statusListener");
        ParamChecks.checkParameterIsNotNull(mainThreadHandler, "mainThreadHandler");
        ParamChecks.checkParameterIsNotNull(zoneDetectionManager, "zoneDetectionManager");
        mockProvider = mockPositioningProvider;
        this.statusListener = statusListener;
        this.zoneDetectionManager = zoneDetectionManager;
        this.positioningSource = positioningSource;
        this.deliveryHandler = deliveryHandler;
        // A single worker keeps replay strictly sequential, with one event loop at a time. Once idle
        // it ends, so a stopped and discarded driver leaves no thread behind; start() makes another.
        ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        worker.allowCoreThreadTimeOut(true);
        executor = worker;
        subscriptions = new ArrayList();
        // Loading begins here rather than in start(), so a map may already be available when the
        // first location is replayed.
        if (positioningSource != null)
        {
            positioningSource.startLoading();
        }
    }

    /**
     * Walks from source to loaded map to map info. A null at any step, such as before the map has
     * loaded, yields null.
     */
    private String findMapId()
    {
        PositioningMap positioningMap;
        MapInfo mapInfo;
        positioningMap = null;
        if (positioningSource != null)
        {
            positioningMap = positioningSource.getPositioningMap();
        }

        if (positioningMap != null)
        {
            mapInfo = positioningMap.getMapInfo();
        } else
        {
            mapInfo = null;
        }

        if (mapInfo != null)
        {
            return mapInfo.getMapId();
        } else
        {
            return null;
        }
    }

    private void runEventLoop()
    {
        try
        {
            while (true)
            {
                // This is the only exit on a normal stop; otherwise the loop runs until the
                // provider or the sleep throws.
                if (!running)
                {
                    return;
                }
                final MockPositioningEvent nextEvent = mockProvider.yieldNextMockPositioningEvent();
                ParamChecks.checkExpressionValueIsNotNull(nextEvent, "mockPositioningProvider.\u2026extMockPositioningEvent()");
                // An interrupt during this sleep throws InterruptedException, which the catch
                // below rethrows, ending the loop.
                Thread.sleep(nextEvent.getDelayMs());

                // A new instance is made per event and captures that event, so the posted dispatch
                // keeps its own event while the loop moves on to the next.
                class EventDispatcher extends Lambda implements Function0
                {

                    EventDispatcher()
                    {
                        super(0);
                    }

                    @Override
                    public Object invoke()
                    {
                        dispatchEvent();
                        return Unit.INSTANCE;
                    }

                    public final void dispatchEvent()
                    {
                        // Dispatches by runtime type; an event of any other subtype is dropped
                        // without effect.
                        if (nextEvent instanceof MockLocationEvent)
                        {
                            Location location = ((MockLocationEvent)nextEvent).getLocation();
                            ParamChecks.checkExpressionValueIsNotNull(location, "event.location");
                            publish(location);
                            String mapId = findMapId();
                            // Zone data needs the map id, so locations replayed before the map
                            // loads are published to listeners but skipped by zone detection.
                            if (mapId != null)
                            {
                                zoneDetectionManager.onZoneDetectionData(new ZoneDetectionData(((MockLocationEvent)nextEvent).getLocation(), mapId, null, 4, null));
                            }
                        } else
                        if (nextEvent instanceof MockHeadingEvent)
                        {
                            Heading heading = ((MockHeadingEvent)nextEvent).getHeading();
                            ParamChecks.checkExpressionValueIsNotNull(heading, "event.heading");
                            publish(heading);
                        } else
                        if (nextEvent instanceof MockLocationAvailabilityEvent)
                        {
                            LocationAvailability locationAvailability = ((MockLocationAvailabilityEvent)nextEvent).getLocationAvailability();
                            ParamChecks.checkExpressionValueIsNotNull(locationAvailability, "event.locationAvailability");
                            publish(locationAvailability);
                            // Availability is the only event type besides location that also
                            // reaches zone detection; headings and sources are only published.
                            zoneDetectionManager.onLocationAvailability(((MockLocationAvailabilityEvent)nextEvent).getLocationAvailability());
                        } else
                        if (nextEvent instanceof MockLocationSourceEvent)
                        {
                            LocationSource locationSource = ((MockLocationSourceEvent)nextEvent).getLocationSource();
                            ParamChecks.checkExpressionValueIsNotNull(locationSource, "event.locationSource");
                            publish(locationSource);
                        }
                    }
                }

                // Posting does not wait for the dispatch to run, so the next event's delay starts
                // right away. Delays are therefore counted from when the previous event was
                // queued.
                getMainThreadHandler().post(new EventDispatcher());
            }
        }
        catch (Throwable thrown)
        {
            // Rethrows the original throwable without wrapping, including an InterruptedException
            // from the sleep. Because the loop runs as a submitted task, the throwable lands in
            // the Future that start() does not keep.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    @Override
    public void start()
    {
        // Shares the object lock with stop(), so the flag, zone detection and the subscription
        // list change together.
        synchronized (this)
        {
            // A start() while already running does nothing, so a second loop and a second failure
            // subscription are never created.
            if (!running)
            {
                running = true;
                zoneDetectionManager.start();
                MapSession session = positioningSource;
                if (session != null)
                {
                    // Each load failure from the map session goes straight to the status
                    // listener's onError; stop() disposes this subscription.
                    Subscription subscription = session.getLoadFailures().subscribe(new EventListener<SellarenIPSError>()
                    {
                        @Override
                        public final void onEvent(SellarenIPSError error)
                        {
                            statusListener.onError(error);
                        }
                    });
                    ParamChecks.checkExpressionValueIsNotNull(subscription, "loadFailures.subscribe {\u2026onError(it)\n            }");
                    subscriptions.add(subscription);
                }
                // If stop() and start() both fall within one event's delay, the old loop sees the
                // flag set again and keeps going. The new loop then waits behind it in the
                // worker's queue.
                executor.submit(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        runEventLoop();
                    }
                });
            }
        }
    }

    @Override
    public void stop()
    {
        synchronized (this)
        {
            // Clearing the flag ends the loop only at its next check; the worker is not
            // interrupted, so an event already sleeping is still posted to the main thread.
            running = false;
            for (Subscription subscription : subscriptions)
            {
                subscription.dispose();
            }

            subscriptions.clear();
            // Zone detection is stopped after the subscriptions are gone; a later start() restarts
            // it along with a new subscription.
            zoneDetectionManager.stop();
        }
    }

    /**
     * Pause and resume have no effect here; replay continues at its own pace until stop().
     */
    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    /**
     * Always returns null for a non-null floor id; a null one fails the check first.
     */
    @Override
    public Integer getFloorNr(FloorId floorId)
    {
        ParamChecks.checkParameterIsNotNull(floorId, "floorId");
        return null;
    }
}
