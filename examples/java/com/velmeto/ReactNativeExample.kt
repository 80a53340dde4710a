/*
 * Exercises, under Robolectric, the native side that a React Native app's JavaScript would call.
 * It builds an Activity and a ReactApplicationContext, collects native modules and view managers
 * from two packages, then drives the interstitial module and the ad slot view manager directly.
 * Each module call goes through call: it hands a fresh Promise to the method, idles the main
 * looper so posted work completes, and prints the promise. The slot view gets a native id tag, is
 * attached to the activity, receives a placement and is clicked. Finally, every event the context
 * recorded is printed.
 */
package com.velmeto

import android.app.Activity
import android.os.Looper
import com.facebook.react.R
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.ThemedReactContext
import com.velmeto.managers.AdSlotViewManager
import fr.torralio.AtInternetPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Does React Native's part: loads both packages, then runs what JavaScript would call on the
 * interstitial module and the banner slot, and prints the events and promise results.
 */
@RunWith(RobolectricTestRunner::class)
class ReactNativeExample {

    /**
     * Builds the placement map handed to both the module and the slot manager. Only siteId and
     * formatId vary per call; pageName and target are the same every time.
     */
    private fun placement(siteId: Int, formatId: Int) = WritableNativeMap().apply {
        putInt("siteId", siteId)
        putString("pageName", "home")
        putInt("formatId", formatId)
        putString("target", "section=news")
    }

    /**
     * Idling the main looper after the block lets work the method posted there run before the
     * promise is printed. The promise is returned so callers can read its value.
     */
    private fun call(what: String, block: (Promise) -> Unit): Promise {
        val promise = Promise()
        block(promise)
        shadowOf(Looper.getMainLooper()).idle()
        println("$what -> $promise")
        return promise
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reactContext = ReactApplicationContext(activity).apply { setCurrentActivity(activity) }

        val packages = listOf(VelmeToPackage(), AtInternetPackage())
        val modules = packages.flatMap { it.createNativeModules(reactContext) }
        val viewManagers = packages.flatMap { it.createViewManagers(reactContext) }
        println("modules: ${modules.map { it.name }}, view managers: ${viewManagers.map { it.name }}")

        val module = modules.filterIsInstance<VelmeToModule>().single()
        // The value loadInterstitial settles with is taken as a String and reused as the ad id for
        // the show and hide calls.
        val adId = call("loadInterstitial") { module.loadInterstitial(placement(1001, 2002), it) }.value as String
        call("showInterstitial($adId)") { module.showInterstitial(adId, it) }
        call("hideInterstitial($adId)") { module.hideInterstitial(adId, it) }
        // An id that no load returned, and a placement with site id 0, show how the module answers
        // bad input; each outcome is in the printed promise.
        call("showInterstitial(unknown-id)") { module.showInterstitial("unknown-id", it) }
        call("loadInterstitial(siteId 0)") { module.loadInterstitial(placement(0, 2002), it) }

        val slotManager = viewManagers.filterIsInstance<AdSlotViewManager>().single()
        val slot = slotManager.createViewInstance(ThemedReactContext(reactContext, activity))
        // Stores "homeBanner" under React Native's native-id view tag, the tag where a JavaScript
        // nativeID is kept.
        slot.setTag(R.id.view_tag_native_id, "homeBanner")
        activity.setContentView(slot)
        slotManager.placement(slot, placement(1001, 3003).apply { putString("pageUrl", "https://news.example/home") })
        // Runs the work the placement posted to the main looper, after which the lines below read
        // and click the slot's first child.
        shadowOf(Looper.getMainLooper()).idle()
        println("slot holds ${slot.childCount} view: ${slot.getChildAt(0).javaClass.simpleName}")
        slot.getChildAt(0).performClick()

        println("events sent to JavaScript:")
        // Newlines in each event's data are replaced with " | " so every event prints on one line.
        reactContext.emittedEvents.forEach { println("  ${it.eventName}: ${it.data.toString().replace("\n", " | ")}") }
    }
}
