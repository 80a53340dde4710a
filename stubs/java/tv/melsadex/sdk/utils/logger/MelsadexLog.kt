// Stand-in for the tv.melsadex.sdk ad SDK's MelsadexLog: the SDK's log (to logcat).
package tv.melsadex.sdk.utils.logger

import android.util.Log

object MelsadexLog {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
