package com.sellaren.ips.internal.obfuscated;

/**
 * An EventListener written as a consumer: each event goes to accept.
 */
public interface EventConsumer<T> extends EventListener<T>
{
    void accept(T event);

    @Override
    default void onEvent(T event)
    {
        accept(event);
    }
}
