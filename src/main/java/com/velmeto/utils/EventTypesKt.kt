@file:JvmName("EventTypesKt")

package com.velmeto.utils

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Emits straight to the JavaScript device event emitter; event may be null.
 */
fun ReactContext.prepareEvent(eventName: String, event: Any?) {
    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, event)
}
