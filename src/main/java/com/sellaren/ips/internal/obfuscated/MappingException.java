package com.sellaren.ips.internal.obfuscated;

/**
 * A value cannot be written as JSON.
 */
public class MappingException extends Exception
{
    public MappingException(String message)
    {
        super(message);
    }

    public MappingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
