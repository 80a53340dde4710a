// Stand-in for the tv.melsadex.sdk ad SDK's AdRatio: the width to height ratio of an ad.
package tv.melsadex.sdk

class AdRatio(val width: Int, val height: Int) {
    /** The height an ad of this ratio takes at the given width. */
    fun calculateHeight(width: Int): Int = width * height / this.width
}
