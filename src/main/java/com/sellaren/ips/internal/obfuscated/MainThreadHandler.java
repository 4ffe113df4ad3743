package com.sellaren.ips.internal.obfuscated;

import kotlin.jvm.functions.Function0;

/**
 * Runs functions on the Android main thread, in the order they are posted.
 */
public abstract class MainThreadHandler
{
    public abstract void post(Function0<?> action);
}
