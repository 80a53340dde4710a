// Stand-in for the tv.melsadex.sdk ad SDK's PlayerComponent: the video of a native ad, played in a MediaView.
package tv.melsadex.sdk.core.components.player

import tv.melsadex.sdk.renderer.MediaView

class PlayerComponent {
    private var mediaView: MediaView? = null

    fun setView(mediaView: MediaView?) {
        this.mediaView = mediaView
    }
}
