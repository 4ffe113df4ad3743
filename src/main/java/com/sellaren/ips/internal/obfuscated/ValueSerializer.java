package com.sellaren.ips.internal.obfuscated;

/**
 * Writes values of one kind as JSON.
 */
public abstract class ValueSerializer<T>
{
    public abstract void serialize(T value, OutputGenerator generator, SerializationProvider provider) throws Exception;

    /**
     * Writes the value with its type id, as the array [id, value].
     */
    public void serializeWithType(T value, OutputGenerator generator, SerializationProvider provider, TypeInfoSerializer typeSerializer) throws Exception
    {
        generator.writeStartArray();
        generator.writeString(typeSerializer.idFromValue(value));
        serialize(value, generator, provider);
        generator.writeEndArray();
    }

    /** Whether the value counts as empty (for NON_EMPTY inclusion): here, only null. */
    public boolean isEmpty(SerializationProvider provider, T value)
    {
        return value == null;
    }
}
