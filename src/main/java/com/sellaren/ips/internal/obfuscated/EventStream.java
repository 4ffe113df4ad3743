package com.sellaren.ips.internal.obfuscated;

/**
 * A stream of events that consumers subscribe to.
 */
public interface EventStream<T>
{
    Subscription subscribe(EventConsumer<T> consumer);
}
