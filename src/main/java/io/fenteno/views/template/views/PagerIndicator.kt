/*
 * Draws a row of dot indicators for a paged RecyclerView and paints one dot as selected.
 * setRecyclerView registers a scroll listener. Once scrolling settles, the listener asks the snap
 * helper from setSnapHelper for the snapped view and stores that view's position in currentItem,
 * mirrored for right-to-left layouts. setPageCount sets how many dots are drawn, and onMeasure
 * computes the radius that drawDots uses.
 */
package io.fenteno.views.template.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import io.fenteno.views.isRightToLeft
import io.fenteno.views.px

import kotlin.math.min

class PagerIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var pager: RecyclerView? = null
    private var snapHelper: PagerSnapHelper? = null
    private val unselectedPaint = Paint()
    private val selectedPaint: Paint

    init {
        unselectedPaint.apply {
            color = Color.LTGRAY
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
        }
        selectedPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
        }
    }

    var bounds = Rect()
    /**
     * The listener only reacts to the idle state, so currentItem changes once per settled swipe,
     * and nothing happens if no snap helper is set. A missing adapter falls back to one page and a
     * missing position to 0. In right-to-left with 5 pages, position 1 maps to index 3.
     */
    private val callback = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                snapHelper?.findSnapView(recyclerView.layoutManager)?.let { snappedView ->
                    val position = recyclerView.layoutManager?.getPosition(snappedView)
                    val pageCount = recyclerView.adapter?.itemCount ?: 1
                    currentItem = if (isRightToLeft) {
                        pageCount - 1 - (position  ?: 0)
                    } else {
                        position ?: 0
                    }
                }
            }
        }
    }

    /**
     * The radius stays 0 until the first onMeasure, so dots drawn before measuring have zero
     * radius.
     */
    private var desiredRadius: Int = 0
    private var count: Int = 0
    var currentItem: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The color setters do not invalidate, so a new color shows on the next draw.
     */
    fun setSelectedColor(color: Int) {
        selectedPaint.color = color
    }

    fun setUnselectedColor(color: Int) {
        unselectedPaint.color = color
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        desiredRadius = 4.px()

        // The desired size fits a single dot plus padding. Under EXACTLY the parent's size is
        // used, under AT_MOST the smaller of the two, and otherwise the desired size.
        var desiredWidth =
            desiredRadius * 2 + paddingLeft + paddingRight
        var desiredHeight =
            desiredRadius * 2 + paddingTop + paddingBottom

        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        when(widthMode) {
            View.MeasureSpec.EXACTLY -> {
                desiredWidth = widthSize
            }
            View.MeasureSpec.AT_MOST -> {
                desiredWidth = min(desiredWidth, widthSize)
            }
            else -> {}
        }
        when(heightMode) {
            View.MeasureSpec.EXACTLY -> {
                desiredHeight = heightSize
            }
            View.MeasureSpec.AT_MOST -> {
                desiredHeight = min(desiredHeight, heightSize)
            }
            else -> {}
        }
        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The layout editor draws a five-dot preview with the third dot selected. At runtime
        // nothing is drawn until setRecyclerView has set a pager.
        if (isInEditMode) {
            drawDots(canvas, 5, 2)
        } else {
            pager?.let {
                drawDots(canvas, count, currentItem)
            }
        }
    }

    private fun drawDots(canvas: Canvas, totalDots: Int, selectedIndex: Int) {
        canvas.getClipBounds(bounds)
        val cY = bounds.centerY().toFloat()
        // totalLength is (2n - 1) * r, which puts the first centre at centerX - (2n - 2) * r. With
        // n = 3 and r = 8, the centres are centerX - 32, centerX and centerX + 32.
        val totalLength =
            totalDots * desiredRadius + (totalDots - 1).toFloat() * desiredRadius
        // Centers the dots horizontally.
        var cX = bounds.centerX() - totalLength + desiredRadius.toFloat()

        for (i in 0 until totalDots) {
            // An index outside 0 until totalDots, such as -1, highlights no dot.
            val paint = if (i == selectedIndex) selectedPaint else unselectedPaint
            canvas.drawCircle(cX, cY, desiredRadius.toFloat(), paint)
            // Moves to the next dot: one diameter plus a gap of one diameter.
            cX += desiredRadius.toFloat() * 2 + desiredRadius.toFloat() * 2
        }
    }

    /**
     * Each call adds the listener to the given pager, and a pager passed earlier keeps its
     * listener.
     */
    fun setRecyclerView(pager: RecyclerView) {
        this.pager = pager
        pager.addOnScrollListener(callback)
    }

    fun setPageCount(count: Int) {
        this.count = count
        // This resets the selection to the first page, which is the last index in right-to-left. A
        // count of 0 in right-to-left gives -1, so no dot is selected.
        currentItem = if (isRightToLeft) {
            count - 1
        } else {
            0
        }
        invalidate()
    }

    fun setSnapHelper(snapHelper: PagerSnapHelper) {
        this.snapHelper = snapHelper
    }
}
