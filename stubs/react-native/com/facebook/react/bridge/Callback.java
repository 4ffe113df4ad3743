/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

/** A JS function handed to native code; invoking it hands the arguments back to JS. */
public interface Callback {
    void invoke(Object... args);
}
