// Stand-in for the tv.melsadex.sdk ad SDK's ViewUtils: dp to pixel conversion.
package tv.melsadex.sdk.utils

import android.content.Context
import kotlin.math.roundToInt

object ViewUtils {
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
