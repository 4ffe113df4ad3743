package com.sellaren.ips.internal;

import android.os.Handler;
import android.os.Looper;

import com.sellaren.ips.internal.obfuscated.MainThreadHandler;
import kotlin.jvm.functions.Function0;

/**
 * The SDK's MainThreadHandler: runs each posted function on the given (main) looper.
 */
public final class AndroidMainThreadHandler extends MainThreadHandler
{
    private final Handler handler;

    public AndroidMainThreadHandler(Looper mainLooper)
    {
        handler = new Handler(mainLooper);
    }

    @Override
    public void post(Function0<?> action)
    {
        handler.post(new FunctionRunnable(action));
    }
}
