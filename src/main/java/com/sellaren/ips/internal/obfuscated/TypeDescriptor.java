/*
 * Wraps a Class so it can act as a type key. Two descriptors are equal exactly when they hold the
 * same Class object, which lets them key hash maps, and toString gives the class's binary name.
 */
package com.sellaren.ips.internal.obfuscated;

/**
 * The type of a value or property; compares by its class.
 */
public final class TypeDescriptor
{
    private final Class<?> rawClass;

    private TypeDescriptor(Class<?> rawClass)
    {
        this.rawClass = rawClass;
    }

    public static TypeDescriptor of(Class<?> rawClass)
    {
        return new TypeDescriptor(rawClass);
    }

    public Class<?> getRawClass()
    {
        return rawClass;
    }

    @Override
    public boolean equals(Object other)
    {
        // The comparison is by reference, so classes with the same name from different class
        // loaders stay unequal.
        return other instanceof TypeDescriptor && ((TypeDescriptor) other).rawClass == rawClass;
    }

    @Override
    public int hashCode()
    {
        return rawClass.hashCode();
    }

    @Override
    public String toString()
    {
        return rawClass.getName();
    }
}
