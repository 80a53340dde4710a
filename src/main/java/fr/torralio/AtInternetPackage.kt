/*
 * Registers AtInternetModule as a React Native native module and supplies no view managers, so
 * JavaScript reaches it only through module calls.
 */
package fr.torralio

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Arrays

class AtInternetPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // Each call builds a new module bound to the supplied context.
        return Arrays.asList<NativeModule>(AtInternetModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
