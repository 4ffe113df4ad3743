/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

/**
 * The context of a React Native app. Its UI queue thread is Android's main thread. Calls into JS
 * ({@link #getJSModule}) reach the host's {@link JavaScriptReceiver}.
 */
public class ReactContext extends ContextWrapper {
    /** The host's side of JS: gets each call that native code makes on a JavaScriptModule. */
    public interface JavaScriptReceiver {
        void receive(String module, String method, Object[] args);
    }

    private final Handler uiQueue = new Handler(Looper.getMainLooper());
    private volatile JavaScriptReceiver javaScript = (module, method, args) -> { };

    public ReactContext(Context base) {
        super(base);
    }

    public void setJavaScriptReceiver(JavaScriptReceiver receiver) {
        javaScript = receiver;
    }

    /** The activity the app shows: here the activity the context was made over, if it is one. */
    public Activity getCurrentActivity() {
        return getBaseContext() instanceof Activity ? (Activity) getBaseContext() : null;
    }

    public boolean isOnUiQueueThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    public void runOnUiQueueThread(Runnable runnable) {
        uiQueue.post(runnable);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return jsInterface.getSimpleName();
                    default:
                        javaScript.receive(jsInterface.getSimpleName(), method.getName(), args == null ? new Object[0] : args);
                        return null;
                }
            }));
    }
}
