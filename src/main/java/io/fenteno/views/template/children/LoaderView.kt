/*
 * Shows a Loader as a PLYProgressBar. Each draw passes the component's min and max bounds to the
 * bar and tints its indeterminate spinner from the style colour.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import io.fenteno.views.parseColor
import io.fenteno.views.template.models.Loader
import io.fenteno.views.template.views.PLYProgressBar

internal class LoaderView(override val context: Context, override val component: Loader): ChildView<Loader>(context, component) {

    override val view: PLYProgressBar = PLYProgressBar(context)

    override fun draw() {
        super.draw()

        // Update the Progress Bar
        view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)
        component.style().color?.let {
            // Only colour strings that start with "#" and are longer than six characters are
            // applied; anything else leaves the tint unchanged. Any exception while parsing or
            // applying falls back to gray.
            if (it.length > 6 && it.startsWith("#")) {
                try {
                    val progressBarColor = it.parseColor(Color.GRAY)
                    view.indeterminateTintList = ColorStateList.valueOf(progressBarColor)
                } catch (exception: Exception){
                    view.indeterminateTintList = ColorStateList.valueOf(Color.GRAY)
                }
            }
        }
    }


}
