/*
 * Checks under Robolectric that MelsadexSmartViewBinder fills the caller's layout. It is given the
 * layout, a SASNativeAdElement built from the listener's content, and the ids of the layout's
 * views, and the view that bind returns must show the ad's texts, icon, media image and choices
 * view. After a click, the listener must hold "loaded" then "clicked". A second binding with only
 * a title id shows that the other view ids may be left out.
 */
package tv.melsadex.adapter.smart.nativead

import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.smartadserver.android.library.model.SASNativeAdElement
import io.fenteno.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.melsadex.sdk.renderer.MediaView

@RunWith(RobolectricTestRunner::class)
class MelsadexSmartViewBinderTest {

    @Test
    fun bindFillsAndRegistersTheCallersLayout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val listener = requestNativeAd(activity, "1001")

        val adView = MelsadexSmartViewBinder(activity, R.layout.melsadex_example_native_ad, SASNativeAdElement(listener.content!!))
            .title(R.id.native_ad_title).body(R.id.native_ad_body).callToAction(R.id.native_ad_call_to_action)
            .sponsored(R.id.native_ad_advertiser).iconImage(R.id.native_ad_icon).mediaLayout(R.id.native_ad_media)
            .adChoice(R.id.native_ad_choices)
            .bind()
        activity.setContentView(adView)
        val icon = adView.findViewById<ImageView>(R.id.native_ad_icon)
        // The media view's first child is taken as the ImageView the cover image goes into, so
        // this cast fails if bind puts another kind of view there.
        val mediaImage = adView.findViewById<MediaView>(R.id.native_ad_media).getChildAt(0) as ImageView
        // The images may be set only after bind returns. Each round runs the main looper's pending
        // tasks and stops once both drawables are set, or else waits 20 ms. After 100 rounds,
        // about two seconds, the asserts below fail rather than the test hanging.
        for (attempt in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (icon.drawable != null && mediaImage.drawable != null) break
            Thread.sleep(20)
        }

        assertEquals(
            listOf("Alpine Rail Pass", "Seven days of mountain trains for the price of five.", "Book now", "Northline Travel"),
            listOf(R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_call_to_action, R.id.native_ad_advertiser)
                .map { adView.findViewById<TextView>(it).text.toString() }
        )
        assertNotNull(icon.drawable)
        assertNotNull(mediaImage.drawable)
        // bind must add exactly one child view to the FrameLayout whose id was given to adChoice.
        assertEquals(1, adView.findViewById<FrameLayout>(R.id.native_ad_choices).childCount)
        // A click on the root view must reach the listener as a second call, after the load
        // recorded earlier.
        adView.performClick()
        assertEquals(listOf("loaded", "clicked"), listener.calls)

        // no media view id: the ad with its cover image still binds
        val noMedia = MelsadexSmartViewBinder(activity, R.layout.melsadex_example_native_ad, SASNativeAdElement(listener.content!!))
            .title(R.id.native_ad_title).bind()
        assertEquals("Alpine Rail Pass", noMedia.findViewById<TextView>(R.id.native_ad_title).text.toString())
    }
}
