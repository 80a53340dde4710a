/*
 * Exposes interstitial ad loading, showing and disposal to React Native. loadInterstitial builds a
 * manager on the UI thread and tags it with a fresh UUID. Once the ad loads, it stores the manager
 * in interstitialManagers and resolves the promise with that UUID. Every listener callback hands
 * its event name and the UUID, plus the error message on failures, to prepareEvent.
 * showInterstitial and hideInterstitial look up the stored manager by that UUID, so a caller needs
 * the UUID from a resolved load before either can find anything.
 */
package com.velmeto

import android.util.Log
import com.velmeto.utils.EventTypes
import com.velmeto.utils.prepareEvent
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdStatus
import com.smartadserver.android.library.ui.SASInterstitialManager
import com.smartadserver.android.library.util.SASConfiguration
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

@Suppress("unused")
class VelmeToModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val REACT_CLASS = "VelmeTo"
    }

    /**
     * Holds only managers whose ad finished loading, keyed by the UUID given to JS; entries leave
     * only through hideInterstitial. It is a concurrent map because the load listener writes to it
     * while showInterstitial reads it without switching to the UI thread.
     */
    private val interstitialManagers = ConcurrentHashMap<String, SASInterstitialManager>()

    /**
     * Empty bodies: listener registrations are not tracked here, and the methods only need to
     * exist as bridge methods.
     */
    @ReactMethod
    fun addListener(type: String) {}

    @ReactMethod
    fun removeListeners(type: String) {}

    override fun getName(): String {
        return REACT_CLASS
    }

    @ReactMethod
    fun loadInterstitial(readableMap: ReadableMap, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            // getInt throws if siteId or formatId is absent. pageName falls back to an empty
            // string, while target may stay null and goes into the placement as is.
            val siteId = readableMap.getInt("siteId").toLong()
            val pageName = readableMap.getString("pageName") ?: ""
            val formatId = readableMap.getInt("formatId").toLong()
            val target = readableMap.getString("target")

            // The UUID is created before the activity check so that it also serves as the
            // rejection code when there is no activity.
            val uuid = UUID.randomUUID().toString()
            // With no current activity, nothing is configured or loaded and no event is sent; the
            // promise is rejected.
            val currentActivity = reactContext.currentActivity
                ?: return@runOnUiThread promise.reject(uuid, "No current activity")
            SASConfiguration.getSharedInstance().configure(currentActivity, siteId.toInt())
            val placement = SASAdPlacement(siteId, pageName, formatId, target)
            val sasInterstitialManager = SASInterstitialManager(currentActivity, placement)
            sasInterstitialManager.setInterstitialListener(object : SASInterstitialManager.InterstitialListener {
                override fun onInterstitialAdLoaded(manager: SASInterstitialManager, element: SASAdElement) {
                    Log.i(REACT_CLASS, "onInterstitialAdLoaded")
                    // The manager is stored only on a successful load. After a failed load there
                    // is no entry, so showInterstitial with that UUID rejects with "does not
                    // exist".
                    interstitialManagers[uuid] = sasInterstitialManager
                    reactContext.prepareEvent(EventTypes.INTERSTITIAL_AD_LOADED.event, uuid)
                    promise.resolve(uuid)
                }

                override fun onInterstitialAdFailedToLoad(manager: SASInterstitialManager, error: java.lang.Exception) {
                    Log.i(REACT_CLASS, "onInterstitialAdFailedToLoad")
                    // A failure payload is one string: the UUID, a newline, then the error
                    // message, which prints as "null" when the exception has none.
                    reactContext.prepareEvent(EventTypes.INTERSTITIAL_AD_FAILED_TO_LOAD.event,"${uuid}\n${error.message}")
                    promise.reject(uuid, error)
                }

                override fun onInterstitialAdShown(manager: SASInterstitialManager) {
                    Log.i(REACT_CLASS, "onInterstitialAdShown")
                    reactContext.prepareEvent(EventTypes.INTERSTITIAL_AD_SHOWN.event,uuid)
                }

                override fun onInterstitialAdFailedToShow(manager: SASInterstitialManager, error: java.lang.Exception) {
                    Log.i(REACT_CLASS, "onInterstitialAdFailedToShow")
                    reactContext.prepareEvent(EventTypes.INTERSTITIAL_AD_FAILED_TO_SHOW.event, "${uuid}\n${error.message}")
                }

                override fun onInterstitialAdClicked(manager: SASInterstitialManager) {
                    Log.i(REACT_CLASS, "onInterstitialAdClicked")
                    reactContext.prepareEvent(EventTypes.INTERSTITIAL_AD_CLICKED.event, uuid)
                }

                override fun onInterstitialAdDismissed(manager: SASInterstitialManager) {
                    Log.i(REACT_CLASS, "onInterstitialAdDismissed")
                    reactContext.prepareEvent(EventTypes.INTERSTITIAL_AD_DISMISSED.event, uuid)
                }

                override fun onInterstitialAdVideoEvent(manager: SASInterstitialManager, event: Int) {
                    Log.i(REACT_CLASS, "onInterstitialAdVideoEvent")
                    // Only the UUID is sent; the integer event code is not included in the
                    // payload.
                    reactContext.prepareEvent(EventTypes.INTERSTITIAL_AD_VIDEO_EVENT.event, uuid)
                }

            })
            // The promise settles later, in onInterstitialAdLoaded or
            // onInterstitialAdFailedToLoad, not in this call.
            sasInterstitialManager.loadAd()
        }
    }

    @ReactMethod
    fun showInterstitial(uuid: String, promise: Promise) {
        val sasInterstitialManager = interstitialManagers[uuid]
        if (sasInterstitialManager != null) {
            val adStatus = sasInterstitialManager.adStatus
            // Showing requires READY. Any other status rejects with code -1 and the status's
            // string form, and the manager stays stored so it can be tried again.
            if (adStatus == SASAdStatus.READY) {
                sasInterstitialManager.show()
                promise.resolve(null)
            } else {
                promise.reject("-1", adStatus.toString())
            }
        } else {
            promise.reject("-1", "Interstitial $uuid does not exist")
        }
    }

    @ReactMethod
    fun hideInterstitial(uuid: String, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            // Destroy comes before removal. For an unknown UUID, onDestroy is skipped, remove does
            // nothing and the promise still resolves.
            interstitialManagers[uuid]?.onDestroy()
            interstitialManagers.remove(uuid)
            promise.resolve(null)
        }
    }
}
