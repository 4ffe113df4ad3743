package com.sellaren.ips.internal.obfuscated;

/**
 * The kinds of the parts (sub-maps) of a positioning map.
 */
public enum SubMapType
{
    BUILDING,
    FLOOR;

    public static SubMapType fromString(String name) throws InvalidDataException
    {
        for (SubMapType type : values())
        {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        throw new InvalidDataException("sub-map type " + name + " is undefined.");
    }
}
