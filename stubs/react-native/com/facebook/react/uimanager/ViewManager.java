/*
 * Stand-in for React Native (its JS engine and bridge cannot run here): only the members this project calls.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

/** A native view type that JS can render, known to JS by its name. */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    /** Makes a view for JS; like React, it gives the view the tag JS knows it by as its id. */
    public final T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** A command that JS sends to one of the views. A view type without commands keeps this default. */
    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    /** Called once JS has dropped one of the views. A view type that holds nothing for its views keeps this default. */
    public void onDropViewInstance(T view) {
    }

    /** The bubbling events the views send to JS, by name; null when they send none. */
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
