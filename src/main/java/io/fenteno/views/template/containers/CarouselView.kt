/*
 * Builds a horizontally scrolling carousel. It uses a RecyclerView whose tiles snap one at a time,
 * an optional page indicator, optional looping and an autoplay coroutine, and it keeps the chosen
 * slide in sync with the presentation and plan selection in PLYViewController. The setup method
 * creates the RecyclerView and Adapter, then fills the adapter list in a posted block once the
 * container width is known; that block also creates pagerIndicator. When scrolling settles, the
 * scroll listener turns the snapped adapter position into an indicator index, wraps it in looping
 * mode, hides and shows child views, reapplies the selection and records events. Code that reads
 * pagerIndicator relies on that posted block having already run.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYEvent
import io.fenteno.managers.PLYEventManager
import io.fenteno.models.PLYEventPropertyCarousel
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.isRightToLeft
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.children.ImageView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.children.LottieView
import io.fenteno.views.template.children.VideoView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.views.PLYFrameLayout
import io.fenteno.views.template.views.PagerIndicator
import io.fenteno.views.template.views.FentenoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CarouselView(
    override val context: Context,
    override val component: Carousel
): ContainerView<Carousel>(context, component) {

    override val view: PLYFrameLayout = PLYFrameLayout(context)

    internal lateinit var viewPager: RecyclerView
    internal lateinit var pagerIndicator: PagerIndicator

    /**
     * Starts at -1 so that the first settled snap, even at position 0, is always treated as a
     * change.
     */
    private var lastPosition: Int = -1
    /**
     * The running autoplay coroutine; it is cancelled and replaced each time a touch is released,
     * and cancelled when the carousel is hidden or destroyed.
     */
    private var rotationJob: Job? = null
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    /**
     * Snaps one tile into place; its findSnapView is how both the scroll listener and
     * startRotation find the current tile.
     */
    private val snapHelper = PagerSnapHelper()
    private lateinit var adapter: Adapter
    /**
     * Compared by equality against each child's component, so every tile built from an equal
     * component, including the copies used for looping, counts as selected.
     */
    private var selectedChild: Component? = null
    /**
     * Set by startRotation just before it scrolls, and cleared by the scroll listener at the next
     * settled snap, so that settle is not reported as a user swipe.
     */
    internal var isAutomaticRotation: Boolean = false

    override fun setup(parent: ViewGroup) {
        super.setup(parent)
        val infinite = component.infinite ?: false

        viewPager = RecyclerView(context)
        viewPager.layoutManager = layoutManager
        viewPager.id = View.generateViewId()
        // childCreated registers each bound tile's view in children, and the click callback
        // scrolls to the clicked component.
        adapter = Adapter(component, this, childCreated = {
            onChildCreated(it, component)
        }) {
            selectComponent(it)
        }
        snapHelper.attachToRecyclerView(viewPager)
        viewPager.adapter = adapter
        // Keeps up to one off-screen holder per component before recycling, so tiles already bound
        // keep their views instead of being rebound.
        viewPager.setItemViewCacheSize(component.components().size)
        view.addView(viewPager)

        view.layoutParams = ViewGroup.LayoutParams(
            view.computeWidth(component.style().width, ViewGroup.LayoutParams.MATCH_PARENT),
            view.computeHeight(component.style().height, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        // Posted so that it runs after layout, when view.width is known; tile widths based on a
        // negative tileWidth depend on that width.
        view.post {
            if (isRightToLeft()) {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }

            // Space between tiles
            component.spaceBetweenTiles?.let { space ->
                viewPager.clipChildren = false
                viewPager.clipToPadding = false
                adapter.space = space
            }

            adapter.containerWidth = view.width
            // Cleared first so that running this block again does not duplicate tiles.
            adapter.list.clear()
            adapter.list.addAll(component.components())

            // For components A, B and C the list becomes C, A, B, C, A, and scrolling to position
            // 1 shows the real A first. A single component never gets copies.
            if (infinite && component.components().size > 1 ) {
                // Add last component at start and first component at end
                adapter.list.add(0, component.components().last())
                adapter.list.add(component.components().first())
                viewPager.scrollToPosition(1)
            }

            adapter.notifyDataSetChanged()

            drawViewPager(viewPager, component)
        }

        // Records the carousel as being on its first slide before any scrolling happens.
        updateEvents(0)

        viewPager.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only a settled scroll is handled, so the states during a drag or fling are
                // ignored.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return

                val centerView: View = snapHelper.findSnapView(layoutManager) ?: return

                val position = layoutManager.getPosition(centerView)
                if (position == lastPosition ) return

                // Computed before the coroutine below updates selectedChild, so selectedSlide is
                // the 1-based index in children of the slide being left. It is 0 when nothing is
                // selected yet.
                val indexOfSelected = children.indexOfFirst { it.component == selectedChild }
                val selectedSlide = indexOfSelected + 1

                if(infinite) {
                    // With the list C, A, B, C, A: settling on 0 (the copy of C) jumps to 3 and
                    // sets the indicator to 2; settling on 4 (the copy of A) jumps to 1 and sets
                    // the indicator to 0; settling on 2 sets the indicator to 1. A non-looping
                    // carousel does not set the indicator here.
                    when (position) {
                        0 -> {
                            viewPager.scrollToPosition(adapter.list.lastIndex - 1)
                            pagerIndicator.currentItem = component.components().lastIndex
                        }
                        adapter.list.lastIndex -> {
                            viewPager.scrollToPosition(1)
                            pagerIndicator.currentItem = 0
                        }
                        else -> {
                            pagerIndicator.currentItem = position - 1
                        }
                    }
                }

                // children is in the order tiles were bound, with the copies of an infinite
                // carousel and the views of rebound tiles. Every child of the slide being left is
                // hidden, and the child displayed is the one whose view sits in the snapped tile.
                children.filter { it.component == selectedChild }.forEach { it.onHidden() }
                // A tile's view is added directly to the holder's FrameLayout, which is the item
                // view the snap helper returns, so matching the parent finds the tile on screen.
                val currentView = children.firstOrNull { it.componentView.parent == centerView }
                currentView?.onDisplayed()

                // Runs in a coroutine because applySelectionOfChild suspends; it reads the
                // indicator index set just above.
                launch {
                    applySelectionOfChild(component)
                }

                // Passes the 0-based indicator index, which updateEvents stores as a 1-based
                // position.
                updateEvents(pagerIndicator.currentItem)

                if(!isAutomaticRotation) {
                    PLYEventManager.newEvent(
                        PLYEvent.CarouselSlideSwiped(
                            selectedSlide = selectedSlide,
                        )
                    )
                }

                isAutomaticRotation = false
                lastPosition = position
            }

        })

        // Releasing a finger restarts autoplay, so a full interval passes after each touch.
        // Returning false leaves the touch to the RecyclerView's own scrolling.
        viewPager.setOnTouchListener { _, event ->

            if (event.action == MotionEvent.ACTION_UP && component.autoplay == true) {
                rotationJob?.cancel()
                rotationJob = startRotation()
            }

            false

        }

        if (component.autoplay == true) {
            rotationJob = startRotation()
        }

    }

    /**
     * The contains check ignores a view that is already registered. Only the first registered
     * child schedules the initial selection, after a short delay so that the tile can be drawn.
     */
    private fun onChildCreated(childView: FentenoView<*>, component: Carousel) {
        if (!children.contains(childView)) {
            children.add(childView)
            if(children.size == 1) {
                launch {
                    // Waiting for draw
                    delay(200)
                    applySelectionOfChild(component)
                }
            }
        }
    }

    /**
     * Uses the indicator index, not the adapter position, so in a looping carousel a copy resolves
     * to its real component. If no action carries a presentation or plan vendor id, null is passed
     * for it, and a null child is passed when the index is out of range.
     */
    internal suspend fun applySelectionOfChild(component: Carousel) {
        val selectedChild = component.components().getOrNull(pagerIndicator.currentItem)
        this.selectedChild = selectedChild
        // Presentation is defined by children
        PLYViewController.applySelectedForPresentation(selectedChild, selectedChild?.actions()?.firstOrNull { it.presentationVendorId != null }?.presentationVendorId)
        PLYViewController.applySelectedForPlan(selectedChild, selectedChild?.actions()?.firstOrNull { it.planVendorId != null }?.planVendorId)
    }

    /**
     * Cancelling here does not clear rotationJob; autoplay starts again only on a later touch
     * release.
     */
    override fun onHidden() {
        super.onHidden()
        rotationJob?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        rotationJob?.cancel()
        rotationJob = null
    }

    /**
     * Runs on the main thread because it scrolls the RecyclerView. It waits interval milliseconds
     * (5000 by default) before the first step and again between steps.
     */
    private fun startRotation() = launch(Dispatchers.Main) {
        val interval = component.interval ?: 5000L
        val infinite = component.infinite ?: false

        if (!isActive) return@launch
        delay(interval)

        while (true) {
            val centerView: View = snapHelper.findSnapView(layoutManager) ?: return@launch

            val currentPosition = layoutManager.getPosition(centerView)

            // With five adapter items, position 2 moves to 3, and position 4 wraps to 0.
            val nextPosition =
                if (currentPosition < layoutManager.itemCount - 1) {
                    currentPosition + 1
                } else {
                    0
                }

            // A non-looping carousel stops autoplay when the next step would wrap back to the
            // start.
            if (!isActive || (nextPosition == 0 && !infinite)) {
                cancel()
                return@launch
            } else {
                withContext(Dispatchers.Main) {
                    isAutomaticRotation = true
                    // The wrap to 0 jumps instantly and sets the indicator to 0 itself; every
                    // other step scrolls smoothly, and the scroll listener updates the indicator
                    // when it settles.
                    if(nextPosition == 0) {
                        viewPager.scrollToPosition(nextPosition)
                        pagerIndicator.currentItem = 0
                    } else {
                        viewPager.smoothScrollToPosition(nextPosition)
                    }

                }
            }

            if (!isActive) return@launch
            delay(interval)
        }
    }

    /**
     * Does nothing on TV, or when the current slide already offers this presentation. Otherwise a
     * smooth scroll starts for every matching component, in index order.
     */
    fun selectedPresentation(presentationId: String) {
        if(context.getDeviceType() == "TV") return
        // Check if selected child contains action with presentationId
        if(selectedChild?.actions()?.any { it.presentationVendorId == presentationId } == true) return
        // Find the child which contains presentationId
        component.components().forEachIndexed { index, child ->
            if (child.actions().any { it.presentationVendorId == presentationId }) {
                viewPager.smoothScrollToPosition(adapterPosition(index))
            }
        }
    }

    /**
     * Works like selectedPresentation, matching on plan vendor ids instead.
     */
    fun selectedPlan(planId: String) {
        if(context.getDeviceType() == "TV") return
        // Check if selected child contains action with planId
        if(selectedChild?.actions()?.any { it.planVendorId == planId } == true) return
        // Find the child which contains planId
        component.components().forEachIndexed { index, child ->
            if (child.actions().any { it.planVendorId == planId }) {
                viewPager.smoothScrollToPosition(adapterPosition(index))
            }
        }
    }

    /**
     * indexOf finds the first equal component, so clicking the copy of A at position 4 in C, A, B,
     * C, A scrolls to position 1, the real A.
     */
    private fun selectComponent(component: Component) {
        val index = this.component.components().indexOf(component)
        if (index >= 0) {
            viewPager.scrollToPosition(adapterPosition(index))
        }
    }

    /**
     * In an infinite carousel the adapter list has a copy of the last component before the first,
     * so a component's adapter position is one more than its index.
     */
    private fun adapterPosition(index: Int) = if (adapter.list.size > component.components().size) index + 1 else index

    override fun draw() {
        super.draw()
        view.setParams(
            componentMinWidth,
            componentMaxWidth,
            componentMinHeight,
            componentMaxHeight
        )
    }

    /**
     * Starts from the layout's current constraints. The pager fills the width and is pinned to the
     * top, and its bottom depends on whether a page control is configured.
     */
    private fun drawViewPager(viewPager: RecyclerView, component: Carousel) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(view)

        constraintSet.connect(viewPager.id, START, PARENT_ID, START)
        constraintSet.connect(viewPager.id, END, PARENT_ID, END)
        constraintSet.connect(viewPager.id, TOP, PARENT_ID, TOP)
        constraintSet.constrainWidth(viewPager.id, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainHeight(viewPager.id, ViewGroup.LayoutParams.MATCH_PARENT)

        pagerIndicator = PagerIndicator(context)
        pagerIndicator.id = View.generateViewId()
        pagerIndicator.setRecyclerView(viewPager)
        // Counts only the real components, never the copies used for looping.
        pagerIndicator.setPageCount(component.components().size)
        pagerIndicator.setSnapHelper(snapHelper)

        // With no pageControl the indicator is created but never added to the layout, and the
        // pager reaches the bottom of the parent.
        if (component.pageControl != null) {
            pagerIndicator.setSelectedColor(parseColor(component.pageControl.style().selectedColor, Color.WHITE))
            pagerIndicator.setUnselectedColor(parseColor(component.pageControl.style().unSelectedColor, Color.LTGRAY))
            displayPagerIndicator(constraintSet)
        } else {
            constraintSet.connect(viewPager.id, BOTTOM, PARENT_ID, BOTTOM)
        }

        constraintSet.applyTo(view)
    }

    private fun displayPagerIndicator(constraintSet: ConstraintSet) {
        // With "outside", the pager ends at the top of the indicator, which sits 10 below it. With
        // any other value the pager reaches the parent's bottom and the indicator overlaps its
        // lower edge.
        val isOnOutside: Boolean = (component.pageControlPosition == "outside")

        if(isOnOutside) {
            constraintSet.connect(pagerIndicator.id, TOP, viewPager.id, BOTTOM, px(10))
            constraintSet.connect(viewPager.id, BOTTOM, pagerIndicator.id, TOP)
        } else {
            constraintSet.connect(viewPager.id, BOTTOM, PARENT_ID, BOTTOM)
        }

        constraintSet.connect(pagerIndicator.id, START, PARENT_ID, START)
        constraintSet.connect(pagerIndicator.id, END, PARENT_ID, END)
        constraintSet.connect(pagerIndicator.id, BOTTOM, PARENT_ID, BOTTOM, px(10))
        constraintSet.constrainWidth(pagerIndicator.id, ViewGroup.LayoutParams.MATCH_PARENT)
        constraintSet.constrainHeight(pagerIndicator.id, ConstraintSet.WRAP_CONTENT)

        view.addView(pagerIndicator)
    }

    /**
     * Replaces everything in the shared carousel list with a single entry for this carousel;
     * slides seen is always recorded as 1.
     */
    private fun updateEvents(selectedIndex: Int) {
        PLYEvent.carousels.clear()
        PLYEvent.carousels.add(PLYEventPropertyCarousel(
            carouselPosition = (selectedIndex + 1),
            propertyNumberOfSlides = component.components().size,
            propertyAutoRotate = (component.autoplay == true),
            propertyNumberOfSlidesSeen = 1
        ))
    }

    /**
     * list stays empty until the posted block in setup fills it; containerWidth and space are set
     * before that block calls notifyDataSetChanged, so binding uses them.
     */
    class Adapter(
        val carousel: Carousel,
        private val scope: CoroutineScope,
        val list: MutableList<Component> = mutableListOf(),
        private val childCreated: (FentenoView<*>)->Unit,
        private val childClicked: (Component) -> Unit
    ) : RecyclerView.Adapter<Holder>() {

        var containerWidth: Int = 0
        var space: Int = 0

        /**
         * Each holder is an empty FrameLayout; the tile's content is added when it is bound.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val frameLayout = FrameLayout(parent.context)
            return Holder(frameLayout, carousel)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val component = list[position]
            // Lets only the last tile get an end margin, so the spacing appears on both outer
            // edges.
            val isLastPosition = position == list.lastIndex
            holder.bind(
                component,
                isLastPosition,
                containerWidth,
                space,
                scope,
                childCreated,
                childClicked
            )
        }
    }

    class Holder(
        val frameLayout: FrameLayout,
        val carousel: Carousel,
    ) : RecyclerView.ViewHolder(frameLayout) {

        fun bind(
            component: Component,
            isLastPosition: Boolean,
            containerWidth: Int,
            space: Int,
            scope: CoroutineScope,
            childCreated: (FentenoView<*>)->Unit,
            childClicked: (Component) -> Unit
        ) {
            // A component that yields no view is shown as an empty label, so every tile has a
            // child.
            val child = getComponentView(frameLayout, component)
                ?: LabelView(frameLayout.context, Label())

            val componentView = child.componentView
            // A positive computed tileWidth is used as is. Zero or a negative value is added to
            // the container width: with a container of 1080 and -120 the tile is 960 wide, and 0
            // gives the full width.
            val width: Int = if(carousel.tileWidth != null) {
                componentView.computeWidth(carousel.tileWidth).let {
                    if(it > 0) it
                    else containerWidth + it
                }
            } else {
                componentView.computeWidth(component.style().width, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            val height = componentView.computeHeight(component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)

            val layoutParams = RecyclerView.LayoutParams(width, height)
            // Each tile has a start margin and only the last has an end margin, so one gap
            // separates any two tiles.
            layoutParams.marginStart = px(space)
            layoutParams.marginEnd = if(isLastPosition) px(space) else 0

            frameLayout.layoutParams = layoutParams
            // Rebinding a recycled holder replaces its previous tile instead of stacking views.
            frameLayout.removeAllViews()
            frameLayout.addView(componentView)
            // The child is registered before its setup runs.
            childCreated(child)

            val viewHeight = componentView.computeHeight(component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)
            componentView.layoutParams = FrameLayout.LayoutParams(width, viewHeight)

            // Only these child types are set up; a child of any other type is added to the tile
            // without setup.
            if(child is StackView) {
                child.setup(frameLayout)
            } else if(child is FrameView) {
                child.setup(frameLayout)
            } else if (child is LabelView) {
                child.setup(frameLayout)
            } else if (child is ImageView) {
                child.setup(frameLayout)
            } else if (child is LottieView) {
                child.setup(frameLayout)
            } else if (child is VideoView) {
                child.setup(frameLayout)
            }

            // On TV a tile becomes focusable only when it has actions and focusable is not
            // explicitly false.
            if(frameLayout.context.getDeviceType() == "TV") {
                if (component.actions().isNotEmpty() && (component.focusable != false)) {
                    componentView.isFocusable = true
                    componentView.isFocusableInTouchMode = true
                    (componentView.parent as ViewGroup?)?.clipToPadding = false
                    componentView.setOnFocusChangeListener { view, hasFocus ->
                        // Handle focus visual feedback
                        if(hasFocus && component.style().alpha != 0f) {
                            componentView.animate().scaleX(1.05f).scaleY(1.05f).start()
                            componentView.elevation = px(8).toFloat()
                        } else {
                            componentView.animate().scaleX(1f).scaleY(1f).start()
                            componentView.elevation = 0f
                        }

                        // Run the child's actions on every focus change
                        scope.launch {
                            component.actions().forEach {
                                child.startAction(it)
                            }
                        }
                    }
                }
            }

            // Tiles without actions get no click listener, so clicking them never changes the
            // selection.
            if(component.actions().isNotEmpty()) {
                componentView.setOnClickListener {

                    // A fully transparent tile only returns to its normal state; it runs no
                    // actions and does not scroll the carousel.
                    if(component.style().alpha == 0f) {
                        child.updateState(ComponentState.normal)
                        return@setOnClickListener
                    }

                    scope.launch {
                        component.actions().forEach {
                            child.startAction(it)
                        }
                    }

                    // Scrolls to the clicked component after its actions have been launched.
                    childClicked(component)
                }
            }
        }

    }

}
