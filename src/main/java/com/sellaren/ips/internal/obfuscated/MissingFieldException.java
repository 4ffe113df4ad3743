package com.sellaren.ips.internal.obfuscated;

/**
 * A JSON object read lacks a field its model needs.
 */
public class MissingFieldException extends InvalidDataException
{
    public MissingFieldException(String message)
    {
        super(message);
    }
}
