/*
 * Shows a Lottie component in either a view made by the client's `Fenteno.lottieView` factory or a
 * PLYLottieView. Configuration and playback only happen when the chosen view implements
 * PLYLottieInterface. Playback follows the component lifecycle: it starts when displayed and stops
 * when hidden or destroyed, each time inside a launched coroutine.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.fenteno.ext.Fenteno
import io.fenteno.views.template.interfaces.PLYLottieInterface
import io.fenteno.views.template.models.Lottie
import io.fenteno.views.template.views.PLYLottieView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LottieView(override val context: Context,
                          override val component: Lottie
): ChildView<Lottie>(context, component) {

    /**
     * The view is chosen once, at construction. If the factory returns null, an empty View stands
     * in; it is not a PLYLottieInterface, so setup, play and stop do nothing.
     */
    override val view: View =
        if (hasProvidedLottieView()) getClientLottieView() else PLYLottieView(context)

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // Nothing is configured without an animation URL. Repeat defaults to false, and
        // `zoomToFill == true` maps to CENTER_CROP, otherwise CENTER_INSIDE.
        component.animationUrl?.let { animationUrl ->
            (view as? PLYLottieInterface)?.setup(
                animationUrl,
                component.repeat ?: false,
                if (component.zoomToFill == true) android.widget.ImageView.ScaleType.CENTER_CROP
                    else android.widget.ImageView.ScaleType.CENTER_INSIDE
            )
        }

        view.post {
            // The max bounds only take effect when the view is an ImageView.
            if (componentMaxHeight > 0 && view is android.widget.ImageView)
                view.maxHeight = componentMaxHeight
            if (componentMaxWidth > 0 && view is android.widget.ImageView)
                view.maxWidth = componentMaxWidth
        }
    }

    fun play() {
        (view as? PLYLottieInterface)?.let { lottieView ->
            launch {
                // Playback starts 100 ms after the coroutine launches.
                delay(100)
                lottieView.play()
            }
        }
    }

    fun stop() {
        (view as? PLYLottieInterface)?.let { lottieView ->
            launch { lottieView.stop() }
        }
    }

    override fun onDisplayed() {
        play()
    }

    override fun onHidden() {
        stop()
    }

    override fun onDestroy() {
        stop()
    }

    private fun hasProvidedLottieView(): Boolean {
        return Fenteno.lottieView != null
    }

    private fun getClientLottieView(): View {
        return Fenteno.lottieView?.invoke() ?: View(context)
    }
}
