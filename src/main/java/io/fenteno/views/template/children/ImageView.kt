/*
 * Shows an Image component and loads its picture through the shared Coil loader. Setup is deferred
 * with `post`, so the view's measured size can be used to pick the closest-fitting source from the
 * component's `sizes`. If no size fits, the plain `imageUrl` is used instead. Max bounds and scale
 * type are applied in the same deferred block.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import coil.request.ImageRequest
import io.fenteno.common.isTV
import io.fenteno.managers.PLYManager
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.template.models.Image

internal class ImageView(override val context: Context,
                         override val component: Image
): ChildView<Image>(context, component) {

    /**
     * On TV a platform ImageView is used; elsewhere an AppCompatImageView is used.
     */
    override val view: android.widget.ImageView =
        if (isTV(context)) android.widget.ImageView(context) else AppCompatImageView(context)

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        view.post {
            if (componentMaxHeight > 0) view.maxHeight = componentMaxHeight
            if (componentMaxWidth > 0)  view.maxWidth = componentMaxWidth
            view.adjustViewBounds = true
            // The component's own `contentMode` overrides the style's. An unknown or null mode
            // falls back to CENTER_CROP, the same as "crop" and "fill".
            view.scaleType = when (component.contentMode ?: component.style().contentMode) {
                "center" -> android.widget.ImageView.ScaleType.CENTER_INSIDE
                "fit" -> android.widget.ImageView.ScaleType.FIT_CENTER
                "crop" -> android.widget.ImageView.ScaleType.CENTER_CROP
                "fill" -> android.widget.ImageView.ScaleType.CENTER_CROP
                else -> android.widget.ImageView.ScaleType.CENTER_CROP
            }
            // While the view is still unmeasured (0), the size computed from the style width or
            // height is used instead.
            val url = getImageUrl(
                                (if (view.measuredWidth > 0) view.measuredWidth else view.computeWidth(component.style().width, -1)),
                                (if (view.measuredHeight > 0) view.measuredHeight else view.computeHeight(component.style().height, -1))
                                )
            // load image using url in the view
            val request = ImageRequest.Builder(view.context)
                .data(url)
                .target(view)
                .build()
            PLYManager.coilImageLoader.enqueue(request)
        }

    }

    private fun getImageUrl(width: Int, height: Int): String? {
        component.sizes?.let { sizes ->
            // get the best size for the current view size
            val url = sizes.filter {
                it.width != null && it.width!! >= width && it.height != null && it.height!! >= height
            }.sortedBy { if (width > height) it.height else it.width }.firstOrNull()?.url
            if (url != null) return url
        }
        // return default image url
        return component.imageUrl
    }

}
