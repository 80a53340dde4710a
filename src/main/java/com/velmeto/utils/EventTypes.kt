/*
 * Maps each banner, interstitial, rewarded-video and native ad lifecycle moment to the string name
 * used when signalling JavaScript. It also adds an extension that emits any named event with a
 * payload through React Native's device event emitter. Callers pick an entry and pass its event
 * string to prepareEvent.
 */
package com.velmeto.utils

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * The event string, not the constant name, is what reaches JavaScript, so constants can be renamed
 * without changing what listeners subscribe to.
 */
enum class EventTypes(val event: String){
    BANNER_AD_LOADED("onBannerAdLoaded"),
    BANNER_AD_FAILED_TO_LOAD("onBannerAdFailedToLoad"),
    BANNER_AD_CLICKED("onBannerAdClicked"),
    BANNER_AD_EXPANDED("onBannerAdExpanded"),
    BANNER_AD_COLLAPSED("onBannerAdCollapsed"),
    BANNER_AD_CLOSED("onBannerAdClosed"),
    BANNER_AD_RESIZED("onBannerAdResized"),
    BANNER_AD_VIDEO_EVENT("onBannerAdVideoEvent"),
    INTERSTITIAL_AD_LOADED("onInterstitialAdLoaded"),
    INTERSTITIAL_AD_FAILED_TO_LOAD("onInterstitialAdFailedToLoad"),
    INTERSTITIAL_AD_SHOWN("onInterstitialAdShown"),
    INTERSTITIAL_AD_FAILED_TO_SHOW("onInterstitialAdFailedToShow"),
    INTERSTITIAL_AD_DISMISSED("onInterstitialAdDismissed"),
    INTERSTITIAL_AD_CLICKED("onInterstitialAdClicked"),
    INTERSTITIAL_AD_VIDEO_EVENT("onInterstitialAdVideoEvent"),
    REWARDED_VIDEO_AD_LOADED("onRewardedVideoAdLoaded"),
    REWARDED_VIDEO_AD_FAILED_TO_LOAD("onRewardedVideoAdFailedToLoad"),
    REWARDED_VIDEO_AD_SHOWN("onRewardedVideoAdShown"),
    REWARDED_VIDEO_AD_FAILED_TO_SHOW("onRewardedVideoAdFailedToShow"),
    REWARDED_VIDEO_AD_CLICKED("onRewardedVideoAdClicked"),
    REWARDED_VIDEO_AD_CLOSED("onRewardedVideoAdClosed"),
    REWARD_RECEIVED("onRewardReceived"),
    REWARDED_VIDEO_EVENT("onRewardedVideoEvent"),
    REWARDED_VIDEO_END_CARD_DISPLAYED("onRewardedVideoEndCardDisplayed"),
    NATIVE_AD_LOADED("onNativeAdLoaded"),
    NATIVE_AD_FAILED_TO_LOAD("onNativeAdFailedToLoad")
}

/**
 * Sends at once rather than queueing; any string is accepted, not only enum values, and a null
 * payload is passed through unchanged.
 */
fun ReactContext.prepareEvent(eventName: String, event: Any?) {
    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, event)
}
