/*
 * Draws a Separator as a PLYSeparator. Setup sets its layout params as a line of the given
 * thickness, with its length along the other axis, and paints the background with the style colour
 * if one is set.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.px
import io.fenteno.views.parseColor
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.views.PLYSeparator
import kotlin.math.roundToInt

internal class SeparatorView(override val context: Context,
                             override val component: Separator): ChildView<Separator>(context, component) {

    override val view: PLYSeparator = PLYSeparator(context)

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        val separatorStyle = component.style()
        val thickness = separatorStyle.thickness

        // Only an explicit false makes the line vertical; null is treated as horizontal. The
        // thickness defaults to px(1), and the length defaults to MATCH_PARENT. For example, a
        // horizontal line with thickness 2 and no width gets (MATCH_PARENT, px(2) rounded).
        if (component.isHorizontal == false) {
            val width = if (thickness != null) px(thickness).roundToInt() else px(1)
            val height = if (separatorStyle.height != null) view.computeHeight(separatorStyle.height, -1) else ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams = ViewGroup.LayoutParams(width, height)
        }
        else {
            val width = if (separatorStyle.width != null) view.computeWidth(separatorStyle.width, -1) else ViewGroup.LayoutParams.MATCH_PARENT
            val height = if (thickness != null) px(thickness).roundToInt() else px(1)
            view.layoutParams = ViewGroup.LayoutParams(width, height)
        }
        separatorStyle.color?.let {
            view.setBackgroundColor(it.parseColor())
        }
    }


}
