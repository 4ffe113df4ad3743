package com.sellaren.ips.internal.obfuscated;

/**
 * Marker type of default-argument constructors (the location states and events); like Kotlin's
 * DefaultConstructorMarker it is never instantiated, only null is passed.
 */
public interface ConstructorMarker
{
}
