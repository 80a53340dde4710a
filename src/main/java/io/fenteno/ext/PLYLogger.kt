package io.fenteno.ext

import android.util.Log

/**
 * The SDK's log, written to android.util.Log under one tag.
 */
object PLYLogger {
    private const val TAG = "Fenteno"

    fun d(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    fun w(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }

    fun e(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }

    /**
     * Timing and flow messages of the SDK itself, at verbose level.
     */
    fun internalLog(message: String) {
        Log.v(TAG, message)
    }
}
