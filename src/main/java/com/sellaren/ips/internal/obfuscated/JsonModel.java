package com.sellaren.ips.internal.obfuscated;

/**
 * A value that its JsonModelCodec writes as and reads from a JSON object.
 */
public interface JsonModel
{
}
