// Stand-in for the tv.melsadex.sdk ad SDK's SumoLogger: the SDK's remote error reporting; here it writes to logcat.
package tv.melsadex.sdk.utils.sumologger

import android.util.Log

class SumoLogger private constructor() {
    fun sendWarning(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun sendError(tag: String, message: String, error: Throwable? = null) {
        Log.e(tag, message, error)
    }

    companion object {
        private val latestInstance = SumoLogger()

        @JvmStatic
        fun getLatestInstance(): SumoLogger? = latestInstance
    }
}
