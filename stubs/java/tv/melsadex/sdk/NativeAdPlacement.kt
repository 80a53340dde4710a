// Stand-in for the tv.melsadex.sdk ad SDK's native placement: requests the native ad of a placement id (pid) from the
// ad service (stand-in data: stubs/data/melsadex/native-ads.json) and reports on the main thread.
package tv.melsadex.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import tv.melsadex.sdk.core.components.AdChoicesComponent
import tv.melsadex.sdk.core.components.ImageComponent
import tv.melsadex.sdk.core.components.TextComponent

class NativeAdPlacement(private val context: Context, private val pid: String, adPlacementSettings: AdPlacementSettings) {

    fun requestAd(adRequestSettings: AdRequestSettings, listener: NativeAdListener) {
        Handler(Looper.getMainLooper()).post {
            listener.adOpportunityTrackerView(AdOpportunityTrackerView(context))
            val ad = ads().optJSONObject(pid)
            if (ad == null) {
                listener.onAdError(ERROR_INVALID_PID, "No native ad for pid $pid")
            } else {
                listener.onAdReceived(nativeAd(ad, listener))
            }
        }
    }

    private fun nativeAd(ad: JSONObject, listener: NativeAdListener) = NativeAd(
        listener,
        title = ad.text("title"),
        body = ad.text("body"),
        callToAction = ad.text("callToAction"),
        advertiser = ad.text("advertiser"),
        starRating = ad.text("starRating"),
        icon = ad.image("icon"),
        mainImage = ad.image("mainImage"),
        adChoices = ad.optString("adChoicesUrl").ifEmpty { null }?.let { AdChoicesComponent(it) },
        videoComponent = null
    )

    private fun JSONObject.text(name: String) = optString(name).ifEmpty { null }?.let { TextComponent(it) }

    /** Image files of the ad service sit beside its data file. */
    private fun JSONObject.image(name: String) = optString(name).ifEmpty { null }?.let {
        ImageComponent(javaClass.classLoader!!.getResource("$DATA_DIR/$it").toString())
    }

    private fun ads(): JSONObject {
        val stream = javaClass.classLoader!!.getResourceAsStream("$DATA_DIR/native-ads.json")
        return JSONObject(stream.bufferedReader().use { it.readText() })
    }

    companion object {
        private const val ERROR_INVALID_PID = 400
        private const val DATA_DIR = "stubs/melsadex"
    }
}
