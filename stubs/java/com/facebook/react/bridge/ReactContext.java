// Stand-in for React Native's ReactContext: the Android context of the bridge, with the current activity and the
// JavaScript modules. Its device event emitter logs and keeps each emitted event.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {

    /** One event sent to JavaScript through the device event emitter. */
    public static final class EmittedEvent {
        public final String eventName;
        public final Object data;

        EmittedEvent(String eventName, Object data) {
            this.eventName = eventName;
            this.data = data;
        }
    }

    private final List<EmittedEvent> emittedEvents = new ArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter = (eventName, data) -> {
        Log.i("RCTDeviceEventEmitter", eventName + " " + data);
        emittedEvents.add(new EmittedEvent(eventName, data));
    };
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The host sets the activity that is in front. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(deviceEventEmitter);
        }
        throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
    }

    /** The events emitted so far, oldest first. */
    public List<EmittedEvent> getEmittedEvents() {
        return emittedEvents;
    }
}
