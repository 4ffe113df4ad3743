/*
 * A stateless Kotlin zero-argument function whose invoke() returns a new Store on every call; its
 * shared instance serves as a store supplier.
 */
package com.sellaren.ips.internal;

import com.sellaren.ips.internal.obfuscated.Store;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StoreFactory extends Lambda implements Function0
{

    StoreFactory()
    {
        super(0);
    }

    @Override
    public Object invoke()
    {
        return createStore();
    }

    public final Store createStore()
    {
        return new Store();
    }

    public static final StoreFactory instance = new StoreFactory();

}
