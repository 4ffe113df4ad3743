/*
 * Keeps its own copy of a serializer table and answers lookups by class against that copy, finding
 * untyped serializers only.
 */
package com.sellaren.ips.internal.obfuscated;

import java.util.HashMap;
import java.util.Map;

/**
 * A snapshot of the serializer cache, read without locking.
 */
public final class ReadOnlySerializerMap
{
    private final Map<SerializerKey, ValueSerializer<Object>> serializers;

    private ReadOnlySerializerMap(Map<SerializerKey, ValueSerializer<Object>> serializers)
    {
        this.serializers = serializers;
    }

    public static ReadOnlySerializerMap from(HashMap<SerializerKey, ValueSerializer<Object>> serializers)
    {
        // Copying keeps later changes to the given map out of this snapshot.
        return new ReadOnlySerializerMap(new HashMap<>(serializers));
    }

    public ValueSerializer<Object> untypedValueSerializer(Class<?> type)
    {
        return serializers.get(new SerializerKey(type, false));
    }
}
