package com.sellaren.ips.internal.obfuscated;

/**
 * Marker type of the constructor that SessionMessage's subclasses call; like Kotlin's
 * DefaultConstructorMarker it is never instantiated, only null is passed.
 */
public interface caf
{
}
