package com.sellaren.ips.internal.obfuscated;

/**
 * The result of a function that has no result.
 */
public final class UnitValue
{
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue()
    {
    }
}
