package tv.melsadex.adapter.smart.nativead

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.smartadserver.android.library.mediation.SASMediationNativeAdContent
import com.smartadserver.android.library.model.SASNativeVideoAdElement
import tv.melsadex.sdk.NativeAd

/**
 * Maps a Melsadex NativeAd onto the Smart mediation content; any Melsadex asset that is absent is
 * reported as an empty string rather than null.
 */
class MelsadexNativeAdContent(val nativeAd: NativeAd) : SASMediationNativeAdContent {

    /**
     * With no ad-choices info from the ad, the fixed privacy page is returned so the icon always
     * has a target.
     */
    override fun getAdChoicesUrl(): String =
        nativeAd.adChoices?.url ?: "https://privacy-policy.melsadex.tv?utm_source=inread&utm_medium=icon&utm_campaign=adchoices"

    override fun getBody(): String = nativeAd.body?.text ?: ""

    override fun getCallToAction(): String = nativeAd.callToAction?.text ?: ""

    override fun getCoverImageHeight(): Int = -1

    override fun getCoverImageUrl(): String = nativeAd.mainImage?.url ?: ""

    override fun getCoverImageWidth(): Int = -1

    override fun getIconHeight(): Int = -1

    override fun getIconUrl(): String = nativeAd.icon?.url ?: ""

    override fun getIconWidth(): Int = -1

    /**
     * An element is always returned, even without video, because the view binder casts
     * mediaElement to MelsadexNativeAdElement and reads nativeAd from it.
     */
    override fun getMediaElement(): SASNativeVideoAdElement {
        return if (nativeAd.videoComponent != null) {
            MelsadexNativeAdElement(nativeAd, nativeAd.videoComponent)
        } else {
            MelsadexNativeAdElement(nativeAd, null)
        }
    }

    override fun getMediaView(context: Context): View? = null

    override fun getRating(): Float = nativeAd.starRating?.text?.toFloat() ?: 0f


    override fun getSponsoredMessage(): String = nativeAd.advertiser?.text ?: ""

    override fun getSubTitle(): String  = ""

    override fun getTitle(): String = nativeAd.title?.text ?: ""

    /**
     * Only the container is registered with the ad; clickableViews are not passed on.
     */
    override fun registerView(view: View, clickableViews: Array<out View>?) {
        nativeAd.registerContainerView(view)

        // The lifecycle owner is only reachable once the view is attached and laid out
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first callback so the lifecycle is registered once, not on every
                // later layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // findViewTreeLifecycleOwner can return null, and that null is passed on as is.
                nativeAd.registerLifecycle(view.findViewTreeLifecycleOwner()?.lifecycle)
            }
        })
    }

    override fun unregisterView(view: View) {
    }
}
