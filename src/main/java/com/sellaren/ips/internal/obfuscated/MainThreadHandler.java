package com.sellaren.ips.internal.obfuscated;

/**
 * Runs functions on the Android main thread, in the order they are posted.
 */
public abstract class MainThreadHandler
{
    public abstract void post(NoArgFunction action);
}
