package com.sellaren.ips.internal.obfuscated;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/**
 * A coroutine scope as LocationEngine2 builds its actors on.
 */
public interface yy extends CoroutineScope
{
    /** The scope's context. */
    default CoroutineContext b()
    {
        return getCoroutineContext();
    }
}
