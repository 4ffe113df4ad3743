/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JS array handed to native code. */
public interface ReadableArray {
    ArrayList<Object> toArrayList();

    String getString(int index);

    int getInt(int index);

    boolean getBoolean(int index);
}
