// Stand-in for the tv.melsadex.sdk ad SDK's entry point MelsadexSDK: creates placements.
package tv.melsadex.sdk

import android.content.Context

object MelsadexSDK {
    fun createNativePlacement(context: Context, pid: String, adPlacementSettings: AdPlacementSettings) =
        NativeAdPlacement(context, pid, adPlacementSettings)
}
