package com.sellaren.ips.internal.obfuscated;

/**
 * What kind of error a coded exception reports.
 */
public interface ErrorCode
{
}
