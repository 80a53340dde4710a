/*
 * Wraps a Scroll component's single child in a scroller chosen once from direction: a vertical
 * NestedScrollView or a HorizontalScrollView. setup runs the base setup first, then sizes the
 * scroller and hides its scrollbars. It posts the remaining steps: right-to-left layout, building
 * the child (an empty Frame if none is set), sizing it with computeChildLayoutParams, and
 * addChild.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.core.widget.NestedScrollView
import io.fenteno.common.getScreenHeight
import io.fenteno.ext.Direction
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.isRightToLeft
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Scroll
import io.fenteno.views.template.views.FentenoView

internal class ScrollContainerView(override val context: Context, private val direction: Direction, override val component: Scroll) : ContainerView<Scroll>(context, component) {

    /**
     * Any direction other than vertical gives a horizontal scroller; both classes extend
     * FrameLayout, so this field can hold either.
     */
    override val view: FrameLayout = if (direction == Direction.vertical) NestedScrollView(context) else HorizontalScrollView(context)

    override fun setup(parent: ViewGroup) {

        super.setup(parent)

        // MATCH_PARENT is the fallback passed for both width and height.
        view.layoutParams = ViewGroup.LayoutParams(
            view.computeWidth(component.style().width, ViewGroup.LayoutParams.MATCH_PARENT),
            view.computeHeight(component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        view.isVerticalScrollBarEnabled = false
        view.isHorizontalScrollBarEnabled = false

        // Posted, so these steps run later on the UI thread rather than inside setup.
        view.post {

            if (isRightToLeft()) {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }

            val child = when (view) {
                is NestedScrollView -> {
                    // Fill viewport stretches a child smaller than the scroller to fill it.
                    view.isFillViewport = true
                    view.getComponentView(component.child ?: Frame())
                }
                is HorizontalScrollView -> {
                    view.isFillViewport = true
                    view.getComponentView(component.child ?: Frame())
                }
                else -> null
            }

            (child?.componentView as? ViewGroup)?.also {
                // Only a child whose view is a ViewGroup gets params and is added; otherwise the
                // scroller stays empty.
                it.layoutParams = computeChildLayoutParams(childView = it, child = child)
                addChild(child)
            }
        }
    }

    /**
     * Vertical uses full width and the child's styled height, falling back to WRAP_CONTENT with
     * screen height as reference; horizontal uses content width and full height.
     */
    private fun computeChildLayoutParams(
        childView: ViewGroup,
        child: FentenoView<out Component>
    ) = if (view is NestedScrollView) {
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            childView.computeHeight(
                childHeight = child.component.style().height,
                fallbackHeight = ViewGroup.LayoutParams.WRAP_CONTENT,
                realTemplateHeight = context.getScreenHeight()
            )
        )
    } else {
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
