package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.internal.Lambda;

/**
 * Base of the SDK's function objects: a Kotlin lambda of the given arity.
 */
public abstract class LambdaBase<R> extends Lambda<R>
{
    protected LambdaBase(int arity)
    {
        super(arity);
    }
}
