/*
 * Hosts a video player inside a template and drives it through the display lifecycle. The player
 * view is picked once, when the object is created. Only when that view implements
 * PLYPlayerInterface does setup pass it the URL and playback options, onDisplayed schedule play,
 * onHidden cancel that and pause, and onDestroy cancel and release. Any other view stays inert.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.Fenteno
import io.fenteno.views.template.interfaces.PLYPlayerInterface
import io.fenteno.views.template.models.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class VideoView(override val context: Context, override val component: Video) :
    ChildView<Video>(context, component) {
    /**
     * Preference order: a player supplied through Fenteno.getPlayerView(), then the optional
     * player module, then an empty placeholder View.
     */
    override val view: View
        = if (hasProvidedPlayer()) {
            getClientPlayerView()
        } else if (hasPlayerModule()) {
            getPLYPlayerView()
        } else {
            View(context)
        }

    /**
     * Holds the pending delayed play so that onHidden and onDestroy can cancel it before it fires.
     */
    private var playJob: Job? = null

    override fun setup(parent: ViewGroup) {
        super.setup(parent)
        // Without a videoUrl the player gets no setup call, but onDisplayed still schedules play()
        // on it.
        if (view is PLYPlayerInterface && component.videoUrl != null) {
            view.setup(
                component.videoUrl,
                component.contentMode,
                component.isMuted,
                component.repeat
            )
        }
    }

    override fun onDisplayed() {
        super.onDisplayed()
        if (view is PLYPlayerInterface) {
            playJob = launch {
                // Playback starts 100 ms after the view is displayed, unless it is hidden or
                // destroyed first.
                delay(100)
                view.play()
            }
        }
    }

    override fun onHidden() {
        super.onHidden()
        playJob?.cancel()
        if (view is PLYPlayerInterface) {
            view.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        playJob?.cancel()
        if (view is PLYPlayerInterface) {
            view.release()
        }
    }

    /**
     * Checks for the optional player module by loading its class by name. Any exception, such as
     * ClassNotFoundException, counts as the module being absent.
     */
    private fun hasPlayerModule(): Boolean {
        return try {
            Class.forName("io.fenteno.player.PLYPlayerView")
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Builds the module player by reflection through its Context constructor. On failure it logs
     * and falls back to an empty View, so layout still proceeds.
     */
    private fun getPLYPlayerView(): View {
        return try {
            (Class.forName("io.fenteno.player.PLYPlayerView").getDeclaredConstructor(
                Context::class.java
            ).newInstance(context) as View)
        } catch (e: Exception) {
            PLYLogger.e("Unable to create instance of PLYPlayerView", e)
            View(context)
        }
    }

    private fun getClientPlayerView(): View {
        val playerView = Fenteno.getPlayerView()
        // getPlayerView may return a class name, which is instantiated reflectively with a Context
        // constructor, or a ready View, which is used as is. Any other non-null value yields an
        // empty View.
        return if (playerView is String) {
            try {
                (Class.forName(playerView).getDeclaredConstructor(Context::class.java)
                    .newInstance(context) as View)
            } catch (e: Exception) {
                PLYLogger.e("Unable to create instance of player view", e)
                View(context)
            }
        } else if (playerView is View) {
            playerView
        } else {
            View(context)
        }
    }

    private fun hasProvidedPlayer(): Boolean {
        return Fenteno.getPlayerView() != null
    }
}
