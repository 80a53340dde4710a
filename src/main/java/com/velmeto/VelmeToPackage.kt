package com.velmeto

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.velmeto.managers.AdSlotViewManager
import java.util.Arrays

class VelmeToPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // Registers the interstitial module, built with this context on each call.
        return Arrays.asList<NativeModule>(VelmeToModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        // The banner slot view.
        return Arrays.asList<ViewManager<*, *>>(AdSlotViewManager())
    }
}
