package com.sellaren.ips.internal.obfuscated;

/**
 * Gets the events of an EventStream.
 */
public interface EventConsumer<T>
{
    void accept(T event);
}
