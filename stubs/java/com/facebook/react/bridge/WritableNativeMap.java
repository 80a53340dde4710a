// Stand-in for React Native's WritableNativeMap: a map that native code fills and hands to JavaScript.
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableMap {
    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }
}
