// Stand-in for the tv.melsadex.sdk ad SDK's ImageDownloader: fetches an image by url on a worker thread and hands the
// bitmap (or the error) to its callback on the main thread.
package tv.melsadex.sdk.utils.imageManager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.net.URL
import java.util.concurrent.Executors

class ImageDownloader {
    interface ImageDownloaderCallback {
        fun imageDownloaded(bitmap: Bitmap?)

        fun onError(error: Exception?)
    }

    fun getBitmap(url: String?, callback: ImageDownloaderCallback) {
        val mainHandler = Handler(Looper.getMainLooper())
        executor.execute {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                    ?: throw IllegalArgumentException("Not an image: $url")
                mainHandler.post { callback.imageDownloaded(bitmap) }
            } catch (error: Exception) {
                mainHandler.post { callback.onError(error) }
            }
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool { runnable -> Thread(runnable).apply { isDaemon = true } }
    }
}
