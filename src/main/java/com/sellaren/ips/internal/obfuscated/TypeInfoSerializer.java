package com.sellaren.ips.internal.obfuscated;

/**
 * Writes which type a value is: its class's simple name, under the property name.
 */
public final class TypeInfoSerializer
{
    private final String propertyName;

    public TypeInfoSerializer(String propertyName)
    {
        this.propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String idFromValue(Object value)
    {
        return value.getClass().getSimpleName();
    }
}
