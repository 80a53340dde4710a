package io.fenteno.views.template.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

class PLYSeparator @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {
    // Resolves a desired size against a measure spec, capping it at the spec size for AT_MOST.
    companion object {
        /**
         * Unlike View.getDefaultSize, which returns specSize for AT_MOST, this keeps the smaller
         * size, so wrap_content yields the minimum rather than filling the parent.
         */
        private fun getDefaultSize2(size: Int, measureSpec: Int): Int {
            var result = size
            val specMode = MeasureSpec.getMode(measureSpec)
            val specSize = MeasureSpec.getSize(measureSpec)

            when (specMode) {
                MeasureSpec.UNSPECIFIED ->
                    // Parent says we can be as big as we want. Just don't be larger
                    // than max size imposed on ourselves.
                    result = size

                MeasureSpec.AT_MOST ->
                    // Parent says we can be as big as we want, up to specSize. Don't be
                    // larger than specSize, and don't be larger than the max size imposed
                    // on ourselves.
                    result = Math.min(size, specSize)

                MeasureSpec.EXACTLY ->
                    // No choice. Do what we are told.
                    result = specSize
            }
            return result
        }
    }

    /**
     * Sizes come from suggestedMinimumWidth and suggestedMinimumHeight, that is minWidth/minHeight
     * or the background's minimum. Example: min height 2 under AT_MOST 800 gives 2.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize2(suggestedMinimumWidth, widthMeasureSpec),
            getDefaultSize2(suggestedMinimumHeight, heightMeasureSpec)
        )
    }
}
