/*
 * Inflates a publisher layout and fills it from a Smart native element whose media element must be
 * a MelsadexNativeAdElement. Callers set view ids through the chained setters, then call bind().
 * bind() looks up each view, copies Smart's text, adds an ad choices image, binds the Melsadex
 * components and finally registers the view and its clickable children on the element. Ids left
 * unset leave their view out of every step.
 */
package tv.melsadex.adapter.smart.nativead

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.smartadserver.android.library.model.SASNativeAdElement
import tv.melsadex.sdk.android.R
import tv.melsadex.sdk.renderer.MediaView
import tv.melsadex.sdk.renderer.bind
import tv.melsadex.sdk.utils.ViewUtils
import tv.melsadex.sdk.utils.imageManager.ImageDownloader
import tv.melsadex.sdk.utils.logger.MelsadexLog
import tv.melsadex.sdk.utils.sumologger.SumoLogger

class MelsadexSmartViewBinder(
    private val context: Context,
    private val layoutId: Int,
    private val nativeAdElement: SASNativeAdElement
) {
    companion object {
        const val TAG = "MelsadexSmartViewBinder"
    }

    /**
     * For View.NO_ID findViewById returns null, so every view left unset is null in bind().
     */
    private var titleId: Int = View.NO_ID
    private var bodyId: Int = View.NO_ID
    private var callToActionId: Int = View.NO_ID
    private var advertiserId: Int = View.NO_ID
    private var mediaLayoutId: Int = View.NO_ID
    private var iconImageId: Int = View.NO_ID
    private var adChoiceId: Int = View.NO_ID


    /**
     * Downloads asynchronously and does nothing when iconView is null. On success the bitmap,
     * possibly null, is set on that view; on error the view is left unchanged while the failure is
     * logged and reported.
     */
    private fun getIconBitmapFromUrl(iconView: ImageView?, url: String?) {
        iconView?.apply {
            val downloader = ImageDownloader()
            downloader.getBitmap(url, object : ImageDownloader.ImageDownloaderCallback {
                override fun imageDownloaded(bitmap: Bitmap?) {
                    this@apply.setImageBitmap(bitmap)
                }

                override fun onError(error: Exception?) {
                    MelsadexLog.e(TAG, "Error while retrieving Icon from URL $url : ${error?.message}")
                    SumoLogger.getLatestInstance()?.sendError(
                        "$TAG.getIconBitmapFromUrl", "Failed to get icon $url", error
                    )
                }
            })
        }
    }

    /**
     * The padding is computed once through ViewUtils.dpToPx with 8 and applied equally to all four
     * sides.
     */
    private fun createAdChoiceImage(context: Context): View {
        return ImageView(context).apply {
            val padding = ViewUtils.dpToPx(context, 8)
            setPadding(padding, padding, padding, padding)
            setImageResource(R.drawable.melsadex_ic_adchoices)
        }
    }

    fun bind(): View {

        // Each call inflates a fresh view with no parent, so the caller must attach the returned
        // view itself.
        val adView = LayoutInflater.from(context).inflate(layoutId, null)
        // Throws unless the media element came from MelsadexNativeAdContent, including when it is
        // null.
        val element = nativeAdElement.mediaElement as MelsadexNativeAdElement
        val nativeAd = element.nativeAd

        // Created and bound even when no ad choices container is set, and always passed to
        // registerView below.
        val adChoiceImage = createAdChoiceImage(context)
        val titleTextView = adView.findViewById<TextView>(titleId)
        val bodyTextView = adView.findViewById<TextView>(bodyId)
        val callToActionButton = adView.findViewById<TextView>(callToActionId)
        val advertiserTextView = adView.findViewById<TextView>(advertiserId)
        val mediaView = adView.findViewById<MediaView>(mediaLayoutId)
        val iconView = adView.findViewById<ImageView>(iconImageId)
        val adChoiceLayout = adView.findViewById<FrameLayout>(adChoiceId)

        // For content from MelsadexNativeAdContent these strings are empty rather than null when
        // the Melsadex asset is missing.
        titleTextView?.text = nativeAdElement.title
        bodyTextView?.text = nativeAdElement.body
        callToActionButton?.text = nativeAdElement.calltoAction
        advertiserTextView?.text = nativeAdElement.sponsored
        adChoiceLayout?.addView(adChoiceImage)

        // The icon is fetched by URL here and also bound to nativeAd.icon further down.
        nativeAdElement.icon?.let {
            getIconBitmapFromUrl(iconView, nativeAdElement.icon?.url)
        }


        // A non-empty cover image takes precedence over the video
        if (nativeAdElement.coverImage?.url != "" && nativeAdElement.coverImage != null) {
            // Scales are applied only on this image path; the video path leaves the MediaView's
            // own values.
            mediaView?.adScale = nativeAd.adScale
            mediaView?.mediaScale = nativeAd.mediaScale
            mediaView?.bind(nativeAd.mainImage)
        } else if (nativeAdElement.mediaElement !== null) {
            // The cast above already succeeded, so the media element is never null here. This
            // branch therefore runs whenever the cover image is missing or its URL is "", and
            // playerComponent may itself be null.
            mediaView?.bind(element.playerComponent)
            nativeAd.videoComponent?.setView(mediaView)
        }
        // These views already got text from the Smart element above and are also bound to the
        // Melsadex components.
        advertiserTextView?.bind(nativeAd.advertiser)
        bodyTextView?.bind(nativeAd.body)
        callToActionButton?.bind(nativeAd.callToAction)
        iconView?.bind(nativeAd.icon)
        adChoiceImage.bind(nativeAd.adChoices)

        // Views whose id was left unset are null entries in this array.
        nativeAdElement.registerView(
            adView,
            arrayOf(
                titleTextView,
                bodyTextView,
                callToActionButton,
                advertiserTextView,
                iconView,
                mediaView,
                adChoiceImage
            )
        )

        return adView
    }


    /**
     * Each setter returns this binder for chaining and only has effect if called before bind(),
     * which reads the ids once.
     */
    fun title(id: Int) = apply { this.titleId = id }
    fun body(id: Int) = apply { this.bodyId = id }
    fun callToAction(id: Int) = apply { this.callToActionId = id }
    fun sponsored(id: Int) = apply { this.advertiserId = id }
    fun mediaLayout(id: Int) = apply { this.mediaLayoutId = id }
    fun iconImage(id: Int) = apply { this.iconImageId = id }
    fun adChoice(id: Int) = apply { this.adChoiceId = id }
}
