// Stand-in for the tv.melsadex.sdk ad SDK's renderer `bind` extensions: fill a view from a native-ad component.
package tv.melsadex.sdk.renderer

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import tv.melsadex.sdk.core.components.AdChoicesComponent
import tv.melsadex.sdk.core.components.ImageComponent
import tv.melsadex.sdk.core.components.TextComponent
import tv.melsadex.sdk.core.components.player.PlayerComponent
import tv.melsadex.sdk.utils.imageManager.ImageDownloader
import tv.melsadex.sdk.utils.logger.MelsadexLog

fun TextView.bind(component: TextComponent?) {
    component?.let { text = it.text }
}

fun ImageView.bind(component: ImageComponent?) {
    component?.let { loadImage(it.url) }
}

/** A click on the ad-choices view opens the ad's privacy page. */
fun View.bind(component: AdChoicesComponent?) {
    component?.let { adChoices ->
        setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adChoices.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

fun MediaView.bind(component: ImageComponent?) {
    removeAllViews()
    component?.let {
        val imageView = ImageView(context).apply {
            scaleX = mediaScale
            scaleY = mediaScale
        }
        addView(imageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        imageView.loadImage(it.url)
    }
}

fun MediaView.bind(component: PlayerComponent?) {
    removeAllViews()
    component?.setView(this)
}

private fun ImageView.loadImage(url: String) {
    ImageDownloader().getBitmap(url, object : ImageDownloader.ImageDownloaderCallback {
        override fun imageDownloaded(bitmap: Bitmap?) {
            setImageBitmap(bitmap)
        }

        override fun onError(error: Exception?) {
            MelsadexLog.e("MelsadexRenderer", "Failed to load $url: ${error?.message}")
        }
    })
}
