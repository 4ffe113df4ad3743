package com.sellaren.ips.internal.obfuscated;

/**
 * JSON read that is malformed or not of the shape expected.
 */
public class at extends Exception
{
    public at(String message, Throwable cause)
    {
        super(message, cause);
    }
}
