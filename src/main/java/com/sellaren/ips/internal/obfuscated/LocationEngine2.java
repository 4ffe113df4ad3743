package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationAvailability;
import com.sellaren.ips.LocationSource;
import com.sellaren.ips.MapKey;

import java.util.List;
import java.util.UUID;

/**
 * Performs no positioning itself. It turns lifecycle calls and position callbacks into messages
 * for the session controller built in the constructor. Heading, motion, settings, amplitude and
 * reset callbacks fall through to PositioningEngineDefaults.
 */
public final class LocationEngine2 implements AnalyticsReporterManager {
    private final SessionController sessionController;
    private final DeviceSensorManager sensorManager;
    private final yy scope;

    /**
     * Builds three actors, each on its own named scope derived from scope.b(). Construction order
     * matters: the uploader takes the stack actor as its event queue, the reporter handler takes
     * the uploader, and the controller takes both.
     */
    public LocationEngine2(CoroutineWrapper coroutineWrapper,
                           UUID customerId,
                           DeviceInfo deviceInfo,
                           EnabledFeatures enabledFeatures,
                           String deviceOsVersion,
                           List<? extends MapKey> loadedMapKeys,
                           String apiKey,
                           LocationSettings locationSettings,
                           DeviceSensorManager sensorManager
    ) {
        super();
        cak.b(coroutineWrapper, "coroutineWrapper");
        cak.b(customerId, "customerId");
        cak.b(deviceInfo, "deviceInfo");
        cak.b(enabledFeatures, "enabledFeatures");
        cak.b(deviceOsVersion, "deviceOsVersion");
        cak.b(loadedMapKeys, "loadedMapKeys");
        cak.b(apiKey, "apiKey");
        cak.b(locationSettings, "settings");
        cak.b(sensorManager, "sensorManager");
        this.sensorManager = sensorManager;
        scope = coroutineWrapper.getScope();
        SessionController sessionControllerImpl;
        LocationStackState positioningEngineDataStore;
        yy actorScope;
        LocationUploaderActor locationUploaderActor;
        DeviceSessionUploaderImpl deviceSessionReporterCoroutineHandler;
        agd now;
        DeviceSessionReporterState deviceSessionReporterState;
        DeviceSessionReporter deviceSessionReporterActorImpl;
        DeviceSessionHttpClient locationApiClient;
        now = agd.a();
        List list = bwe.a();
        // Read only here, so later changes to locationSettings never reach the data store.
        boolean enabled = locationSettings.isEnabled();

        // 30 and null: default-argument mask and marker
        positioningEngineDataStore = new LocationStackState(list, null, 0, 0L, null, enabled, 30, null);
        // Gives the stack actor its own named scope, derived from the wrapper's scope.
        actorScope = yz.a(new yx("LocationStackActorScope").c(scope.b()));
        LocationStackActor actor = new LocationStackActorImpl(positioningEngineDataStore, actorScope);

        locationUploaderActor = new LocationUploaderActor(
                new LocationUploaderState(
                        apiKey,
                        null,
                        null,
                        null,
                        false,
                        null,
                        null,
                        126, // default-argument mask
                        null // default-argument marker
                ),
                yz.a(new yx("LocationUploaderActorScope").c(
                        scope.b()
                )),
                (LocationEventQueue) actor,
                new LocationDataUploaderHttpClient()
        );

        // Uses the same apiKey that was passed into the uploader state.
        locationApiClient = new DeviceSessionHttpClient(apiKey);
        deviceSessionReporterCoroutineHandler = new DeviceSessionUploaderImpl(
                locationUploaderActor,
                locationApiClient
        );
        cak.a(now, "now");
        // Starting reporter state holds the construction-time value from agd.a() plus customer and
        // device details. The null slots are covered by the default-argument mask.
        deviceSessionReporterState = new DeviceSessionReporterState(
                now,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                customerId,
                deviceInfo,
                deviceOsVersion,
                enabledFeatures,
                loadedMapKeys,
                252, // default-argument mask
                null // default-argument marker
        );
        deviceSessionReporterActorImpl = new DeviceSessionReporterActorImpl(
                deviceSessionReporterState,
                (DeviceSessionUploader) deviceSessionReporterCoroutineHandler,
                yz.a(new yx("DeviceSessionReporterActorScope").c(
                        scope.b()
                ))
        );
        // Only the controller is kept in a field; the actors are reached through it alone.
        sessionControllerImpl = new SessionControllerImpl(deviceSessionReporterActorImpl, locationUploaderActor);

        sessionController = sessionControllerImpl;
    }

    @Override
    public void setMapInfo(MapInfo mapInfo, LocationSource locationSource) {
        cak.b(mapInfo, "mapInfo");
        cak.b(locationSource, "locationSource");
        // Produces the same PositioningUpdate message that reportMapInfo produces.
        sessionController.submitLocationUpdate(new MapChangedParams(mapInfo, locationSource));
    }


    @Override
    public void onHeadingEstimate(HeadingEstimate navFilterHeadingEstimate) {
        cak.b(navFilterHeadingEstimate, "navFilterHeadingEstimate");
        PositioningEngineDefaults.onHeadingEstimate(this, navFilterHeadingEstimate);
    }

    @Override
    public void onLocationUpdate(LocationFix location, double uncertaintyRadius, LocationStatus locationStatus, NavFilterStatus navFilterStatus, LocationAvailability locationAvailability, double heading, MotionType motionType, LocationSourceInfo locationSource, PositionVariabilityState positionVariabilityState) {
        cak.b(location, "location");
        cak.b(locationStatus, "status");
        cak.b(navFilterStatus, "navFilterStatus");
        cak.b(locationAvailability, "locationAvailability");
        cak.b(motionType, "motionType");
        cak.b(locationSource, "locationSource");
        cak.b(positionVariabilityState, "positionVariabilityState");
        // The timestamp is taken when the callback arrives, and the application state is sampled
        // at that moment. locationAvailability, motionType, locationSource and
        // positionVariabilityState are not forwarded.
        agd instant = agd.a();
        cak.a(instant, "Instant.now()");
        sessionController.submitPositionUpdate(new LocationChangedParams(instant, location, uncertaintyRadius, heading, locationStatus, navFilterStatus, sensorManager.getApplicationState()));
    }

    @Override
    public void onMotionTypeChanged(MotionType motionType) {
        cak.b(motionType, "motionType");
        PositioningEngineDefaults.onMotionTypeChanged(this, motionType);
    }

    @Override
    public void onSettingsChanged(EngineSettings settings) {
        cak.b(settings, "settings");
        PositioningEngineDefaults.onSettingsChanged(this, settings);
    }

    /**
     * Nothing guards against repeated calls, so every start() or stop() sends another message.
     */
    @Override
    public void start() {
        sessionController.startSession();
    }

    @Override
    public void onMaxAmplitude(double maxAmp10G) {
        PositioningEngineDefaults.onMaxAmplitude(this, maxAmp10G);
    }

    @Override
    public void reportMapInfo(MapInfo mapInfo, LocationSource locationSource) {
        cak.b(locationSource, "locationSource");
        sessionController.submitMapInfoUpdate(
                new LocationSourceChangedParams(mapInfo, locationSource)
        );
    }

    @Override
    public void stop() {
        sessionController.stopSession();
    }

    @Override
    public void onReset() {
        PositioningEngineDefaults.onReset(this);
    }
}
