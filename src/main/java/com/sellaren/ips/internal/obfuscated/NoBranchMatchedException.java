package com.sellaren.ips.internal.obfuscated;

/**
 * Thrown when a value matches none of the cases a branch knows.
 */
public final class NoBranchMatchedException extends RuntimeException
{
}
