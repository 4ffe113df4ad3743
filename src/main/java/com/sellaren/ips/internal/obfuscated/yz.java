package com.sellaren.ips.internal.obfuscated;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Makes coroutine scopes.
 */
public final class yz
{
    private yz()
    {
    }

    /** A scope over the context, with a Job of its own when the context has none. */
    public static yy a(CoroutineContext context)
    {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(context);
        return scope::getCoroutineContext;
    }
}
