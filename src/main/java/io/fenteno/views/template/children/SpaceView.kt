/*
 * Builds the view for a Spacer component: a plain View when any colour-related style field is set,
 * so that it can draw, and otherwise a Space, which draws nothing. setup then sizes it, with a
 * non-null size taking precedence over the separate width and height.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.template.models.Spacer

internal class SpaceView(override val context: Context, override val component: Spacer) :
    ChildView<Spacer>(context, component) {
    /**
     * Chosen once, when the object is created, from hasToDraw; later style changes do not switch
     * between View and Space.
     */
    override val view: View
            = if (hasToDraw()) {
        View(context)
    } else {
        Space(context)
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)
        // A non-null size overrides width and height, so both dimensions are derived from that
        // same value.
        val width = if (component.style().size != null) {
            view.computeWidth(component.style().size)
        } else {
            view.computeWidth(component.style().width)
        }
        val height = if (component.style().size != null) {
            view.computeHeight(component.style().size)
        } else {
            view.computeHeight(component.style().height)
        }
        view.layoutParams = ViewGroup.LayoutParams(width, height)
    }

    private fun hasToDraw(): Boolean {
        return component.style().backgroundColor != null ||
                component.style().backgroundGradient != null ||
                component.style().color != null ||
                component.style().borderColor != null ||
                component.style().selectedColor != null ||
                component.style().unSelectedColor != null
    }
}
