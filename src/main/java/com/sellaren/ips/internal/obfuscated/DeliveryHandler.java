package com.sellaren.ips.internal.obfuscated;

/**
 * Hands positioning deliveries on; a type that positioning providers accept and keep.
 */
public interface DeliveryHandler
{
}
