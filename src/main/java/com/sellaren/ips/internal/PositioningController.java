/*
 * Connects a NavFilterPositioningEngine to this provider's publish methods and to zone detection.
 * One listener, built in the constructor, republishes headings, locations, availability and
 * sources. It also passes availability and zone data to the ZoneDetectionManager, and reports the
 * current map info to analytics on each source change. start() registers that listener and starts
 * the engine and zone detection; stop() removes every registration and stops both. reset, pause
 * and resume go straight to the engine.
 */
package com.sellaren.ips.internal;

import com.sellaren.ips.Heading;
import com.sellaren.ips.Location;
import com.sellaren.ips.LocationAvailability;
import com.sellaren.ips.LocationSource;
import com.sellaren.ips.internal.obfuscated.AnalyticsReporterManager;
import com.sellaren.ips.internal.obfuscated.ListenerRegistration;
import com.sellaren.ips.internal.obfuscated.MainThreadHandler;
import com.sellaren.ips.internal.obfuscated.MapInfo;
import com.sellaren.ips.internal.obfuscated.NavFilterListener;
import com.sellaren.ips.internal.obfuscated.NavFilterPositioningEngine;
import com.sellaren.ips.internal.obfuscated.ParamChecks;
import com.sellaren.ips.internal.obfuscated.PositioningMap;
import com.sellaren.ips.internal.obfuscated.ZoneDetectionData;
import com.sellaren.ips.internal.obfuscated.ZoneDetectionManager;

import java.util.ArrayList;
import java.util.List;

public final class PositioningController extends BasePositioningProvider
{
    private final NavFilterPositioningEngine navFilterEngine;
    private final ZoneDetectionManager zoneDetectionManager;
    private final AnalyticsReporterManager analyticsReporter;
    private final List<ListenerRegistration> activeSubscriptions;
    /**
     * One listener is reused across starts, and each start() adds another registration. Two starts
     * without a stop therefore deliver every event twice until stop() removes both.
     */
    private final NavFilterListener sensorListener;

    public PositioningController(NavFilterPositioningEngine navFilterPositioningEngine, MainThreadHandler mainThreadHandler, ZoneDetectionManager zoneDetectionManager, AnalyticsReporterManager analyticsReporterManager)
    {
        super(mainThreadHandler);
        ParamChecks.checkParameterIsNotNull(navFilterPositioningEngine, "navFilterPositioningEngine");
        ParamChecks.checkParameterIsNotNull(mainThreadHandler, "mainThreadHandler");
        ParamChecks.checkParameterIsNotNull(zoneDetectionManager, "zoneDetectionManager");
        ParamChecks.checkParameterIsNotNull(analyticsReporterManager, "analyticsReporterManager");
        navFilterEngine = navFilterPositioningEngine;
        this.zoneDetectionManager = zoneDetectionManager;
        analyticsReporter = analyticsReporterManager;
        activeSubscriptions = new ArrayList();
        sensorListener = new NavFilterListener()
        {
            @Override
            public void onHeading(Heading heading)
            {
                ParamChecks.checkParameterIsNotNull(heading, "heading");
                PositioningController.this.publish(heading);
            }

            @Override
            public void onLocation(Location location)
            {
                ParamChecks.checkParameterIsNotNull(location, "location");
                // Publishes the source, then the engine's availability, then the location, so
                // subscribers see both updated before the location arrives.
                LocationSource source = location.getSource();
                ParamChecks.checkExpressionValueIsNotNull(source, "location.source");
                PositioningController.this.publish(source);
                // Availability is read from the engine at this moment rather than taken from an
                // event.
                PositioningController.this.publish(PositioningController.this.getNavFilterEngine().getLocationAvailability());
                PositioningController.this.publish(location);
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability)
            {
                ParamChecks.checkParameterIsNotNull(locationAvailability, "locationAvailability");
                PositioningController.this.publish(locationAvailability);
                // Published first, then handed to zone detection, the same order
                // MockPositioningDriver uses.
                zoneDetectionManager.onLocationAvailability(locationAvailability);
            }

            @Override
            public void onLocationSource(LocationSource locationSource)
            {
                ParamChecks.checkParameterIsNotNull(locationSource, "locationSource");
                PositioningController.this.publish(locationSource);
                // With no current map, the analytics report gets null map info along with the
                // source.
                PositioningMap positionState = PositioningController.this.getNavFilterEngine().getCurrentMap();
                MapInfo mapInfo = positionState != null ? positionState.getMapInfo() : null;
                analyticsReporter.reportMapInfo(mapInfo, locationSource);
            }

            @Override
            public void onZoneDetectionData(ZoneDetectionData zoneDetectionData)
            {
                ParamChecks.checkParameterIsNotNull(zoneDetectionData, "zoneDetectionData");
                // Zone data is not published; it only feeds zone detection.
                zoneDetectionManager.onZoneDetectionData(zoneDetectionData);
            }
        };
    }

    @Override
    public void start()
    {
        // The listener is registered before the engine starts, so events the engine emits from
        // start() onwards reach it.
        activeSubscriptions.add(navFilterEngine.addListener(sensorListener));
        navFilterEngine.start();
        zoneDetectionManager.start();
    }

    @Override
    public void stop()
    {
        // Every registration is removed before the engine stops, so no event is published after
        // stop(); the list is then cleared for the next start().
        for (ListenerRegistration subs : activeSubscriptions)
        {
            subs.remove();
        }
        activeSubscriptions.clear();
        navFilterEngine.stop();
        zoneDetectionManager.stop();
    }

    @Override
    public void reset()
    {
        navFilterEngine.reset();
    }

    @Override
    public void pause()
    {
        navFilterEngine.pause();
    }

    @Override
    public void resume()
    {
        navFilterEngine.resume();
    }

    /**
     * Used by the listener to read the current availability and the current map.
     */
    public final NavFilterPositioningEngine getNavFilterEngine()
    {
        return navFilterEngine;
    }
}
