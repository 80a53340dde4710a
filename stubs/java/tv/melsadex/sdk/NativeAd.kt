// Stand-in for the tv.melsadex.sdk ad SDK's NativeAd: a native ad's components; a click on its registered container
// is reported to the request's listener.
package tv.melsadex.sdk

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import tv.melsadex.sdk.core.components.AdChoicesComponent
import tv.melsadex.sdk.core.components.ImageComponent
import tv.melsadex.sdk.core.components.TextComponent
import tv.melsadex.sdk.core.components.player.PlayerComponent

class NativeAd(
    private val listener: NativeAdListener,
    val title: TextComponent?,
    val body: TextComponent?,
    val callToAction: TextComponent?,
    val advertiser: TextComponent?,
    val starRating: TextComponent?,
    val icon: ImageComponent?,
    val mainImage: ImageComponent?,
    val adChoices: AdChoicesComponent?,
    val videoComponent: PlayerComponent?
) {
    val adScale: Float = 1f
    val mediaScale: Float = 1f

    private var containerView: View? = null

    fun registerContainerView(view: View) {
        containerView = view
        view.setOnClickListener { listener.onAdClicked() }
    }

    /** The ad is cleaned when that lifecycle is destroyed. */
    fun registerLifecycle(lifecycle: Lifecycle?) {
        lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) clean()
        })
    }

    fun clean() {
        containerView?.setOnClickListener(null)
        containerView = null
    }
}
