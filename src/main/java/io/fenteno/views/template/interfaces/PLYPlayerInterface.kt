package io.fenteno.views.template.interfaces

/**
 * A view that plays a video from a URL.
 */
interface PLYPlayerInterface {
    fun setup(url: String, contentMode: String, isMuted: Boolean, repeat: Boolean)
    fun play()
    fun pause()
    fun release()
}
