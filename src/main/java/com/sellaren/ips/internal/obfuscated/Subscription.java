package com.sellaren.ips.internal.obfuscated;

/**
 * A subscription to an EventStream; disposing it ends the deliveries.
 */
public interface Subscription
{
    void dispose();
}
