/*
 * Writes a value as a JSON string. A serializer for the value's runtime class is looked up, or
 * built on first use, and writes into an in-memory generator whose text is returned. Providers
 * from create share one static cache, while attributes belong to each provider.
 */
package com.sellaren.ips.internal.obfuscated;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes values as JSON: finds the serializer of each class in the cache, making and registering
 * it on the first value of the class; holds the attributes of one write.
 */
public class SerializationProvider
{
    private static final SerializerCache SHARED_CACHE = new SerializerCache();

    private final SerializationSettings config;
    private final SerializerFactory factory;
    private final SerializerCache cache;
    /**
     * Attributes last as long as this provider; withAttribute changes the provider in place and
     * returns it for chaining.
     */
    private final Map<Object, Object> attributes = new HashMap<>();

    public SerializationProvider(SerializationSettings config, SerializerFactory factory, SerializerCache cache)
    {
        this.config = config;
        this.factory = factory;
        this.cache = cache;
    }

    /** A provider with the default settings over the SDK's shared serializer cache. */
    public static SerializationProvider create()
    {
        return new SerializationProvider(SerializationSettings.DEFAULT, BeanSerializerFactory.INSTANCE, SHARED_CACHE);
    }

    public SerializationSettings getConfig()
    {
        return config;
    }

    public SerializerFactory getSerializerFactory()
    {
        return factory;
    }

    public Object getAttribute(Object key)
    {
        return attributes.get(key);
    }

    public SerializationProvider withAttribute(Object key, Object value)
    {
        attributes.put(key, value);
        return this;
    }

    public ValueSerializer<Object> findValueSerializer(Class<?> type) throws MappingException
    {
        // The cache's snapshot is tried first and the cache itself next. The factory builds a
        // serializer only when both give null, and the built serializer is then stored.
        ValueSerializer<Object> serializer = cache.getResolver().untypedValueSerializer(type);
        if (serializer == null) serializer = cache.findSerializer(type);
        if (serializer == null)
        {
            TypeDescriptor descriptor = TypeDescriptor.of(type);
            serializer = factory.createSerializer(this, descriptor);
            cache.addSerializerPair(type, descriptor, serializer, this);
        }
        return serializer;
    }

    public String writeValueAsString(Object value) throws MappingException
    {
        StringWriter out = new StringWriter();
        OutputGenerator generator = new OutputGenerator(out);
        try
        {
            // A null value is written as JSON null, with no serializer lookup.
            if (value == null) generator.writeNull();
            else findValueSerializer(value.getClass()).serialize(value, generator, this);
            generator.flush();
        }
        catch (MappingException e)
        {
            // Mapping failures pass through unchanged. Any other exception, including one from the
            // writer or a serializer, is wrapped with the value in its message.
            throw e;
        }
        catch (Exception e)
        {
            throw new MappingException("cannot write " + value, e);
        }
        return out.toString();
    }
}
