/*
 * Declares the engine's lifecycle and map-info calls on top of LocationUpdateListener. It also
 * supplies static forwarders so implementations can pass listener callbacks they do not handle to
 * LocationUpdateListener.DefaultImpls. LocationEngine2 uses these forwarders for heading, motion
 * type, settings, amplitude and reset.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationSource;

public interface PositioningEngine extends LocationUpdateListener {
    /**
     * Both map methods take the same pair of arguments; in LocationEngine2 each one ends as the
     * same positioning update to the session reporter.
     */
    void setMapInfo(MapInfo mapInfo, LocationSource source);

    /**
     * In LocationEngine2, start and stop open and close the device session.
     */
    void start();

    void reportMapInfo(MapInfo mapInfo, LocationSource source);

    void stop();

    /**
     * Static forwarders that let implementations delegate callbacks they do not handle to
     * LocationUpdateListener.DefaultImpls. Each one null-checks its object argument, naming the
     * parameter, before forwarding.
     */
    final class PositioningEngineDefaults {
        /**
         * No forwarder checks the engine argument; onReset and onMaxAmplitude forward with no
         * check at all.
         */
        public static void onReset(PositioningEngine positioningEngine) {
            LocationUpdateListener.DefaultImpls.onReset(positioningEngine);
        }

        public static void onMaxAmplitude(PositioningEngine positioningEngine, double d) {
            LocationUpdateListener.DefaultImpls.onMaxAmplitude(positioningEngine, d);
        }

        public static void onHeadingEstimate(PositioningEngine positioningEngine, HeadingEstimate navFilterHeadingEstimate) {
            ParamChecks.checkParameterIsNotNull(navFilterHeadingEstimate, "navFilterHeadingEstimate");
            LocationUpdateListener.DefaultImpls.onHeadingEstimate(positioningEngine, navFilterHeadingEstimate);
        }

        public static void onMotionTypeChanged(PositioningEngine positioningEngine, MotionType motionType) {
            ParamChecks.checkParameterIsNotNull(motionType, "motionType");
            LocationUpdateListener.DefaultImpls.onMotionTypeChanged(positioningEngine, motionType);
        }

        public static void onSettingsChanged(PositioningEngine positioningEngine, EngineSettings settings) {
            ParamChecks.checkParameterIsNotNull(settings, "settings");
            LocationUpdateListener.DefaultImpls.onSettingsChanged(positioningEngine, settings);
        }
    }
}
