/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.uimanager;

import android.view.View;

/** A native view type that JS can render, known to JS by its name. */
public abstract class ViewManager<T extends View> {
    public abstract String getName();
}
