// Stand-in for the tv.melsadex.sdk ad SDK's MediaView: the view that shows a native ad's main image or video.
package tv.melsadex.sdk.renderer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adScale: Float = 1f
    var mediaScale: Float = 1f
}
