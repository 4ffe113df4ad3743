/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

/** The JS promise of a native method call. */
public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
