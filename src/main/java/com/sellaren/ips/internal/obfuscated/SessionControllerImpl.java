/*
 * Turns controller calls into actor messages: position data goes to the location uploader, and the
 * session lifecycle and map info go to the device session reporter. Each call builds one message,
 * except stopSession, which sends two. No state is kept between calls.
 */
package com.sellaren.ips.internal.obfuscated;

public final class SessionControllerImpl implements SessionController {
    private final DeviceSessionReporter deviceSessionReporter;
    private final LocationUploaderActor locationUploader;

    public SessionControllerImpl(DeviceSessionReporter deviceSessionReporterActor, LocationUploaderActor locationUploaderActor) {
        super();
        ParamChecks.checkParameterIsNotNull(deviceSessionReporterActor, "deviceSessionReporterActor");
        ParamChecks.checkParameterIsNotNull(locationUploaderActor, "locationUploaderActor");
        deviceSessionReporter = deviceSessionReporterActor;
        locationUploader = locationUploaderActor;
    }

    @Override
    public void startSession() {
        // One timestamp serves as both the session start time and the event creation time.
        Timestamp timestamp = Timestamp.now();
        ParamChecks.checkExpressionValueIsNotNull(timestamp, "now");
        SessionMessage.StartDeviceSession deviceSessionReporter = new SessionMessage.StartDeviceSession(timestamp, timestamp);
        this.deviceSessionReporter.send(deviceSessionReporter);
    }

    @Override
    public void submitPositionUpdate(LocationChangedParams params) {
        ParamChecks.checkParameterIsNotNull(params, "param");
        // Copies every field of the params into a LocationUpdate, so positions reach the uploader
        // and never the reporter.
        locationUploader.sendMessage(new LocationServiceEvent.LocationUpdate(params.getTimestamp(), params.getLocation(), params.getUncertaintyRadius(), params.getHeading(), params.getLocationStatus(), params.getNavFilterStatus(), params.getApplicationState()));
    }

    @Override
    public void submitMapInfoUpdate(LocationSourceChangedParams params) {
        ParamChecks.checkParameterIsNotNull(params, "param");
        // Produces the same message as submitLocationUpdate, so the reporter cannot tell which
        // entry point sent it.
        deviceSessionReporter.send(new SessionMessage.PositioningUpdate(params.getMapInfo(), params.getLocationSource()));
    }

    @Override
    public void submitLocationUpdate(MapChangedParams params) {
        ParamChecks.checkParameterIsNotNull(params, "param");
        // Identical to submitMapInfoUpdate apart from the params type.
        deviceSessionReporter.send(new SessionMessage.PositioningUpdate(params.getMapInfo(), params.getLocationSource()));
    }

    @Override
    public void stopSession() {
        // The uploader is told to stop logging first, then the reporter is told to stop the
        // session; both messages are shared singletons.
        locationUploader.sendMessage(LocationServiceEvent.StopLocationsLogging.INSTANCE);
        deviceSessionReporter.send(SessionMessage.StopDeviceSession.INSTANCE);
    }
}
