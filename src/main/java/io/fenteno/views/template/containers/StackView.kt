/*
 * Builds a vertical or horizontal stack from a Stack component: each child component is wrapped in
 * its own FrameLayout container, and the containers are placed in a PLYStackLayout that uses
 * LinearLayout orientation, gravity and weights. setup configures the stack and then posts
 * displayChildren, which rebuilds the containers. For each container it chooses along the stack's
 * axis between a fixed size and weight 1, which shares out leftover space. A second posted pass
 * repeats that choice after the containers are laid out. applyDimensionsConstraints later finds
 * each child's container again through children and overrides sizes for proportion, max and min
 * values, so every pass relies on a child view staying the direct child of its FrameLayout.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.getProperDimensions
import io.fenteno.views.isRightToLeft
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Lottie
import io.fenteno.views.template.models.Scroll
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.models.Spacer
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.models.Video
import io.fenteno.views.template.views.PLYStackLayout
import io.fenteno.views.template.views.FentenoView
import kotlin.math.abs
import kotlin.math.roundToInt

internal class StackView(
    override val context: Context,
    override val component: Stack
) : ContainerView<Stack>(context, component) {

	override val view: PLYStackLayout = PLYStackLayout(context)

	override fun setup(parent: ViewGroup) {
		super.setup(parent)
		view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)

		// Any type other than "vstack" is treated as horizontal, both here and in the tag below.
		view.orientation = if (component.type == "vstack") {
			LinearLayout.VERTICAL
		} else {
			LinearLayout.HORIZONTAL
		}

		if (view.orientation == LinearLayout.VERTICAL) {
			view.tag = "vstack"
		} else {
			view.tag = "hstack"
		}

		// "center" and "middle" are synonyms; a missing or unknown hAlign centers a vertical
		// stack's children and puts a horizontal stack's at the leading edge.
		val horizontalAlignment = when(component.style().hAlign) {
			"center" -> Gravity.CENTER_HORIZONTAL
			"middle" -> Gravity.CENTER_HORIZONTAL
			"leading" -> Gravity.START
			"trailing" -> Gravity.END
			else -> {
				if (component.type == "vstack") {
					Gravity.CENTER_HORIZONTAL
				} else {
					Gravity.START
				}
			}
		}

		// A missing or unknown vAlign centers a horizontal stack's children vertically, while
		// other stacks take a value derived from the horizontal alignment chosen above.
		val verticalAlignment = when(component.style().vAlign) {
			"center" -> Gravity.CENTER_VERTICAL
			"middle" -> Gravity.CENTER_VERTICAL
			"top" -> Gravity.TOP
			"bottom" -> Gravity.BOTTOM
			else -> {
				if (component.type == "hstack") {
					Gravity.CENTER_VERTICAL
				} else {
					if (horizontalAlignment == Gravity.CENTER_HORIZONTAL) {
						Gravity.START
					} else {
						horizontalAlignment
					}
				}
			}
		}

		view.gravity = horizontalAlignment xor verticalAlignment
		// setHorizontalGravity and setVerticalGravity each replace only their own axis's bits of
		// the gravity assigned just before.
		view.setHorizontalGravity(horizontalAlignment)
		view.setVerticalGravity(verticalAlignment)

		// Building children is deferred until the posted message runs after setup returns;
		// removeAllViews first drops containers from an earlier setup so a repeated setup does not
		// show them twice.
		view.post {
			view.removeAllViews()
			if (isRightToLeft()) {
				view.layoutDirection = View.LAYOUT_DIRECTION_RTL
			}
			displayChildren(component)
		}
	}

	private fun displayChildren(component: Stack) {
		component.components().forEachIndexed { index, childComponent ->
			val container = FrameLayout(context).apply {
				id = View.generateViewId()
			}

			// A null result means the component has no view, so no container is added and addChild
			// is not called for it.
			val childView = getComponentView(container, childComponent)

			childView?.let { child ->

				if (child.componentView.id == View.NO_ID) {
					child.componentView.id = View.generateViewId()
				}
				// On TV, containers of children other than Image stop clipping, so a child may
				// draw past its container's bounds.
				if (context.getDeviceType() == "TV" && childComponent !is Image) {
					container.clipChildren = false
				}
				child.updateState(component.state)
				container.addView(child.componentView)
				addChild(child, container)

				if (view.orientation == LinearLayout.VERTICAL) {
					// The count is the same for every child; with three children where one has a
					// height it is 2, so only children matched by the other rules take weight.
					val numberOfChildWithoutHeight = component.components().filter { !it.hasHeight() }.size
					adjustLayoutParamsVertical(childComponent, child, container, numberOfChildWithoutHeight)
				} else {
					val numberOfChildWithoutWidth = component.components().filter { !it.hasWidth() }.size
					adjustLayoutParamsHorizontally(
						childComponent,
						child,
						container,
						numberOfChildWithoutWidth,
						index == component.components().lastIndex
					)
				}
			}
		}

		// This runs again after the children have been added and laid out. It repeats the
		// fill-or-fixed decision, so sizes computed against each container use its laid-out state.
		// A component without a view has no container and no entry in children, so it is skipped.
		// After a repeated setup, the last entry for a component is the one on show.
		view.post {
			component.components().forEachIndexed { index, childComponent ->
				val child = children.lastOrNull { child -> child.component === childComponent } ?: return@forEachIndexed
				val container = child.componentView.parent as FrameLayout

				if (view.orientation == LinearLayout.VERTICAL) {
					val layoutParams = container.layoutParams as LinearLayout.LayoutParams
					val numberOfChildWithoutHeight = component.components().filter { !it.hasHeight() }.size
					// Height 0 with weight 1 lets the LinearLayout hand the container a share of
					// leftover height; a fixed height sets weight 0 so no extra space is added to
					// it.
					if (shouldTakeRemainingSpaceVertically(child, childComponent, numberOfChildWithoutHeight)) {
						layoutParams.weight = 1F
						layoutParams.height = 0
					} else {
						layoutParams.height = computeHeight(container, childComponent.style().height)
						layoutParams.weight = 0f
					}
					container.layoutParams = layoutParams
				} else {
					val layoutParams = container.layoutParams as LinearLayout.LayoutParams
					val numberOfChildWithoutWidth = component.components().filter { !it.hasWidth() }.size
					val isLast = index == component.components().lastIndex
					if (takeRemainingSpaceHorizontally(childComponent, numberOfChildWithoutWidth, isLast)) {
						layoutParams.width = 0
						layoutParams.weight = 1F
					} else {
						layoutParams.width = computeWidth(container, childComponent.style().width)
						layoutParams.weight = 0f
					}
					container.layoutParams = layoutParams
				}
			}
		}
	}

	/**
	 * Sizes one container in a horizontal stack: width along the axis, height matching the stack,
	 * and then the child view inside it.
	 */
	private fun adjustLayoutParamsHorizontally(
		childComponent: Component,
		child: FentenoView<out Component>,
		container: FrameLayout,
		numberOfChildWithoutWidth: Int,
		isLast: Boolean
	) {
		// With children A (width set), B and C (no width), the count is 2, so B gets a computed
		// width and C, being last, gets width 0 and weight 1.
		val (width: Int, weight: Float) = if (takeRemainingSpaceHorizontally(childComponent, numberOfChildWithoutWidth, isLast)) {
			Pair(0, 1F)
		} else {
			Pair(computeWidth(container, childComponent.style().width), 0f)
		}

		container.layoutParams = LinearLayout.LayoutParams(
			width,
			LinearLayout.LayoutParams.MATCH_PARENT,
			weight
		)

		// A Separator keeps the layout params its own view already has; every other child gets
		// params sized against its container.
		if (childComponent !is Separator) {
			// computeWidth gets MATCH_PARENT as its third argument for a filling container and
			// WRAP_CONTENT otherwise.
			child.componentView.layoutParams = FrameLayout.LayoutParams(
				computeWidth(container, childComponent.style().width, if (weight == 1F) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT),
				computeHeight(container, childComponent.style().height, FrameLayout.LayoutParams.MATCH_PARENT),
				getGravityOfComponent(childComponent)
			)
		}
	}

	/**
	 * True only for a child with no width that is the sole child without width, asks for
	 * expandToFill, or is last.
	 */
	private fun takeRemainingSpaceHorizontally(childComponent: Component, numberOfChildWithoutWidth: Int, isLast: Boolean): Boolean {
		val shouldTakeRemainingSpaceHorizontally = numberOfChildWithoutWidth == 1 || childComponent.expandToFill == true || isLast
		return !childComponent.hasWidth() && shouldTakeRemainingSpaceHorizontally
	}

	/**
	 * Vertical counterpart of adjustLayoutParamsHorizontally: width matches the stack and height
	 * is fixed or weighted.
	 */
	private fun adjustLayoutParamsVertical(childComponent: Component, child: FentenoView<out Component>, container: FrameLayout, numberOfChildWithoutHeight: Int) {

		val (height: Int, weight: Float) = if (shouldTakeRemainingSpaceVertically(child, childComponent, numberOfChildWithoutHeight)) {
			Pair(0, 1F)
		} else {
			Pair(computeHeight(container, childComponent.style().height), 0f)
		}

		container.layoutParams = LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			height,
			weight
		)

		if (childComponent !is Separator) {
			// The child's params are set in a post on the container, so they are applied after the
			// container's params above take effect.
			container.post {
				val childHeight = when {
					shouldTakeRemainingSpaceVertically(child, childComponent, numberOfChildWithoutHeight) -> {
						FrameLayout.LayoutParams.MATCH_PARENT
					}
					else -> {
						// A fixed height here is computed against the child's own view, not
						// against the container.
						computeHeight(child.componentView, childComponent.style().height)
					}
				}

				// A child with an hAlign passes WRAP_CONTENT to computeWidth so its gravity can
				// place it; otherwise MATCH_PARENT is passed.
				child.componentView.layoutParams = FrameLayout.LayoutParams(
					computeWidth(container, childComponent.style().width, if (childComponent.style().hAlign != null) FrameLayout.LayoutParams.WRAP_CONTENT else FrameLayout.LayoutParams.MATCH_PARENT),
					childHeight,
					getGravityOfComponent(childComponent)
				)
			}
		}
	}

	/**
	 * A Frame child requires its view to be a FrameView, or the cast throws ClassCastException.
	 */
	private fun shouldTakeRemainingSpaceVertically(childView: FentenoView<out Component>, child: Component, numberOfChildWithoutHeight: Int): Boolean {
		val shouldTakeRemainingSpaceVertically = numberOfChildWithoutHeight == 1 ||
				child.expandToFill == true ||
				child is Image ||
				child is Video ||
				child is Lottie ||
				child is Carousel ||
				child is Scroll ||
				(child is Spacer && !child.hasHeight()) ||
				(child is Frame && frameShouldTakeRemainingSpaceVertically(child, childView as FrameView))

		// In a stack whose vAlign is "center" or "middle" no child fills, so every child gets a
		// computed height and the group is centered by gravity.
		return !child.hasHeight() &&
				component.style().vAlign != "center" &&
				component.style().vAlign != "middle" &&
				shouldTakeRemainingSpaceVertically
	}

	/**
	 * Only the first nested component is checked; an empty Frame yields false.
	 */
	private fun frameShouldTakeRemainingSpaceVertically(child: Frame, frame: FrameView): Boolean {
		val firstComponent = child.components().firstOrNull()

		return firstComponent is Image || firstComponent is Video
	}

	/**
	 * Missing values center the child on both axes; since one value is horizontal and the other
	 * vertical, their bits do not overlap and xor combines them as or would.
	 */
	private fun getGravityOfComponent(component: Component): Int {

		val horizontalAlignment = when(component.style().hAlign) {
			"leading" -> Gravity.START
			"trailing" -> Gravity.END
			else -> Gravity.CENTER_HORIZONTAL
		}

		val verticalAlignment = when(component.style().vAlign) {
			"top" -> Gravity.TOP
			"bottom" -> Gravity.BOTTOM
			else -> Gravity.CENTER_VERTICAL
		}

		return horizontalAlignment xor verticalAlignment
	}

	override fun applyDimensionsConstraints() {
		super.applyDimensionsConstraints()

		// The window's visible frame stands in for the screen size when percentage-style limits
		// are resolved below.
		val rect = Rect()
		view.getWindowVisibleDisplayFrame(rect)
		var screenHeight = abs(rect.bottom - rect.top)
		var screenWidth = abs(rect.right - rect.left)

		// An empty frame falls back to the stack's own measured size on that axis.
		if (screenHeight == 0) {
			screenHeight = view.measuredHeight
		}

		if (screenWidth == 0) {
			screenWidth = view.measuredWidth
		}

		component.components().forEachIndexed { index, childComponent ->
			val childView = children.lastOrNull { child -> child.component === childComponent } ?: return@forEachIndexed
			val container = childView.componentView.parent as FrameLayout

			// Proportion is width over height: a vertical stack 1080 wide with proportion 1.5
			// gives a height of 720, and a horizontal stack 400 high gives a width of 600; weight
			// 0 keeps the fixed size from growing.
			childComponent.style().proportion?.let { proportion ->
				if (proportion > 0) {
					if (view.orientation == LinearLayout.VERTICAL) {
						val newHeight = (view.measuredWidth / proportion).roundToInt()
						val layoutParams = container.layoutParams as LinearLayout.LayoutParams
						layoutParams.height = newHeight
						layoutParams.weight = 0f
						container.layoutParams = layoutParams
					} else {
						val newWidth = (view.measuredHeight * proportion).roundToInt()
						val layoutParams = container.layoutParams as LinearLayout.LayoutParams
						layoutParams.width = newWidth
						layoutParams.weight = 0f
						container.layoutParams = layoutParams
					}
				}
			}

			val maxWidth = getProperDimensions(container, childComponent.style().maxWidth, screenWidth)
			val minWidth = getProperDimensions(container, childComponent.style().minWidth, screenWidth)
			val maxHeight = getProperDimensions(container, childComponent.style().maxHeight, screenHeight)
			val minHeight = getProperDimensions(container, childComponent.style().minHeight, screenHeight)

			// Clamping compares measured sizes, so it only has effect after a measure pass; weight
			// is cleared only on the stack's axis, where weight drives that size.
			if (maxWidth > 0) {
				if (container.measuredWidth > maxWidth) {
					val layoutParams = container.layoutParams as LinearLayout.LayoutParams
					layoutParams.width = maxWidth
					if (view.orientation == LinearLayout.HORIZONTAL) {
						layoutParams.weight = 0f
					}
					container.layoutParams = layoutParams
				}
			}

			if (maxHeight > 0) {
				if (container.measuredHeight > maxHeight) {
					val layoutParams = container.layoutParams as LinearLayout.LayoutParams
					layoutParams.height = maxHeight
					if (view.orientation == LinearLayout.VERTICAL) {
						layoutParams.weight = 0f
					}
					container.layoutParams = layoutParams
				}
			}

			// Minimums are always set, so a resolved value of 0 removes any earlier minimum.
			container.minimumHeight = minHeight
			container.minimumWidth = minWidth
		}
	}
}
