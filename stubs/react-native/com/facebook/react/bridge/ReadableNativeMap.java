/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map that native code hands to JS; keys keep their order. */
public class ReadableNativeMap {
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    ReadableNativeMap(Map<String, Object> values) {
        if (values != null) this.values.putAll(values);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
