package io.fenteno.views

import android.content.res.Resources
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

private val density: Float
    get() = Resources.getSystem().displayMetrics.density

/**
 * Density-independent pixels to pixels.
 */
val Int.px: Int
    get() = (this * density).roundToInt()

val Float.px: Float
    get() = this * density

@JvmName("intToPx")
fun Int.px(): Int = this.px

@JvmName("floatToPx")
fun Float.px(): Float = this.px

@JvmName("pxOfInt")
fun px(value: Int): Int = value.px

@JvmName("pxOfFloat")
fun px(value: Float): Float = value.px

/**
 * A colour string ("#RRGGBB", "#AARRGGBB" or a colour name); the default when it is missing or
 * does not parse.
 */
fun String?.parseColor(default: Int = Color.TRANSPARENT): Int {
    if (this.isNullOrBlank()) return default
    return try {
        Color.parseColor(this.trim())
    } catch (e: IllegalArgumentException) {
        default
    }
}

@JvmName("parseColorOf")
fun parseColor(color: String?, default: Int): Int = color.parseColor(default)

/**
 * A size of a style in pixels: a number of dp, or a percentage of the reference; the fallback
 * when the size is missing or does not parse.
 */
private fun dimension(size: String?, fallback: Int, reference: Int): Int {
    val value = size?.trim()
    if (value.isNullOrEmpty()) return fallback
    return if (value.endsWith("%")) {
        value.dropLast(1).toFloatOrNull()?.let { (reference * it / 100f).roundToInt() } ?: fallback
    } else {
        value.toFloatOrNull()?.px?.roundToInt() ?: fallback
    }
}

/**
 * A width of a style, percentages taken of the screen width.
 */
fun View.computeWidth(width: String?, fallbackWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT): Int =
    dimension(width, fallbackWidth, resources.displayMetrics.widthPixels)

/**
 * A height of a style, percentages taken of the template's height when known, else of the screen
 * height.
 */
fun View.computeHeight(
    childHeight: String?,
    fallbackHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    realTemplateHeight: Int = 0
): Int = dimension(
    childHeight,
    fallbackHeight,
    if (realTemplateHeight > 0) realTemplateHeight else resources.displayMetrics.heightPixels
)

@JvmName("computeWidthOf")
fun computeWidth(view: View, width: String?, fallbackWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT): Int =
    view.computeWidth(width, fallbackWidth)

@JvmName("computeHeightOf")
fun computeHeight(view: View, height: String?, fallbackHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT): Int =
    view.computeHeight(height, fallbackHeight)

/**
 * A min or max size of a style in pixels, percentages taken of max; 0 when it is not set.
 */
fun getProperDimensions(view: View, originals: String?, max: Int): Int =
    dimension(originals, 0, max)

/**
 * Whether the user's language reads right to left.
 */
fun isRightToLeft(): Boolean =
    TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

val View.isRightToLeft: Boolean
    get() = layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * A click listener that ignores clicks coming sooner than debounceTimeInMs after the last one.
 */
fun View.onClick(debounceTimeInMs: Long = 500, action: () -> Unit) {
    var lastClickAt: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickAt
        if (last != null && now - last < debounceTimeInMs) return@setOnClickListener
        lastClickAt = now
        action()
    }
}

fun getCurrentDate(): Date = Date()
