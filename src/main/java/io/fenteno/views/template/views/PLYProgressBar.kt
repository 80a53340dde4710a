/*
 * An indeterminate, gray-tinted ProgressBar that clamps the size its parent offers between
 * optional minimum and maximum bounds before ProgressBar measures itself. setParams stores the
 * bounds, and onMeasure reads them on every pass. A bound of zero or less disables that limit.
 */
package io.fenteno.views.template.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

class PLYProgressBar : ProgressBar {

    private var componentMinWidth: Int = 0
    private var componentMaxWidth: Int = 0
    private var componentMinHeight: Int = 0
    private var componentMaxHeight: Int = 0
    /**
     * This runs after the super constructor for all three constructors, so it overrides any XML
     * attributes that set determinate mode or a tint.
     */
    init {
        isIndeterminate = true
        indeterminateTintList = ColorStateList.valueOf(Color.GRAY)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Width and height follow the same two steps, and the mode always comes from the parent's
        // spec. With max 200 and an AT_MOST 600 spec, the size becomes 200. With min 50 and an
        // UNSPECIFIED spec of size 0, it becomes 50 and stays UNSPECIFIED.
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
     * There is no requestLayout here, so new bounds apply from the next measure pass.
     */
    fun setParams(componentMinWidth: Int, componentMaxWidth: Int, componentMinHeight: Int, componentMaxHeight: Int) {
        this.componentMinWidth = componentMinWidth
        this.componentMaxWidth = componentMaxWidth
        this.componentMinHeight = componentMinHeight
        this.componentMaxHeight = componentMaxHeight
    }
}
