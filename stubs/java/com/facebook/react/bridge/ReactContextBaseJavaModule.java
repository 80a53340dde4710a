// Stand-in for React Native's ReactContextBaseJavaModule: base of a native module, built with the bridge's context.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
