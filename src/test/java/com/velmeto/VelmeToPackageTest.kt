/*
 * Exercises the React Native package under Robolectric: its one native module loads, shows and
 * hides interstitials, and its one view manager places banners in slots. call runs a module method
 * with a fresh Promise, then drains the main looper so work posted there settles before the
 * promise is read. events lists what the context emitted as name and payload pairs. Site 0 or
 * format 0 in a placement makes a load fail.
 */
package com.velmeto

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.facebook.react.R
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.ThemedReactContext
import com.velmeto.managers.AdSlotViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VelmeToPackageTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reactContext = ReactApplicationContext(activity).apply { setCurrentActivity(activity) }
    private val velmeToPackage = VelmeToPackage()
    /**
     * single() fails unless the package creates exactly one module; the view manager below is
     * taken the same way.
     */
    private val module = velmeToPackage.createNativeModules(reactContext).single() as VelmeToModule

    private fun placement(siteId: Int, formatId: Int) = WritableNativeMap().apply {
        putInt("siteId", siteId)
        putString("pageName", "home")
        putInt("formatId", formatId)
        putString("target", "section=news")
    }

    private fun call(block: (Promise) -> Unit) = Promise().also {
        block(it)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun events() = reactContext.emittedEvents.map { it.eventName to it.data }

    private val manager = velmeToPackage.createViewManagers(reactContext).single() as AdSlotViewManager

    /**
     * Creates a slot tagged with native id "banner1", which banner events carry. Applies each
     * format id in turn as a new placement, and only then drains the looper.
     */
    private fun slotWithPlacement(vararg formatIds: Int): FrameLayout {
        val slot = manager.createViewInstance(ThemedReactContext(reactContext, activity))
        slot.setTag(R.id.view_tag_native_id, "banner1")
        formatIds.forEach { manager.placement(slot, placement(1001, it)) }
        shadowOf(Looper.getMainLooper()).idle()
        return slot
    }

    @Test
    fun interstitialLoadsShowsWhenReadyAndHides() {
        // A load resolves with the interstitial's id, which the later calls and the events use.
        val id = call { module.loadInterstitial(placement(1001, 2002), it) }.value as String
        assertTrue(call { module.showInterstitial(id, it) }.isResolved)
        assertEquals(listOf("onInterstitialAdLoaded" to id, "onInterstitialAdShown" to id), events())

        // Showing an interstitial already on screen rejects with code -1 and message SHOWING. Once
        // hidden, the id no longer exists.
        val notReady = call { module.showInterstitial(id, it) }
        assertEquals("-1" to "SHOWING", notReady.code to notReady.message)
        assertTrue(call { module.hideInterstitial(id, it) }.isResolved)
        val unknown = call { module.showInterstitial(id, it) }
        assertEquals("-1" to "Interstitial $id does not exist", unknown.code to unknown.message)
    }

    @Test
    fun failedInterstitialLoadSendsTheFailureAndRejects() {
        val promise = call { module.loadInterstitial(placement(0, 2002), it) }
        assertFalse(promise.isResolved)
        // The failure event carries the rejection's code and message joined by a newline.
        assertEquals(listOf("onInterstitialAdFailedToLoad" to "${promise.code}\n${promise.message}"), events())

        // With no current activity the load rejects before emitting anything, so the event count
        // stays at one.
        reactContext.setCurrentActivity(null)
        assertEquals("No current activity", call { module.loadInterstitial(placement(1001, 2002), it) }.message)
        assertEquals(1, events().size)
    }

    @Test
    fun bannerSlotLoadsAndSendsBannerEventsWithNativeId() {
        val slot = slotWithPlacement(3003)
        slot.getChildAt(0).performClick()
        val events = events()
        assertEquals(listOf("onBannerAdLoaded", "onBannerAdResized", "onBannerAdClicked"), events.map { it.first })
        // The resize event carries the native id and aspect ratio 6.4. The click sends the native
        // id alone.
        assertEquals(mapOf("nativeId" to "banner1", "aspectRatio" to 6.4), (events[1].second as ReadableMap).toHashMap())
        assertEquals("banner1", events[2].second)
    }

    @Test
    fun newPlacementReplacesTheBannerAndUnmountDestroysIt() {
        // Format 0, then 3003, applied before the looper runs. Only the second banner's events
        // appear, and the slot holds one child.
        val slot = slotWithPlacement(0, 3003)
        assertEquals(1, slot.childCount)
        assertEquals(listOf("onBannerAdLoaded", "onBannerAdResized"), events().map { it.first })
        // Once the view is dropped, clicking the old banner emits nothing.
        manager.onDropViewInstance(slot)
        slot.getChildAt(0).performClick()
        assertEquals(2, events().size)
    }

    @Test
    fun failedBannerSendsTheError() {
        slotWithPlacement(0)
        val (name, data) = events().single()
        assertEquals("onBannerAdFailedToLoad", name)
        assertEquals(
            mapOf("nativeId" to "banner1", "error" to "No ad for invalid placement (siteId 1001, formatId 0)"),
            (data as ReadableMap).toHashMap()
        )
    }
}
