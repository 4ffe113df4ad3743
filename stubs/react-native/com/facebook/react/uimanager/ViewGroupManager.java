/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.uimanager;

import android.view.ViewGroup;

/** A ViewManager whose views are view groups. */
public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
