// Stand-in for React Native's ViewManager: creates the native view of a JavaScript component.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    public abstract T createViewInstance(ThemedReactContext reactContext);

    /** Called by the host when the view is unmounted. */
    public void onDropViewInstance(T view) {
    }
}
