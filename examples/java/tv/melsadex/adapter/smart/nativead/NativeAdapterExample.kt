/*
 * Plays the display-ad SDK's side of native-ad mediation under Robolectric. It initializes
 * MelsadexHelper, attaches a listener for the tracker view, and encodes mediation settings
 * carrying that listener's key into a server parameter string. With that string it asks
 * MelsadexNativeAdapter for a native ad. The shared mediationListener keeps the loaded content.
 * The test wraps that content in an SASNativeAdElement and binds it into a layout with
 * MelsadexSmartViewBinder. It then waits for the icon and media images, prints the bound texts and
 * image sizes, and clicks the ad. A second request, with the parameter string 1001;adSettings,
 * reports through the same listener.
 */
package tv.melsadex.adapter.smart.nativead

import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.smartadserver.android.library.mediation.SASMediationNativeAdAdapterListener
import com.smartadserver.android.library.mediation.SASMediationNativeAdContent
import com.smartadserver.android.library.model.SASNativeAdElement
import io.fenteno.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.melsadex.sdk.AdOpportunityTrackerView
import tv.melsadex.sdk.AdRatio
import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.mediation.MelsadexAdapterListener
import tv.melsadex.sdk.mediation.MelsadexHelper
import tv.melsadex.sdk.renderer.MediaView

/**
 * Does the display-ad SDK's mediation part: requests a native ad through the adapter, wraps the
 * content in a native ad element, binds it into the publisher's layout and prints what it shows;
 * then requests with a bad parameter string.
 */
@RunWith(RobolectricTestRunner::class)
class NativeAdapterExample {

    /**
     * One listener object serves both requests. content is set only by onNativeAdLoaded, so it
     * stays null if a request only fails.
     */
    private val mediationListener = object : SASMediationNativeAdAdapterListener {
        var content: SASMediationNativeAdContent? = null

        override fun onNativeAdLoaded(content: SASMediationNativeAdContent) {
            println("onNativeAdLoaded: ${content.title}")
            this.content = content
        }

        override fun adRequestFailed(errorMessage: String, isNoAd: Boolean) {
            println("adRequestFailed: $errorMessage (no ad: $isNoAd)")
        }

        override fun onAdClicked() {
            println("onAdClicked")
        }
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MelsadexHelper.initialize()
        // The key returned here is what the settings below carry as their mediation listener key.
        val listenerKey = MelsadexHelper.attachListener(object : MelsadexAdapterListener {
            override fun onRatioUpdated(adRatio: AdRatio) {}

            override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) {
                println("publisher got the ad opportunity tracker view")
            }
        })
        val settings = MelsadexMediationSettings.Builder().setMediationListenerKey(listenerKey).build()
        // The parameter string is 1001, a semicolon, then melsadexAdSettingsKey= followed by the
        // JSON-encoded settings.
        val serverParameters = "1001;melsadexAdSettingsKey=${settings.toJsonEncoded()}"
        println("server parameters: $serverParameters")

        MelsadexNativeAdapter().requestNativeAd(activity, serverParameters, emptyMap(), mediationListener)
        // Runs what the request posted to the main looper. The next line assumes onNativeAdLoaded
        // has fired by then; !! throws if content is still null.
        shadowOf(Looper.getMainLooper()).idle()

        val content = mediationListener.content!!
        val element = SASNativeAdElement(content)
        // Each builder call ties one ad field to a view id in the example layout. The view bind
        // returns becomes the activity's content.
        val adView = MelsadexSmartViewBinder(activity, R.layout.melsadex_example_native_ad, element)
            .title(R.id.native_ad_title).body(R.id.native_ad_body).callToAction(R.id.native_ad_call_to_action)
            .sponsored(R.id.native_ad_advertiser).iconImage(R.id.native_ad_icon).mediaLayout(R.id.native_ad_media)
            .adChoice(R.id.native_ad_choices)
            .bind()
        activity.setContentView(adView)
        val icon = adView.findViewById<ImageView>(R.id.native_ad_icon)
        val media = adView.findViewById<MediaView>(R.id.native_ad_media)
        // Waits up to 100 rounds of idle plus a 20 ms sleep for both the icon and the media view's
        // first child to get drawables. It breaks out as soon as both are present.
        for (attempt in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (icon.drawable != null && (media.getChildAt(0) as ImageView).drawable != null) break
            Thread.sleep(20)
        }
        // getResourceEntryName turns each id into its entry name, so lines print as
        // native_ad_title: followed by the bound text.
        for (id in listOf(R.id.native_ad_title, R.id.native_ad_advertiser, R.id.native_ad_body, R.id.native_ad_call_to_action)) {
            println("${activity.resources.getResourceEntryName(id)}: ${adView.findViewById<TextView>(id).text}")
        }
        println("icon: ${icon.drawable?.intrinsicWidth}x${icon.drawable?.intrinsicHeight}")
        println("media: ${(media.getChildAt(0) as ImageView).drawable?.let { "${it.intrinsicWidth}x${it.intrinsicHeight}" }}")
        println("ad choices views: ${adView.findViewById<FrameLayout>(R.id.native_ad_choices).childCount}")
        println("rating: ${content.rating}, ad choices url: ${content.adChoicesUrl}")
        // A click that reaches the mediation listener prints onAdClicked.
        adView.performClick()

        // A fresh adapter is given a parameter string with no melsadexAdSettingsKey entry. Its
        // outcome is printed by the listener's callbacks.
        MelsadexNativeAdapter().requestNativeAd(activity, "1001;adSettings", emptyMap(), mediationListener)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
