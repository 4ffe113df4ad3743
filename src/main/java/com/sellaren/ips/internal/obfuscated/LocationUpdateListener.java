/*
 * Declares the six callbacks that a positioning engine makes to its listeners; onLocationUpdate
 * carries the whole fix state in one call. DefaultImpls gives static no-op bodies for the other
 * five, each taking the listener as its first argument, so a Java implementer can delegate to
 * them.
 */
package com.sellaren.ips.internal.obfuscated;

import com.sellaren.ips.LocationAvailability;

/**
 * What the positioning engine tells its listeners. DefaultImpls holds what a listener does with a
 * callback it has no use for: nothing.
 */
public interface LocationUpdateListener
{
    /**
     * This is the only callback with no body in DefaultImpls, so every listener must implement it
     * itself.
     */
    void onLocationUpdate(LocationFix location, double uncertaintyRadius, LocationStatus locationStatus, NavFilterStatus navFilterStatus,
                          LocationAvailability locationAvailability, double heading, MotionType motionType, LocationSourceInfo locationSource,
                          PositionVariabilityState positionVariabilityState);

    void onHeadingEstimate(HeadingEstimate navFilterHeadingEstimate);

    void onMotionTypeChanged(MotionType motionType);

    void onSettingsChanged(EngineSettings settings);

    void onMaxAmplitude(double maxAmp10G);

    void onReset();

    final class DefaultImpls
    {
        private DefaultImpls()
        {
        }

        public static void onHeadingEstimate(LocationUpdateListener listener, HeadingEstimate navFilterHeadingEstimate)
        {
        }

        public static void onMotionTypeChanged(LocationUpdateListener listener, MotionType motionType)
        {
        }

        public static void onSettingsChanged(LocationUpdateListener listener, EngineSettings settings)
        {
        }

        public static void onMaxAmplitude(LocationUpdateListener listener, double maxAmp10G)
        {
        }

        public static void onReset(LocationUpdateListener listener)
        {
        }
    }
}
