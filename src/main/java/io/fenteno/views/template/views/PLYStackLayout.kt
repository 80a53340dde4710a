/*
 * A LinearLayout that clamps the width and height its parent offers to optional bounds before the
 * linear layout measures its children. The bounds come from setParams and are read on each
 * onMeasure. Zero or negative values leave that side untouched.
 */
package io.fenteno.views.template.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class PLYStackLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var componentMinWidth: Int = 0
    private var componentMaxWidth: Int = 0
    private var componentMinHeight: Int = 0
    private var componentMaxHeight: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both checks compare against the spec size only. The max cap applies when it is below the
        // offered size, and the min raise applies when it is above the size left after capping.
        // For example, max 400 with EXACTLY 1000 gives EXACTLY 400.
        val newWidth = if (componentMaxWidth > 0 && componentMaxWidth < View.MeasureSpec.getSize(widthMeasureSpec)) {
            View.MeasureSpec.makeMeasureSpec(componentMaxWidth, View.MeasureSpec.getMode(widthMeasureSpec))
        } else {
            widthMeasureSpec
        }.run {
            if (componentMinWidth > 0 && componentMinWidth > View.MeasureSpec.getSize(this)) {
                View.MeasureSpec.makeMeasureSpec(componentMinWidth, View.MeasureSpec.getMode(widthMeasureSpec))
            } else {
                this
            }
        }

        val newHeight = if (componentMaxHeight > 0 && componentMaxHeight < View.MeasureSpec.getSize(heightMeasureSpec)) {
            View.MeasureSpec.makeMeasureSpec(componentMaxHeight, View.MeasureSpec.getMode(heightMeasureSpec))
        } else {
            heightMeasureSpec
        }.run {
            if (componentMinHeight > 0 && componentMinHeight > View.MeasureSpec.getSize(this)) {
                View.MeasureSpec.makeMeasureSpec(componentMinHeight, View.MeasureSpec.getMode(heightMeasureSpec))
            } else {
                this
            }
        }

        super.onMeasure(newWidth, newHeight)
    }

    /**
     * Values are pixels, like measure spec sizes, and they apply on the next measure pass.
     */
    fun setParams(componentMinWidth: Int, componentMaxWidth: Int, componentMinHeight: Int, componentMaxHeight: Int) {
        this.componentMinWidth = componentMinWidth
        this.componentMaxWidth = componentMaxWidth
        this.componentMinHeight = componentMinHeight
        this.componentMaxHeight = componentMaxHeight
    }
}
