/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

/** Marker of the interfaces through which native code calls into JS (see ReactContext.getJSModule). */
public interface JavaScriptModule {
}
