package com.sellaren.ips.internal.obfuscated;

/**
 * A stream of events that listeners subscribe to.
 */
public interface EventStream<T>
{
    Subscription subscribe(EventListener<? super T> listener);
}
