package com.sellaren.ips.internal.obfuscated;

/**
 * JSON read that is malformed or not of the shape expected.
 */
public class JsonReadException extends Exception
{
    public JsonReadException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
