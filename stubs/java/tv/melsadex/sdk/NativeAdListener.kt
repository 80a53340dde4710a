// Stand-in for the tv.melsadex.sdk ad SDK's NativeAdListener: what a native-ad request reports to its listener.
package tv.melsadex.sdk

interface NativeAdListener {
    fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView)

    fun onAdReceived(nativeAd: NativeAd)

    fun onFailToReceiveAd(failReason: String)

    fun onAdError(code: Int, description: String)

    fun onAdClicked()

    fun onAdImpression() {}
}
