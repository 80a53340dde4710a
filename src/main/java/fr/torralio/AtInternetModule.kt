package fr.torralio

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * The native module AtInternetPackage registers; it exposes no methods to JavaScript.
 */
class AtInternetModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val REACT_CLASS = "AtInternet"
    }

    override fun getName(): String {
        return REACT_CLASS
    }
}
