package com.sellaren.ips.internal.obfuscated;

/**
 * Gets the events of an EventStream.
 */
public interface EventListener<T>
{
    void onEvent(T event);
}
