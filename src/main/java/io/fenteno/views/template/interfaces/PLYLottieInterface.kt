package io.fenteno.views.template.interfaces

import android.widget.ImageView

/**
 * A view that plays a Lottie animation from a URL.
 */
interface PLYLottieInterface {
    fun setup(url: String, repeat: Boolean, scaleType: ImageView.ScaleType)
    fun play()
    fun stop()
}
