/*
 * Wires the positioning callbacks to three actors and forwards each handled callback to them as a
 * message. The constructor builds a location stack actor and a location uploader that receives the
 * stack actor as its event queue. It then builds a device-session reporter actor whose uploader
 * wraps the location uploader plus an HTTP client, and a SessionControllerImpl that holds the
 * reporter and the uploader. After construction, start, stop, position updates and map updates all
 * go through that controller. Heading, motion type, settings, amplitude and reset callbacks go to
 * the PositioningEngineDefaults forwarders instead.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationAvailability;
import com.sellaren.ips.LocationSource;
import com.sellaren.ips.MapKey;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class LocationEngine2 implements AnalyticsReporterManager {
    /**
     * The only route for session and location traffic after construction; assigned as the last
     * step of the constructor.
     */
    private final SessionController sessionController;
    /**
     * Kept only to read the application state attached to each position update in
     * onLocationUpdate.
     */
    private final DeviceSensorManager sensorManager;
    /**
     * Parent scope taken from the wrapper; each actor scope is built from its coroutine context
     * plus a CoroutineName.
     */
    private final CoroutineScope scope;

    /**
     * Builds three actors, each on its own named scope derived from scope. Construction order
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
        // All nine arguments are checked before any field is assigned or actor built; the settings
        // argument is reported under the name settings.
        ParamChecks.checkParameterIsNotNull(coroutineWrapper, "coroutineWrapper");
        ParamChecks.checkParameterIsNotNull(customerId, "customerId");
        ParamChecks.checkParameterIsNotNull(deviceInfo, "deviceInfo");
        ParamChecks.checkParameterIsNotNull(enabledFeatures, "enabledFeatures");
        ParamChecks.checkParameterIsNotNull(deviceOsVersion, "deviceOsVersion");
        ParamChecks.checkParameterIsNotNull(loadedMapKeys, "loadedMapKeys");
        ParamChecks.checkParameterIsNotNull(apiKey, "apiKey");
        ParamChecks.checkParameterIsNotNull(locationSettings, "settings");
        ParamChecks.checkParameterIsNotNull(sensorManager, "sensorManager");
        this.sensorManager = sensorManager;
        scope = coroutineWrapper.getScope();
        SessionController sessionControllerImpl;
        LocationStackState positioningEngineDataStore;
        CoroutineScope actorScope;
        LocationUploaderActor locationUploaderActor;
        DeviceSessionUploaderImpl deviceSessionReporterCoroutineHandler;
        Timestamp now;
        DeviceSessionReporterState deviceSessionReporterState;
        DeviceSessionReporter deviceSessionReporterActorImpl;
        DeviceSessionHttpClient locationApiClient;
        // Read once, before any actor exists, and used further down for the reporter's starting
        // state.
        now = Timestamp.now();
        List list = Collections.emptyList();
        // The enabled flag is read once here, so the stack state starts with the value the
        // settings held at construction, along with an empty list.
        boolean enabled = locationSettings.isEnabled();

        // 30 and null: default-argument mask and marker
        positioningEngineDataStore = new LocationStackState(list, null, 0, 0L, null, enabled, 30, null);
        // The stack actor gets its own named scope built on the parent scope's context.
        actorScope = CoroutineScopeKt.CoroutineScope(new CoroutineName("LocationStackActorScope").plus(scope.getCoroutineContext()));
        // This actor is later cast to LocationEventQueue for the uploader, so the implementation
        // must also implement that interface or construction throws ClassCastException.
        LocationStackActor actor = new LocationStackActorImpl(positioningEngineDataStore, actorScope);

        // Only the API key is given to the uploader's starting state; its other slots are passed
        // as null or false.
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
                CoroutineScopeKt.CoroutineScope(new CoroutineName("LocationUploaderActorScope").plus(
                        scope.getCoroutineContext()
                )),
                (LocationEventQueue) actor,
                new LocationDataUploaderHttpClient()
        );

        // The session HTTP client uses the same API key as the uploader state.
        locationApiClient = new DeviceSessionHttpClient(apiKey);
        // Combines the location uploader with the session HTTP client; it is cast to
        // DeviceSessionUploader when handed to the reporter actor below, so the class must
        // implement that interface.
        deviceSessionReporterCoroutineHandler = new DeviceSessionUploaderImpl(
                locationUploaderActor,
                locationApiClient
        );
        // Checks the timestamp captured at the top of the constructor before it goes into the
        // reporter state.
        ParamChecks.checkExpressionValueIsNotNull(now, "now");
        // Starting reporter state holds now, the time of construction, plus customer and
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
        // The reporter actor runs in its own named scope with the starting state and the uploader
        // built above.
        deviceSessionReporterActorImpl = new DeviceSessionReporterActorImpl(
                deviceSessionReporterState,
                (DeviceSessionUploader) deviceSessionReporterCoroutineHandler,
                CoroutineScopeKt.CoroutineScope(new CoroutineName("DeviceSessionReporterActorScope").plus(
                        scope.getCoroutineContext()
                ))
        );
        // The controller holds the uploader directly as well as the reporter, so position updates
        // go straight to the uploader without passing through the reporter.
        sessionControllerImpl = new SessionControllerImpl(deviceSessionReporterActorImpl, locationUploaderActor);

        sessionController = sessionControllerImpl;
    }

    @Override
    public void setMapInfo(MapInfo mapInfo, LocationSource locationSource) {
        ParamChecks.checkParameterIsNotNull(mapInfo, "mapInfo");
        ParamChecks.checkParameterIsNotNull(locationSource, "locationSource");
        // The controller turns this into a PositioningUpdate for the reporter, the same message
        // that reportMapInfo produces from the same two values.
        sessionController.submitLocationUpdate(new MapChangedParams(mapInfo, locationSource));
    }


    /**
     * Heading estimates are not handled here; the forwarder passes them to the listener's default
     * implementation.
     */
    @Override
    public void onHeadingEstimate(HeadingEstimate navFilterHeadingEstimate) {
        ParamChecks.checkParameterIsNotNull(navFilterHeadingEstimate, "navFilterHeadingEstimate");
        PositioningEngineDefaults.onHeadingEstimate(this, navFilterHeadingEstimate);
    }

    @Override
    public void onLocationUpdate(LocationFix location, double uncertaintyRadius, LocationStatus locationStatus, NavFilterStatus navFilterStatus, LocationAvailability locationAvailability, double heading, MotionType motionType, LocationSourceInfo locationSource, PositionVariabilityState positionVariabilityState) {
        ParamChecks.checkParameterIsNotNull(location, "location");
        ParamChecks.checkParameterIsNotNull(locationStatus, "status");
        ParamChecks.checkParameterIsNotNull(navFilterStatus, "navFilterStatus");
        ParamChecks.checkParameterIsNotNull(locationAvailability, "locationAvailability");
        ParamChecks.checkParameterIsNotNull(motionType, "motionType");
        ParamChecks.checkParameterIsNotNull(locationSource, "locationSource");
        ParamChecks.checkParameterIsNotNull(positionVariabilityState, "positionVariabilityState");
        // The timestamp is taken when the callback arrives, not from the location fix.
        Timestamp instant = Timestamp.now();
        ParamChecks.checkExpressionValueIsNotNull(instant, "Instant.now()");
        // Motion type, availability, source and variability state are checked but not forwarded;
        // the params carry time, fix, uncertainty, heading, both statuses and the current
        // application state from the sensor manager.
        sessionController.submitPositionUpdate(new LocationChangedParams(instant, location, uncertaintyRadius, heading, locationStatus, navFilterStatus, sensorManager.getApplicationState()));
    }

    @Override
    public void onMotionTypeChanged(MotionType motionType) {
        ParamChecks.checkParameterIsNotNull(motionType, "motionType");
        // Motion type changes go to the default implementation.
        PositioningEngineDefaults.onMotionTypeChanged(this, motionType);
    }

    @Override
    public void onSettingsChanged(EngineSettings settings) {
        ParamChecks.checkParameterIsNotNull(settings, "settings");
        // Settings changes go to the default implementation, so this engine does not react to
        // them.
        PositioningEngineDefaults.onSettingsChanged(this, settings);
    }

    /**
     * No state is kept here, so each call sends a fresh start message.
     */
    @Override
    public void start() {
        sessionController.startSession();
    }

    @Override
    public void onMaxAmplitude(double maxAmp10G) {
        // Amplitude values go to the default implementation without any check.
        PositioningEngineDefaults.onMaxAmplitude(this, maxAmp10G);
    }

    @Override
    public void reportMapInfo(MapInfo mapInfo, LocationSource locationSource) {
        // Only the source is checked; a null mapInfo passes through, because PositioningUpdate
        // accepts null fields.
        ParamChecks.checkParameterIsNotNull(locationSource, "locationSource");
        sessionController.submitMapInfoUpdate(
                new LocationSourceChangedParams(mapInfo, locationSource)
        );
    }

    @Override
    public void stop() {
        // The controller tells the uploader to stop logging before it stops the device session.
        sessionController.stopSession();
    }

    @Override
    public void onReset() {
        // Reset goes to the default implementation.
        PositioningEngineDefaults.onReset(this);
    }
}
