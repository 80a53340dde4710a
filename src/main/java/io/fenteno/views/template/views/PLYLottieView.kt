/*
 * Shows a Lottie animation loaded from a URL when the Lottie library is on the classpath, and an
 * empty ImageView otherwise. The child view is built once at construction and added to this frame.
 * setup configures it through reflection and starts playback, while play and stop drive it
 * afterwards. Every reflective call checks hasLottie first, and any failure is logged, not thrown.
 */
package io.fenteno.views.template.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import io.fenteno.ext.PLYLogger
import io.fenteno.views.template.interfaces.PLYLottieInterface

/**
 * Class to wrap compatibility with Lottie library
 *
 * LottieAnimationView is created and driven through reflection so the library stays optional.
 * When hasLottie() returns false a plain ImageView is used and the animation calls do nothing.
 * */
class PLYLottieView(
    context: Context
) : FrameLayout(context), PLYLottieInterface {

    /**
     * This is declared before the init block, so it is already set when init adds it. If the class
     * exists but its Context constructor fails, this holds an ImageView, and later reflective
     * calls on it fail and are only logged.
     */
    val view: Any = if (hasLottie()) getLottieAnimationView() else ImageView(context)

    init {
        if (view is View) {
            addView(view)
        }
    }

    override fun setup(url: String, repeat: Boolean, scaleType: ImageView.ScaleType) {
        if (!hasLottie()) return

        // The calls run in order inside one try, so the first call that fails skips every later
        // call in the block.
        try {
            view.javaClass.getDeclaredMethod("setAnimationFromUrl", String::class.java).invoke(view, url)
            view.javaClass.getDeclaredMethod("enableMergePathsForKitKatAndAbove", Boolean::class.java).invoke(view, true)
            // set repeat count: -1 to repeat indefinitely, 0 to disable
            view.javaClass.getDeclaredMethod("setRepeatMode", Int::class.java).invoke(view, 1)
            val repeatCount = if (repeat) -1 else 0
            view.javaClass.getDeclaredMethod("setRepeatCount", Int::class.java).invoke(view, repeatCount)
        } catch (e: Exception) {
            PLYLogger.w("Unable to call Lottie method", e)
        }

        // This runs even after a logged failure, and the scale type is set only when the created
        // view is an ImageView.
        if (view is ImageView) {
            view.scaleType = scaleType
        }
        // start the animation right away
        play()
    }

    override fun play() {
        if (!hasLottie()) return
        try {
            view.javaClass.getDeclaredMethod("playAnimation").invoke(view)
        } catch (e: Exception) {
            PLYLogger.w("Unable to call Lottie method playAnimation", e)
        }
    }

    override fun stop() {
        if (!hasLottie()) return
        try {
            view.javaClass.getDeclaredMethod("pauseAnimation").invoke(view)
        } catch (e: Exception) {
            PLYLogger.w("Unable to call Lottie method pauseAnimation", e)
        }
    }

    private fun getLottieAnimationView(): Any {
        try {
            val clazz = Class.forName("com.airbnb.lottie.LottieAnimationView")
            return clazz.getDeclaredConstructor(Context::class.java).newInstance(context)
        } catch (e: Exception) {
            return ImageView(context)
        }
    }

    /**
     * This runs Class.forName on every call, so setup, play and stop each repeat the lookup.
     */
    private fun hasLottie(): Boolean {
        try {
            Class.forName("com.airbnb.lottie.LottieAnimationView")
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
