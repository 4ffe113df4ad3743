package com.sellaren.ips.internal.obfuscated;

/**
 * JSON written out of order (a value without a name, an object closed that was not open).
 */
public class JsonWriteException extends Exception
{
    public JsonWriteException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
