// Stand-in for React Native's NativeModule: a module the host exposes to JavaScript under its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
