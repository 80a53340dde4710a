/*
 * Base class that binds a template Component model to an Android View, draws that model's style
 * onto the view, and turns touches, clicks and TV focus into component state changes and actions.
 * setup(parent) stores the parent, wires the listeners and sets the normal state. updateState
 * changes component.state, remembers the old one in previousState, and calls draw. draw reads size
 * bounds from the parent, applies padding, alpha and background, and adjusts TV focusability. A
 * tap runs the component's actions in order inside this object's main-thread coroutine scope.
 * Those actions pass selections, purchases and navigation to PLYViewController and analytics
 * events to PLYEventManager.
 */
package io.fenteno.views.template.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import io.fenteno.common.getDeviceType
import io.fenteno.common.isTV
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationAction
import io.fenteno.ext.PLYPresentationActionParameters
import io.fenteno.managers.PLYEventManager
import io.fenteno.views.getProperDimensions
import io.fenteno.views.onClick
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Label
import java.util.TreeSet
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Subclasses supply componentView. They get setup, drawing, state handling and action dispatch
 * from this class, and can hook onDisplayed, onHidden and onDestroy.
 */
abstract class FentenoView<T : Component>(
    open val context: Context,
    open val component: T
) : CoroutineScope {

    /**
     * A SupervisorJob keeps a failure in one launched action coroutine from cancelling the other
     * coroutines started in this scope.
     */
    private val job: CompletableJob = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    /**
     * The four bounds are recomputed on every draw from the component style and the parent's inner
     * size. Only the minimums are applied to the view here.
     */
    var componentMaxHeight: Int = 0
    var componentMaxWidth: Int = 0
    var componentMinHeight: Int = 0
    var componentMinWidth: Int = 0
    lateinit var parent: ViewGroup
    /**
     * draw and updateState do nothing until this is true, so state changes made before setup are
     * ignored.
     */
    var isSetup: Boolean = false
    /**
     * Holds the state from before the last updateState. The click handler uses it to undo the
     * temporary highlighted state.
     */
    internal var previousState: ComponentState? = null

    abstract val componentView: View
    open fun onDisplayed() {}
    open fun onHidden() {}
    open fun onDestroy() {}

    /**
     * isSetup must be set before handleAction and updateState run, because both end up in
     * updateState and draw, which return early while it is false.
     */
    open fun setup(parent: ViewGroup) {
        this.parent = parent
        this.componentView.tag = component.type
        isSetup = true

        // Focus is off by default. On TV, draw turns it back on for components that isFocusable
        // accepts.
        componentView.isFocusableInTouchMode = false
        componentView.isFocusable = false

        if (componentView.id == View.NO_ID)
            componentView.id = View.generateViewId()

        handleAction()
        updateState(ComponentState.normal)
    }

    /**
     * Wires touch, click and TV focus only for components that have actions; components without
     * actions get no listeners. During a tap, ACTION_DOWN sets highlighted and ACTION_UP calls
     * performClick. The click handler then restores previousState and launches the actions.
     */
    private fun handleAction() {
        if (component.actions().isNotEmpty()) {

            // Passes a 1000 ms debounce window to the onClick helper. An invisible component
            // (alpha 0) only gets its state reset; its actions do not run.
            componentView.onClick(debounceTimeInMs = 1_000) {
                if (component.style().alpha == 0f) {
                    updateState(previousState ?: ComponentState.normal)
                    return@onClick
                }

                if (component.state == ComponentState.highlighted) {
                    updateState(previousState ?: ComponentState.normal)
                }

                // All actions run one after another in a single coroutine on the main dispatcher,
                // so each startAction finishes before the next one starts.
                launch {
                    component.actions().forEach {
                        startAction(it)
                    }
                }
            }

            // The listener returns true for every event, so taps on invisible or loading
            // components are swallowed. Other taps reach the click handler only through the
            // performClick call on ACTION_UP.
            componentView.setOnTouchListener { view, event ->
                if (component.style().alpha == 0f) return@setOnTouchListener true
                // A component in the loading state, set by purchase and restore, ignores touches
                // until its state changes.
                if (component.state == ComponentState.loading) return@setOnTouchListener true

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Pressed effect
                        if (component.state != ComponentState.selected &&
                            component.state != ComponentState.highlighted) {
                            updateState(ComponentState.highlighted)
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        view.performClick()
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        // Un-pressed effect
                        if (component.state == ComponentState.highlighted) {
                            updateState(ComponentState.normal)
                        }
                    }
                }

                true // Consume event
            }

            // Marks the component as selected when one of its actions targets the plan or
            // presentation that the controller currently holds as selected. The plan match is
            // checked before the presentation match.
            val selectedPlanId = PLYViewController.current?.selectedPlanId
            val selectedPresentationId = PLYViewController.current?.selectedPresentationId
            if (selectedPlanId != null &&
                component.actions().any { it.planVendorId == selectedPlanId }) {
                updateState(ComponentState.selected)
            } else if (selectedPresentationId != null &&
                component.actions().any { it.presentationVendorId == selectedPresentationId }) {
                updateState(ComponentState.selected)
            }

            if (getDeviceType(context) == "TV") {
                handleFocusForTv(component)
            }
        }
    }

    /**
     * Components whose focusable flag is false are skipped. A null flag still gets the focus
     * effects.
     */
    protected fun handleFocusForTv(component: T) {
        if (component.focusable == false) return

        (componentView.parent as ViewGroup?)?.clipToPadding = false
        componentView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && component.style().alpha != 0f) {
                // Gained focus
                if (component.state == ComponentState.normal) {
                    // Only normal becomes focused, and on focus loss only focused returns to
                    // normal. Selected, highlighted and loading states are never changed by focus.
                    updateState(ComponentState.focused)
                }
                // Focus effects: scaling and elevation
                componentView.animate().scaleX(1.05f).scaleY(1.05f).start()
                componentView.elevation = 8.px.toFloat()

            } else {
                // Lost focus
                if (component.state == ComponentState.focused) {
                    updateState(ComponentState.normal)
                }
                // Reset focus effects
                componentView.animate().scaleX(1f).scaleY(1f).start()
                componentView.elevation = 0f
            }
        }
    }

    /**
     * A state is applied only after setup and only if component.hasState accepts it. Otherwise the
     * state, previousState and the drawing stay as they were.
     */
    open fun updateState(state: ComponentState, actionType: ActionType? = null) {
        if (isSetup && component.hasState(state)) {
            // A select_presentation request is ignored when component.hasMainAction reports
            // select_plan, purchase or restore. This keeps those components from being restyled
            // when a presentation is picked.
            if (actionType == ActionType.select_presentation &&
                component.hasMainAction(
                    ActionType.select_plan,
                    ActionType.purchase,
                    ActionType.restore
                )) return

            previousState = component.state
            component.state = state
            draw()
        }
    }

    open fun draw() {

        if (!isSetup) return

        // The parent's measured height minus vertical padding bounds the heights, and its measured
        // width minus horizontal padding the widths. Both are zero before the parent has been
        // measured.
        val maxScreenHeight = parent.measuredHeight - parent.paddingTop - parent.paddingBottom
        // Example: a parent measured at 1080 px wide with 32 px left and right padding gives a
        // bound of 1016 px for the width calculations.
        val maxScreenWidth = parent.measuredWidth - parent.paddingLeft - parent.paddingRight

        componentMaxWidth = getProperDimensions(
            view = componentView,
            originals = component.style().maxWidth,
            max = maxScreenWidth
        )

        componentMinWidth = getProperDimensions(
            view = componentView,
            originals = component.style().minWidth,
            max = maxScreenWidth
        )

        componentMaxHeight = getProperDimensions(
            view = componentView,
            originals = component.style().maxHeight,
            max = maxScreenHeight
        )

        componentMinHeight = getProperDimensions(
            view = componentView,
            originals = component.style().minHeight,
            max = maxScreenHeight
        )

        // Only the minimum sizes are applied here. The maximums stay in the fields for code that
        // reads them later.
        applyForView(componentView)

        if (context.isTV()) {
            component.let { c ->
                if (c is Label && !c.highlights.isNullOrEmpty()) {
                    // Skip, since highlights add focusability
                } else {
                    componentView.isFocusable = isFocusable()
                    componentView.isFocusableInTouchMode = isFocusable()
                }
            }
        }

        // On TV, a selected component with an open_presentation or select_plan action takes focus,
        // so focus starts on the current choice.
        if (getDeviceType(context) == "TV" && component.state == ComponentState.selected &&
            component.hasAction(
                ActionType.open_presentation,
                ActionType.select_plan
            )
        ) {
            componentView.requestFocus()
        }
    }

    open fun applyDimensionsConstraints() {

    }

    private fun applyForView(view: View) {
        // A zero or negative minimum leaves the view's existing minimum unchanged.
        if (componentMinHeight > 0) {
            view.minimumHeight = componentMinHeight
        }
        if (componentMinWidth > 0) {
            view.minimumWidth = componentMinWidth
        }
        component.style().padding?.let {
            if (it > 0) {
                // Padding is applied only at the start and end, and the top and bottom padding are
                // set to 0. A padding value of 0 or below leaves the view's padding unchanged.
                view.setPaddingRelative(it.px.roundToInt(), 0, it.px.roundToInt(), 0)
            }
        }

        view.alpha = component.style().alpha ?: 1f
        // Alpha 0 hides the view with GONE, so it also takes no space in the layout. A missing
        // alpha counts as 1.
        view.visibility = if (view.alpha == 0f) View.GONE else View.VISIBLE

        displayBackground(view)
    }

    /**
     * Each value comes from the component style, falling back to the default style. One of three
     * backgrounds is chosen: a gradient, a flat color, or a rounded, bordered shape with a ripple.
     */
    private fun displayBackground(view: View) {
        val cornerRadius = (component.style().cornerRadius ?: component.defaultStyle().cornerRadius)
        val height = (component.style().height ?: component.defaultStyle().height)
        val bgColor = (component.style().backgroundColor ?: component.defaultStyle().backgroundColor)
        val borderWidth = (component.style().borderWidth ?: component.defaultStyle().borderWidth)
        val backgroundGradient = (component.style().backgroundGradient
            ?: component.defaultStyle().backgroundGradient)
        when {
            // The gradient branch is used only when gradient colors exist and the component style
            // has no background color of its own. A style background color therefore wins over a
            // gradient, even one from the default style.
            backgroundGradient?.colors != null && (component.style().backgroundColor == null || bgColor == null) -> {
                view.background =
                    GradientDrawable(
                        getGradientOrientation(backgroundGradient.angle),
                        backgroundGradient.colors!!.map { it.parseColor() }.toIntArray()
                    ).apply {
                        // The stroke uses the border color from getBorderColor. The first gradient
                        // color, or failing that the background color, is passed to parseColor as
                        // the fallback.
                        setStroke(
                            /*width = */borderWidth?.px?.roundToInt() ?: 0,
                            /*color = */getBorderColor().parseColor(
                                backgroundGradient.colors!!.map { it.parseColor() }.firstOrNull()
                                    ?: bgColor.parseColor()
                            ),
                        )
                        cornerRadius?.let { if (it > 0.0F) this.cornerRadius = it.px }
                    }
                // Clipping to the outline keeps children inside the rounded corners.
                view.clipToOutline = true
            }
            // With no corner radius and no border color, a plain color is set. If there is no
            // background color either, the view keeps whatever background it already had.
            cornerRadius == null && getBorderColor() == null -> {
                if (bgColor != null) {
                    view.setBackgroundColor(bgColor.parseColor())
                }
            }

            else -> {
                val shape = GradientDrawable().apply {
                    cornerRadius?.let { if (it > 0.0F) this.cornerRadius = it.px }
                    color = ColorStateList.valueOf(bgColor.parseColor())
                    setStroke(
                        /*width = */borderWidth?.px?.roundToInt() ?: 0,
                        /*color = */getBorderColor().parseColor(bgColor.parseColor()),
                    )
                }
                // This shape is the ripple's mask. It has the same corners as the content shape
                // and is filled with the background color at alpha 255.
                val pressedShape = GradientDrawable().apply {
                    cornerRadius?.let { if (it > 0.0F) this.cornerRadius = it.px }
                    color = ColorStateList.valueOf(
                        ColorUtils.setAlphaComponent(bgColor.parseColor(), 255)
                    )
                }

                // The background color serves as the ripple color, with the rounded, bordered
                // shape as the content.
                view.background = RippleDrawable(
                    ColorStateList.valueOf(bgColor.parseColor()),
                    shape,
                    pressedShape
                )
                view.clipToOutline = true
            }
        }
    }

    /**
     * When the component's own style sets borderColor, that color wins and the first
     * border-gradient color is the fallback. Otherwise the first border-gradient color (from the
     * style or the default) wins and the default borderColor is the fallback. Example: only the
     * default style sets both a border color and a gradient, so the gradient's first color is
     * returned.
     */
    private fun getBorderColor(): String? {
        val borderColor =
            (component.style().borderColor ?: component.defaultStyle().borderColor)
        val borderGradient = (component.style().borderGradient
            ?: component.defaultStyle().borderGradient)
        val (preferredColor, fallbackColor) = when {
            component.style().borderColor != null -> {
                borderColor to borderGradient?.colors?.firstOrNull()
            }
            else -> borderGradient?.colors?.firstOrNull() to borderColor
        }
        return preferredColor ?: fallbackColor
    }

    private fun isFocusable(): Boolean {
        // A view is focusable only if it is visible, has at least one action, and has not opted
        // out through focusable = false.
        return (component.style().alpha != 0f) && component.actions().isNotEmpty() && component.focusable != false
    }

    internal suspend fun startAction(action: Action) {
        when (action.type) {
            ActionType.select_plan -> {
                // An event is sent only when the plan differs from the current selection. The
                // controller is still asked to apply the selection either way.
                if (action.planVendorId != null && action.planVendorId != PLYViewController.current?.selectedPlanId) {
                    sendEvent(
                        PLYEvent.PlanSelected(
                            previous_plan_id = PLYViewController.current?.selectedPlanId
                        )
                    )
                }

                PLYViewController.applySelectedForPlan(component, action.planVendorId)
            }
            ActionType.select_presentation -> {
                if (action.presentationVendorId != null && action.presentationVendorId != PLYViewController.current?.selectedPresentationId) {
                    sendEvent(
                        PLYEvent.PresentationSelected(
                            presentation_id = action.presentationVendorId,
                            previous_presentation_id = PLYViewController.current?.selectedPresentationId
                        )
                    )
                }

                PLYViewController.applySelectedForPresentation(
                    component,
                    action.presentationVendorId
                )
            }

            ActionType.purchase -> {
                purchase(action)
            }
            // A navigate action without a url does nothing and sends no event.
            ActionType.navigate -> {
                action.url?.let {
                    sendEvent(PLYEvent.LinkOpened(url = it))
                    PLYViewController.processAction(
                        PLYPresentationAction.NAVIGATE,
                        PLYPresentationActionParameters(url = Uri.parse(it), title = action.title)
                    )
                }
            }
            ActionType.close -> {
                PLYViewController.processAction(PLYPresentationAction.CLOSE, PLYPresentationActionParameters())
            }
            ActionType.login -> {
                sendEvent(PLYEvent.LoginTapped())
                PLYViewController.processAction(PLYPresentationAction.LOGIN, PLYPresentationActionParameters())
            }
            ActionType.restore -> {
                restore()
            }
            ActionType.open_presentation -> {
                PLYViewController.processAction(
                    PLYPresentationAction.OPEN_PRESENTATION,
                    PLYPresentationActionParameters(presentationId = action.presentationVendorId)
                )
            }
            ActionType.open_placement -> {
                // The action's presentationVendorId is passed on as the placement id.
                PLYViewController.processAction(
                    PLYPresentationAction.OPEN_PLACEMENT,
                    PLYPresentationActionParameters(placementId = action.presentationVendorId)
                )
            }
            ActionType.promo_code -> {
                sendEvent(PLYEvent.PromocodeTapped())
                PLYViewController.processAction(PLYPresentationAction.PROMO_CODE, PLYPresentationActionParameters())
            }
            else -> {}
        }
    }

    /**
     * The view is registered with its state from before loading, so the controller has the state
     * it held before the spinner. That is why setViewWithAction must come before
     * updateState(loading).
     */
    private fun restore() {
        sendEvent(PLYEvent.RestoreTapped())
        PLYViewController.setViewWithAction(this to component.state)
        updateState(state = ComponentState.loading)
        PLYViewController.processAction(PLYPresentationAction.RESTORE, PLYPresentationActionParameters())
    }

    /**
     * If no plan is found, the method only logs a warning. The state is not changed and nothing is
     * processed.
     */
    private fun purchase(action: Action) {
        val plan = PLYViewController.getPlanToPurchase(
            action.planVendorId
        ) ?: run {
            PLYLogger.w("Plan was not found for purchase with ${action.planVendorId}")
            return
        }
        // Unlike restore, purchase registers selected as the state that goes with this view, not
        // the current state.
        PLYViewController.setViewWithAction(this to ComponentState.selected)
        updateState(state = ComponentState.loading)
        PLYViewController.processAction(
            PLYPresentationAction.PURCHASE,
            PLYPresentationActionParameters(plan = plan)
        )
    }

    /**
     * The angle snaps to the nearest of -90, 0, 90 and 180 degrees, and a tie goes to the lower
     * angle. Example: 45 gives ceiling 90 and floor 0, both 45 away, so 0 (TOP_BOTTOM) is chosen.
     * An angle of 100 gives 80 versus 10, so 90 (LEFT_RIGHT) is chosen.
     */
    private fun getGradientOrientation(angle: Float?): GradientDrawable.Orientation {
        if (angle == null) return GradientDrawable.Orientation.TOP_BOTTOM
        val angles = listOf(-90.0f, 90.0f, 0.0f, 180.0F)
        val orientations = hashMapOf(
            -90.0f to GradientDrawable.Orientation.RIGHT_LEFT,
            90.0f to GradientDrawable.Orientation.LEFT_RIGHT,
            0.0f to GradientDrawable.Orientation.TOP_BOTTOM,
            180.0f to GradientDrawable.Orientation.BOTTOM_TOP
        )
        val treeSet = TreeSet(angles)

        // Find the nearest known angles above and below the search angle
        val angleAbove = treeSet.ceiling(angle) ?: 180.0F
        val angleBelow = treeSet.floor(angle) ?: -90.0F

        // Determine the closest angle
        val closestAngle = if (angleAbove - angle < angle - angleBelow) {
            angleAbove
        } else {
            angleBelow
        }
        return orientations[closestAngle] ?: GradientDrawable.Orientation.TOP_BOTTOM
    }

    internal fun sendEvent(event: PLYEvent) {
        PLYEventManager.newEvent(event)
    }
}
