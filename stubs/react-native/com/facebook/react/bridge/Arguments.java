/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

import java.util.Map;

/** Makes the values that native code hands to JS. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static ReadableNativeMap makeNativeMap(Map<String, Object> values) {
        return new ReadableNativeMap(values);
    }
}
