/*
 * Exposes a React Native module registered as SellarenIPS. Its start and stop methods pass their
 * arguments and promise unchanged to one wrapper owned by the module, and it also stops that
 * wrapper when the bridge instance is destroyed.
 */
package com.weldefen

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

class SellarenIPSModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private val sellarenIPSWrapper = SellarenIPSWrapper(reactContext)

    override fun onCatalystInstanceDestroy() {
        // No-op callbacks discard the outcome, since no JavaScript caller is left to receive it.
        sellarenIPSWrapper.stop(PromiseImpl({}, {}))
    }

    @ReactMethod
    fun start(apiKey: String, mapKeys: ReadableArray, promise: Promise) {
        sellarenIPSWrapper.start(apiKey, mapKeys, promise)
    }

    @ReactMethod
    fun stop(promise: Promise) {
        sellarenIPSWrapper.stop(promise)
    }

    /**
     * Returns the name of the native module
     */
    override fun getName(): String =
        "SellarenIPS"

}
