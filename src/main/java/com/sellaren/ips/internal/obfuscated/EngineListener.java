package com.sellaren.ips.internal.obfuscated;

/**
 * A listener of the positioning engine's updates (its analytics reporter and its data logger).
 */
public interface EngineListener extends LocationUpdateListener
{
}
