package com.sellaren.ips.internal.obfuscated;

/**
 * A function without arguments.
 */
public interface NullaryFunction<R>
{
    R invoke();
}
