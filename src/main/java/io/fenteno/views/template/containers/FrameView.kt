/*
 * Lays out a Frame's children over one another in a PLYFrameLayout, using a ConstraintSet that is
 * cloned from the layout and applied back to it. setup first passes the size limits and then
 * defers building the children to a posted block, so that the frame's width and measuredHeight
 * read while constraining can already be set. Each child is created, given an id, added,
 * constrained by its hAlign and vAlign, limited in size, and given a ratio, alpha and visibility.
 * draw later reapplies only the alpha values in another posted block, keeping every other cloned
 * setting.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.isRightToLeft
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.models.Video
import io.fenteno.views.template.views.PLYFrameLayout

internal class FrameView(override val context: Context, override val component: Frame) :
    ContainerView<Frame>(context, component) {
    override val view = PLYFrameLayout(context)
    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // On TV, a frame whose first child is an Image or Video clips its children again, which
        // overrides the unclipped setting made in ContainerView.setup.
        if (context.getDeviceType() == "TV") {
            if (component.components().firstOrNull() is Image || component.components()
                    .firstOrNull() is Video
            ) {
                view.clipChildren = true
            }
        }

        // Hands the frame's own min and max size limits to the layout before any children exist.
        view.setParams(
            componentMinWidth,
            componentMaxWidth,
            componentMinHeight,
            componentMaxHeight
        )

        view.post {
            if (isRightToLeft()) {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }

            val constraintSet = ConstraintSet()
            // The set is copied from the layout before its views are removed. The layout's views
            // are then replaced by ones rebuilt from the component list.
            constraintSet.clone(view)
            view.removeAllViews()

            // Components for which getComponentView returns null are skipped and get no
            // constraints.
            component.components().forEach { childComponent ->
                getComponentView(view, childComponent)?.let { child ->
                    // Generate ID if none to allow constraints
                    if (child.componentView.id == View.NO_ID) {
                        child.componentView.id = View.generateViewId()
                    }

                    // Add the view to the parent
                    addChild(child)

                    // After alignment, the same child gets further settings. Min sizes come from
                    // the view's minimumWidth and minimumHeight and are always applied. Max sizes
                    // are applied only when positive. A W:H ratio is set only for a positive
                    // proportion, for example 1.5 becomes "1.5:1". Alpha defaults to 1 when null,
                    // and visibility comes from getVisibilityOfChild.
                    applyConstraintsToChild(constraintSet, child.componentView, childComponent)

                    // Apply constraints for minimum width
                    constraintSet.constrainMinWidth(
                        child.componentView.id,
                        child.componentView.minimumWidth
                    )

                    // Apply constraints for maximum width if defined
                    if (child.componentMaxWidth > 0) {
                        constraintSet.constrainMaxWidth(
                            child.componentView.id,
                            child.componentMaxWidth
                        )
                    }

                    // Apply constraints for minimum height
                    constraintSet.constrainMinHeight(
                        child.componentView.id,
                        child.componentView.minimumHeight
                    )

                    // Apply constraints for maximum height if defined
                    if (child.componentMaxHeight > 0) {
                        constraintSet.constrainMaxHeight(
                            child.componentView.id,
                            child.componentMaxHeight
                        )
                    }

                    // Set the aspect ratio (proportion) if defined
                    childComponent.style().proportion?.takeIf { it > 0 }?.let { proportion ->
                        constraintSet.setDimensionRatio(
                            child.componentView.id,
                            String.format("%s:1", proportion)
                        )
                    }

                    // Set the alpha value for the child view
                    constraintSet.setAlpha(child.componentView.id, childComponent.style().alpha ?: 1.0f)

                    // Set the visibility of the child view
                    constraintSet.setVisibility(
                        child.componentView.id,
                        getVisibilityOfChild(childComponent)
                    )

                }
            }

            // Nothing reaches the layout until here, so all children are constrained together in
            // one pass.
            constraintSet.applyTo(view)
        }
    }

    /**
     * Refreshes only each child's alpha. Visibility keeps the value cloned from the views and is
     * not recomputed from the new alpha, so a child made GONE at alpha 0 in setup remains GONE.
     */
    override fun draw() {
        super.draw()
        // Set alpha of all children
        view.post {
            val constraintSet = ConstraintSet()
            constraintSet.clone(view)
            // Each component's child is looked up in children, the last entry after a repeated setup.
            component.components().forEachIndexed { index, childComponent ->
                children.lastOrNull { child -> child.component === childComponent }?.let {
                    // Set the alpha value for the child view
                    constraintSet.setAlpha(it.componentView.id, childComponent.style().alpha ?: 1.0f)
                }
            }

            constraintSet.applyTo(view)
        }
    }

    /**
     * Only an alpha of exactly 0.0 hides the child as GONE, so it takes no space. A null alpha, or
     * any other value such as 0.01, leaves it VISIBLE.
     */
    private fun getVisibilityOfChild(childComponent: Component): Int {
        return when (childComponent.style().alpha ?: 1.0f) {
            0.0f -> ConstraintSet.GONE
            else -> ConstraintSet.VISIBLE
        }
    }

    /**
     * Width and height come from the child's style, falling back to maxWidth and maxHeight. The
     * aligned cases pass WRAP_CONTENT to computeWidth and computeHeight. Only the default cases
     * may pass MATCH_CONSTRAINT, which stretches the child between its two anchored edges. Unknown
     * or null alignments take the default branch.
     */
    private fun applyConstraintsToChild(
        constraintSet: ConstraintSet,
        child: View,
        childComponent: Component
    ) {
        // Apply horizontal constraints based on hAlign
        when (childComponent.style().hAlign) {
            "center", "middle" -> {
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                // With both edges anchored and no bias set, ConstraintLayout centres the child
                // horizontally.
                constraintSet.constrainWidth(child.id, child.computeWidth(childComponent.style().width ?: childComponent.style().maxWidth, ConstraintSet.WRAP_CONTENT))
            }
            "left", "leading" -> {
                // Uses START rather than LEFT, so a leading child moves to the right in an RTL
                // layout.
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.constrainWidth(child.id, child.computeWidth(childComponent.style().width ?: childComponent.style().maxWidth, ConstraintSet.WRAP_CONTENT))
            }
            "right", "trailing" -> {
                // Only the end edge is anchored, so the child hugs the trailing side.
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constraintSet.constrainWidth(child.id, child.computeWidth(childComponent.style().width ?: childComponent.style().maxWidth, ConstraintSet.WRAP_CONTENT))
            }
            else -> {
                constraintSet.connect(child.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraintSet.connect(child.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                // The child stretches horizontally when the frame has a style width or has already
                // been laid out with a positive width. For example, a frame with no style width
                // and view.width 0 gives WRAP_CONTENT.
                val constraintWidth = if (component.style().width == null && view.width <= 0) ConstraintSet.WRAP_CONTENT else ConstraintSet.MATCH_CONSTRAINT
                constraintSet.constrainWidth(child.id, child.computeWidth(childComponent.style().width ?: childComponent.style().maxWidth, constraintWidth))
            }
        }

        // Apply vertical constraints based on vAlign
        when (childComponent.style().vAlign) {
            "top" -> {
                // Only the top edge is anchored, so the child sits at the top at its own height.
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                // The frame's measuredHeight, which stays 0 until the frame has been measured, is
                // passed with each height.
                constraintSet.constrainHeight(
                    child.id,
                    child.computeHeight(
                        childComponent.style().height ?: childComponent.style().maxHeight,
                        ConstraintSet.WRAP_CONTENT,
                        view.measuredHeight
                    )
                )
            }
            "bottom" -> {
                // Only the bottom edge is anchored, so the child sits at the bottom.
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.constrainHeight(
                    child.id,
                    child.computeHeight(
                        childComponent.style().height ?: childComponent.style().maxHeight,
                        ConstraintSet.WRAP_CONTENT,
                        view.measuredHeight
                    )
                )
            }
            "center", "middle" -> {
                // Anchoring both top and bottom, with no bias set, centres the child vertically.
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.constrainHeight(
                    child.id,
                    child.computeHeight(
                        childComponent.style().height ?: childComponent.style().maxHeight,
                        ConstraintSet.WRAP_CONTENT,
                        view.measuredHeight
                    )
                )
            }
            else -> {
                constraintSet.connect(child.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(child.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // With no frame height, the child's type decides through getDefaultHeightForView.
                // With a frame height, the child always stretches between top and bottom.
                val heightConstraint = if (component.style().height == null) getDefaultHeightForView(childComponent) else ConstraintSet.MATCH_CONSTRAINT
                constraintSet.constrainHeight(
                    child.id,
                    child.computeHeight(
                        childComponent.style().height ?: childComponent.style().maxHeight,
                        heightConstraint,
                        view.measuredHeight
                    )
                )
            }
        }
    }

    /**
     * Determines the default height constraint for a given child component.
     *
     * @param child The child component to evaluate for height constraint.
     * @return The default height constraint for the child component.
     *         - MATCH_CONSTRAINT if the child is an Image or Video.
     *         - MATCH_CONSTRAINT if the child is a Stack and the parent has a positive measured height.
     *         - WRAP_CONTENT otherwise.
     */
    private fun getDefaultHeightForView(child: Component): Int {
        // measuredHeight is read when this is called, which happens inside the block posted from
        // setup, so a Stack fills the frame only once the frame has a measured height.
        return if (child is Image || child is Video || (child is Stack && view.measuredHeight > 0)) {
            ConstraintSet.MATCH_CONSTRAINT
        } else {
            ConstraintSet.WRAP_CONTENT
        }
    }
}
