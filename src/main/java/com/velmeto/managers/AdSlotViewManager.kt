/*
 * Provides a React Native view that hosts one banner ad inside a full-width, wrap-content
 * FrameLayout. Setting the placement prop configures the ad SDK and initializes the mediation
 * helper. It then replaces any previous banner with a fresh one, registers a banner listener and a
 * mediation listener, and loads the ad with the mediation settings encoded into the target string.
 * Both listeners report through prepareEvent and tag events with the view's native id; resize
 * events carry a width-to-height aspect ratio. Dropping the view destroys its banner before the
 * base class cleans up.
 */
package com.velmeto.managers

import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import com.velmeto.utils.EventTypes
import com.velmeto.utils.prepareEvent
import com.facebook.react.R
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.ui.SASBannerView
import com.smartadserver.android.library.util.SASConfiguration
import tv.melsadex.sdk.AdOpportunityTrackerView
import tv.melsadex.sdk.AdRatio
import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.mediation.MelsadexAdapterListener
import tv.melsadex.sdk.mediation.MelsadexHelper

@Suppress("unused")
class AdSlotViewManager : SimpleViewManager<FrameLayout>() {

    companion object {
        private const val REACT_CLASS = "AdSlotView"
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Reassigned on every createViewInstance, so it refers to the most recently created slot.
     * onRatioUpdated uses only its context, to send the resize event.
     */
    private lateinit var adSlotView: FrameLayout

    override fun createViewInstance(context: ThemedReactContext): FrameLayout {
        // Width fills the parent and height wraps the content, so the slot's height follows the
        // banner inside it.
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adSlotView = FrameLayout(context).apply {
            this.layoutParams = layoutParams
        }
        return adSlotView
    }

    /** Unmounting the slot destroys its banner. */
    override fun onDropViewInstance(view: FrameLayout) {
        view.children.filterIsInstance<SASBannerView>().forEach { it.onDestroy() }
        super.onDropViewInstance(view)
    }

    /**
     * Each time this prop is set, the slot's earlier banner is destroyed and removed, a new banner
     * is inserted at index 0 and a new load starts.
     */
    @ReactProp(name = "placement")
    fun placement(view: FrameLayout, readableMap: ReadableMap) {
        // pageUrl is optional and reaches the mediation settings only when present. A missing
        // siteId or formatId makes getInt throw.
        val pageUrl = readableMap.getString("pageUrl")
        val siteId = readableMap.getInt("siteId").toLong()
        val pageName = readableMap.getString("pageName") ?: ""
        val formatId = readableMap.getInt("formatId").toLong()
        val target = readableMap.getString("target")

        SASConfiguration.getSharedInstance().configure(view.context, siteId.toInt())
        // Melsadex is initialized before attachListener is called further down.
        MelsadexHelper.initialize()
        view.children.filterIsInstance<SASBannerView>().forEach { it.onDestroy() }
        // This also drops any tracker views that the previous placement's mediation listener
        // appended to the slot.
        view.removeAllViews()
        val banner = SASBannerView(view.context)
        view.addView(banner, 0)
        banner.bannerListener = object : SASBannerView.BannerListener {
            override fun onBannerAdLoaded(bannerView: SASBannerView, element: SASAdElement) {
                Log.i(REACT_CLASS, "onBannerAdLoaded")
                (view.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_LOADED.event, view.getTag(R.id.view_tag_native_id))
                // MATCH_PARENT and WRAP_CONTENT are negative, so this branch applies only when the
                // layout params hold an explicit pixel height. In that case the ratio is measured
                // width over that height: width 1080 and height 270 give 4.0. Otherwise the
                // banner's own ratio is used.
                val lp = banner.layoutParams
                var aspectRatio = banner.ratio
                if (lp.height >= 0) {
                    aspectRatio = banner.measuredWidth.toDouble() / lp.height
                }
                // A load therefore produces two events: the loaded event with the bare native id,
                // then a resized event with a map of nativeId and aspectRatio.
                val properties = WritableNativeMap().apply {
                    putString("nativeId", view.getTag(R.id.view_tag_native_id) as String?)
                    putDouble("aspectRatio", aspectRatio)
                }
                (bannerView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_RESIZED.event, properties)
            }

            override fun onBannerAdFailedToLoad(bannerView: SASBannerView, error: java.lang.Exception) {
                Log.i(REACT_CLASS, "onBannerAdFailedToLoad")
                // The failure payload is a map of nativeId and the exception message, and either
                // value may be null.
                val map = WritableNativeMap().apply {
                    putString("nativeId", view.getTag(R.id.view_tag_native_id) as String?)
                    putString("error", error.message)
                }
                (bannerView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_FAILED_TO_LOAD.event, map)
            }

            override fun onBannerAdClicked(bannerView: SASBannerView) {
                Log.i(REACT_CLASS, "onBannerAdClicked")
                (bannerView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_CLICKED.event, view.getTag(R.id.view_tag_native_id))
            }

            override fun onBannerAdExpanded(bannerView: SASBannerView) {
                Log.i(REACT_CLASS, "onBannerAdExpanded")
                (bannerView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_EXPANDED.event, view.getTag(R.id.view_tag_native_id))
            }

            override fun onBannerAdCollapsed(bannerView: SASBannerView) {
                Log.i(REACT_CLASS, "onBannerAdCollapsed")
                (bannerView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_COLLAPSED.event, view.getTag(R.id.view_tag_native_id))
            }

            override fun onBannerAdResized(bannerView: SASBannerView) {
                Log.i(REACT_CLASS, "onBannerAdResized")
                val map = WritableNativeMap().apply {
                    putString("nativeId", view.getTag(R.id.view_tag_native_id) as String?)
                    // Unlike the loaded case, this uses the banner's ratio directly and does not
                    // look at the layout params.
                    putDouble("aspectRatio", banner.ratio)
                }
                (bannerView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_RESIZED.event, map)
            }

            override fun onBannerAdClosed(bannerView: SASBannerView) {
                Log.i(REACT_CLASS, "onBannerAdClosed")
                (bannerView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_CLOSED.event, view.getTag(R.id.view_tag_native_id))
            }

            override fun onBannerAdVideoEvent(bannerView: SASBannerView, event: Int) {
                Log.i(REACT_CLASS, "onBannerAdVideoEvent")
                (bannerView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_VIDEO_EVENT.event, view.getTag(R.id.view_tag_native_id))
            }
        }

        // The returned key ties this listener to this load. It goes into the mediation settings
        // below, which travel inside the placement's target.
        val melsadexMediationListenerKey = MelsadexHelper.attachListener(object : MelsadexAdapterListener {
            override fun onRatioUpdated(adRatio: AdRatio) {
                val lp = banner.layoutParams
                val bannerWidth = banner.measuredWidth
                // The height is derived from the mediation ratio for the banner's current measured
                // width. Reassigning layoutParams makes the banner lay out again at that height.
                val melsadexHeight = adRatio.calculateHeight(bannerWidth)

                lp.height = melsadexHeight
                banner.layoutParams = lp
                // The reported ratio is width over the new height, so a width of 1000 and a height
                // of 250 report 4.0.
                val aspectRatio = bannerWidth.toDouble() / lp.height
                val properties = WritableNativeMap().apply {
                    putString("nativeId", view.getTag(R.id.view_tag_native_id) as String?)
                    putDouble("aspectRatio", aspectRatio)
                }
                (adSlotView.context as ReactContext).prepareEvent(EventTypes.BANNER_AD_RESIZED.event, properties)
            }

            override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) {
                // Tracker views are appended after the banner at index 0. The next placement
                // change removes them along with the banner.
                view.addView(trackerView)
            }

        })

        val mediationAdSettings = MelsadexMediationSettings.Builder().apply {
            setMediationListenerKey(melsadexMediationListenerKey)
            // pageSlotUrl is called only for a non-null pageUrl, and apply configures the builder
            // in place before build.
            pageUrl?.let { pageSlotUrl(it) }
        }.build()
        // The settings ride inside the target string as JSON after ";melsadexAdSettingsKey=". A null
        // target leaves the part before it empty.
        val sasAdPlacement = SASAdPlacement(siteId, pageName, formatId, "${target ?: ""};melsadexAdSettingsKey=${mediationAdSettings.toJsonEncoded()}")
        // For a target of "sport=1", the string becomes "sport=1;melsadexAdSettingsKey=" followed
        // by the encoded settings. The banner listener set above then reports on this load.
        banner.loadAd(sasAdPlacement)
    }
}
