package com.sellaren.ips.internal.obfuscated;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The serializers a property found for the classes of its values so far; immutable, newWith gives
 * a map with one more.
 */
public final class DynamicSerializerMap
{
    private static final DynamicSerializerMap EMPTY = new DynamicSerializerMap(Collections.emptyMap());

    private final Map<Class<?>, ValueSerializer<Object>> serializers;

    private DynamicSerializerMap(Map<Class<?>, ValueSerializer<Object>> serializers)
    {
        this.serializers = serializers;
    }

    public static DynamicSerializerMap empty()
    {
        return EMPTY;
    }

    public ValueSerializer<Object> serializerFor(Class<?> type)
    {
        return serializers.get(type);
    }

    public DynamicSerializerMap newWith(Class<?> type, ValueSerializer<Object> serializer)
    {
        Map<Class<?>, ValueSerializer<Object>> more = new HashMap<>(serializers);
        more.put(type, serializer);
        return new DynamicSerializerMap(more);
    }
}
