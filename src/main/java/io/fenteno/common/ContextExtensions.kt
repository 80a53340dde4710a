/*
 * Extension functions on Context find the hosting Activity, classify the device and open PDF
 * links. The @JvmName top-level twins let Java callers pass the context as an argument.
 * getDeviceType builds on isTV, and openPDFUrl builds on getActivity.
 */
package io.fenteno.common

import android.app.Activity
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import io.fenteno.ext.PLYLogger

/**
 * The Activity this context is or wraps.
 */
fun Context.getActivity(): Activity? {
    var context: Context? = this
    // Unwraps ContextWrapper layers one by one until an Activity turns up; the first base that is
    // not a wrapper ends the search with null.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

fun Context.isTV(): Boolean =
    (getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

@JvmName("isTVOf")
fun isTV(context: Context): Boolean = context.isTV()

/**
 * "TV", "tablet" or "phone".
 */
fun Context.getDeviceType(): String = when {
    isTV() -> "TV"
    // TV is checked first, so a TV with a smallest width of 960dp is still "TV"; otherwise a
    // smallest width of 600dp or more, 600 exactly included, counts as a tablet.
    resources.configuration.smallestScreenWidthDp >= 600 -> "tablet"
    else -> "phone"
}

@JvmName("deviceTypeOf")
fun getDeviceType(context: Context): String = context.getDeviceType()

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

/**
 * Opens the PDF in the app that views PDFs, or else as a link.
 */
fun Context.openPDFUrl(url: String) {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
    // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK;
    // the fallback intent below copies these flags, so it is started the same way.
    if (getActivity() == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        try {
            // When nothing handles the PDF type, this retries with a plain VIEW of the uri and no
            // type; if that fails too, the error is only logged.
            startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(intent.flags))
        } catch (e: ActivityNotFoundException) {
            PLYLogger.e("Unable to open $url", e)
        }
    }
}

fun Context.plyString(resId: Int): String = getString(resId)

@JvmName("plyStringOf")
fun plyString(context: Context, resId: Int): String = context.plyString(resId)
