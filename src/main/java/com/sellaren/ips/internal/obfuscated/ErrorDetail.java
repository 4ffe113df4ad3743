package com.sellaren.ips.internal.obfuscated;

/**
 * More about an error than its code and message.
 */
public interface ErrorDetail
{
}
