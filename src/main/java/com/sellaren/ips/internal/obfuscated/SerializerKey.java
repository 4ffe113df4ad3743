/*
 * Keys a cached serializer by either a raw class or a type descriptor, together with a flag for
 * whether the serializer writes type ids.
 */
package com.sellaren.ips.internal.obfuscated;

/**
 * Key of a cached serializer: a class or a type, and whether the serializer writes type ids.
 */
public final class SerializerKey
{
    private final Class<?> rawClass;
    private final TypeDescriptor type;
    private final boolean typed;

    public SerializerKey(TypeDescriptor type, boolean typed)
    {
        this.rawClass = null;
        this.type = type;
        this.typed = typed;
    }

    public SerializerKey(Class<?> rawClass, boolean typed)
    {
        this.rawClass = rawClass;
        this.type = null;
        this.typed = typed;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof SerializerKey)) return false;
        SerializerKey key = (SerializerKey) other;
        return key.typed == typed && key.rawClass == rawClass && ParamChecks.areEqual(key.type, type);
    }

    @Override
    public int hashCode()
    {
        // A key needs a class or a descriptor; with neither, this throws NullPointerException.
        int hash = rawClass != null ? rawClass.hashCode() : type.hashCode();
        // Adding one for typed keeps the typed and untyped keys of a class from sharing a hash.
        return typed ? hash + 1 : hash;
    }
}
