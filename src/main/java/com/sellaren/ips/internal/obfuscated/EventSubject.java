package com.sellaren.ips.internal.obfuscated;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An EventStream that its owner emits on: each event goes to the listeners subscribed at that
 * moment, on the emitting thread, in the order they subscribed.
 */
public final class EventSubject<T> implements EventStream<T>
{
    private final CopyOnWriteArrayList<EventListener<? super T>> listeners = new CopyOnWriteArrayList<>();

    private EventSubject()
    {
    }

    public static <T> EventSubject<T> create()
    {
        return new EventSubject<>();
    }

    public void emit(T event)
    {
        for (EventListener<? super T> listener : listeners) listener.onEvent(event);
    }

    @Override
    public Subscription subscribe(EventListener<? super T> listener)
    {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }
}
