package com.sellaren.ips.internal.obfuscated;

/**
 * Reports events that the SDK's diagnostics collect.
 */
public interface GrayLogger
{
    void report(GrayLogEvent event, Throwable throwable);
}
