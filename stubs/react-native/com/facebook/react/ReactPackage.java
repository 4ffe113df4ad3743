/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/** What a React Native app asks for the native modules and view managers of a library. */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager<?>> createViewManagers(ReactApplicationContext reactContext);
}
