package com.sellaren.ips.internal.obfuscated;

/**
 * The analytics reporter as the positioning engine and its controller know it (LocationEngine2):
 * map info and location source changes, start and stop, and the engine's updates.
 */
public interface AnalyticsReporterManager extends PositioningEngine, EngineListener
{
}
