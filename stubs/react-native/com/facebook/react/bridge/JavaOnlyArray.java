/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;

/** A ReadableArray made on the native side, as the host makes the arrays that JS passes. */
public class JavaOnlyArray implements ReadableArray {
    private final ArrayList<Object> values;

    private JavaOnlyArray(ArrayList<Object> values) {
        this.values = values;
    }

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(new ArrayList<>(Arrays.asList(values)));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    /** JS numbers are doubles: any number is taken, without its fraction. */
    @Override
    public int getInt(int index) {
        return ((Number) values.get(index)).intValue();
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
