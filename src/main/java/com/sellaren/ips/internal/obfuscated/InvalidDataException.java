package com.sellaren.ips.internal.obfuscated;

/**
 * Data read does not hold what it must.
 */
public class InvalidDataException extends Exception
{
    public InvalidDataException(String message)
    {
        super(message);
    }
}
