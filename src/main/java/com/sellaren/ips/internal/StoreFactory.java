package com.sellaren.ips.internal;

import com.sellaren.ips.internal.obfuscated.LambdaBase;
import com.sellaren.ips.internal.obfuscated.NoArgFunction;
import com.sellaren.ips.internal.obfuscated.Store;

/**
 * Function object that returns a new Store on every invoke. It is stateless, so one shared
 * instance suffices.
 */
final class StoreFactory extends LambdaBase implements NoArgFunction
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
