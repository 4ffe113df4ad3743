/*
 * Wraps a Kotlin zero-argument function as a Runnable: each run() invokes it and hands the result
 * to ParamChecks' non-null check.
 */
package com.sellaren.ips.internal;

import com.sellaren.ips.internal.obfuscated.ParamChecks;
import kotlin.jvm.functions.Function0;

final class FunctionRunnable implements Runnable
{
    private final Function0<?> action;

    FunctionRunnable(Function0<?> action)
    {
        this.action = action;
    }

    @Override
    public final void run()
    {
        ParamChecks.checkExpressionValueIsNotNull(action.invoke(), "invoke(...)");
    }
}
