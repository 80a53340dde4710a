/*
 * Runs the native ad adapter under Robolectric, with a recording listener on the mediation side.
 * requestNativeAd creates a new adapter and listener for each call and idles the main looper, so
 * callbacks posted there are recorded before it returns. The first test initializes MelsadexHelper
 * and attaches a listener. That listener's key goes into the server parameters as encoded settings
 * after the pid and a semicolon. The adapter must then load the ad and hand one tracker view to
 * that listener. The second test covers parameter parsing and the no-ad reply.
 */
package tv.melsadex.adapter.smart.nativead

import android.content.Context
import android.os.Looper
import com.smartadserver.android.library.mediation.SASMediationNativeAdAdapterListener
import com.smartadserver.android.library.mediation.SASMediationNativeAdContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.melsadex.sdk.AdOpportunityTrackerView
import tv.melsadex.sdk.AdRatio
import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.mediation.MelsadexAdapterListener
import tv.melsadex.sdk.mediation.MelsadexHelper

/** The mediation's side: records what the adapter reports. */
class RecordingNativeAdListener : SASMediationNativeAdAdapterListener {
    /**
     * Callback names in call order, each failure with its message.
     */
    val calls = mutableListOf<String>()
    /**
     * Content of the last loaded ad. It stays null if none loaded.
     */
    var content: SASMediationNativeAdContent? = null

    override fun onNativeAdLoaded(content: SASMediationNativeAdContent) {
        this.content = content
        calls += "loaded"
    }

    override fun adRequestFailed(errorMessage: String, isNoAd: Boolean) {
        calls += "failed: $errorMessage"
    }

    override fun onAdClicked() {
        calls += "clicked"
    }
}

fun requestNativeAd(context: Context, serverParameters: String) = RecordingNativeAdListener().also {
    // Passes no client parameters, only the server parameter string.
    MelsadexNativeAdapter().requestNativeAd(context, serverParameters, emptyMap(), it)
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class MelsadexNativeAdapterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun requestReportsTheLoadedAdAndGivesTheTrackerViewToThePublisher() {
        val trackerViews = mutableListOf<AdOpportunityTrackerView>()
        MelsadexHelper.initialize()
        val listenerKey = MelsadexHelper.attachListener(object : MelsadexAdapterListener {
            override fun onRatioUpdated(adRatio: AdRatio) {}

            override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) {
                trackerViews += trackerView
            }
        })
        val settings = MelsadexMediationSettings.Builder().setMediationListenerKey(listenerKey).build()

        // The settings key follows the pid after a semicolon, with the settings encoded as JSON
        // text.
        val listener = requestNativeAd(context, "1001;melsadexAdSettingsKey=${settings.toJsonEncoded()}")

        val content = listener.content!!
        assertEquals(
            listOf("Alpine Rail Pass", "Seven days of mountain trains for the price of five.", "Book now", "Northline Travel"),
            listOf(content.title, content.body, content.callToAction, content.sponsoredMessage)
        )
        assertEquals(4.5f, content.rating)
        // The image URLs are checked only by their suffixes.
        assertTrue(content.iconUrl.endsWith("/icon.png") && content.coverImageUrl.endsWith("/main.png"))
        assertEquals("https://adchoices.example/native/1001", content.adChoicesUrl)
        // Exactly one tracker view reaches the attached listener for one request.
        assertEquals(1, trackerViews.size)
    }

    @Test
    fun serverParameterAndAdServiceBranches() {
        // Without settings the request goes on with defaults.
        assertEquals(listOf("loaded"), requestNativeAd(context, "1001").calls)
        // A second part without the settings key fails as unset server parameters.
        assertEquals(listOf("failed: Invalid request, server parameters not set."), requestNativeAd(context, "1001;settings").calls)
        // An empty pid fails even when a settings part is present.
        assertEquals(listOf("failed: Invalid request, pid not set."), requestNativeAd(context, ";melsadexAdSettingsKey=%7B%7D").calls)
        // Pid 999 reaches the ad service and gets no ad, which is reported with the pid.
        assertEquals(listOf("failed: No native ad for pid 999"), requestNativeAd(context, "999").calls)
    }
}
