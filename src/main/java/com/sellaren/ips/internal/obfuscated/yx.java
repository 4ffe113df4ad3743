package com.sellaren.ips.internal.obfuscated;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineName;

/**
 * A coroutine name, to be added to a context.
 */
public final class yx
{
    private final String name;

    public yx(String name)
    {
        this.name = name;
    }

    /** The context with this name. */
    public CoroutineContext c(CoroutineContext context)
    {
        return context.plus(new CoroutineName(name));
    }
}
