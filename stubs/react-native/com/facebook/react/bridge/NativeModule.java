/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

/** A native module that JS reaches by its name. */
public interface NativeModule {
    String getName();

    /** Called by the host when the bridge is torn down. */
    void onCatalystInstanceDestroy();
}
