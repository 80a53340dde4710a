package tv.melsadex.adapter.smart.nativead

import com.smartadserver.android.library.model.SASNativeVideoAdElement
import tv.melsadex.sdk.NativeAd
import tv.melsadex.sdk.core.components.player.PlayerComponent

/**
 * Carries the NativeAd with the optional player so the view binder can reach the Melsadex ad through
 * the media element.
 */
class MelsadexNativeAdElement(val nativeAd: NativeAd, val playerComponent: PlayerComponent?) : SASNativeVideoAdElement()
