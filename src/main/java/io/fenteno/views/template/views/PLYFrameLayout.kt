/*
 * A ConstraintLayout that clamps the size its parent offers between optional minimum and maximum
 * bounds, then runs the normal constraint measurement. setParams stores the four bounds, and
 * onMeasure reads them on every pass. A bound of zero or less turns that limit off.
 */
package io.fenteno.views.template.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

class PLYFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Bounds are compared with measure spec sizes, so they are pixels.
     */
    private var componentMinWidth: Int = 0
    private var componentMaxWidth: Int = 0
    private var componentMinHeight: Int = 0
    private var componentMaxHeight: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The max is applied first and the min second, and both keep the parent's mode. With max
        // 300, min 350 and an EXACTLY 500 spec, the size goes from 500 to 300 and then to 350, so
        // min wins over max.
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
     * The bounds take effect on the next measure pass, because this method does not request layout
     * itself.
     */
    fun setParams(componentMinWidth: Int, componentMaxWidth: Int, componentMinHeight: Int, componentMaxHeight: Int) {
        this.componentMinWidth = componentMinWidth
        this.componentMaxWidth = componentMaxWidth
        this.componentMinHeight = componentMinHeight
        this.componentMaxHeight = componentMaxHeight
    }
}
