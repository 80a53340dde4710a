/*
 * Base for template components that hold other components in a ViewGroup. It keeps the child list
 * and forwards state changes and the displayed, hidden and destroyed events down that list, so the
 * whole subtree follows its root. Subclasses attach children through addChild, and updateLabels
 * walks the tree to refresh label text.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.views.isRightToLeft
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.views.FentenoView

internal abstract class ContainerView<T : Component>(
    override val context: Context,
    override val component: T
) : FentenoView<T>(context, component) {
    /**
     * Exposes the subclass's ViewGroup as this component's view, so a container can nest inside
     * another container like any other child.
     */
    override val componentView: View
        get() = view

    abstract val view: ViewGroup
    var children: MutableList<FentenoView<*>> = mutableListOf()

    override fun setup(parent: ViewGroup) {
        super.setup(parent)
        if (isRightToLeft()) {
            view.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        // On TV, children may draw outside this container's bounds and padding.
        if(context.getDeviceType() == "TV") {
            view.clipChildren = false
            view.clipToPadding = false
        }
    }

    override fun updateState(state: ComponentState, actionType: ActionType?) {
        super.updateState(state, actionType)
        // A select_presentation action stops here when hasMainAction matches select_plan, purchase
        // or restore. The container itself has already received it through super, but its children
        // do not.
        if(actionType == ActionType.select_presentation &&
            component.hasMainAction(ActionType.select_plan, ActionType.purchase, ActionType.restore)
        ) {
            return
        }
        children.forEach { child ->
            child.updateState(state, actionType)
        }
    }

    override fun onDisplayed() {
        super.onDisplayed()
        children.forEach { child ->
            child.onDisplayed()
        }
    }

    override fun onHidden() {
        super.onHidden()
        children.forEach { child ->
            child.onHidden()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        children.forEach { child ->
            child.onDestroy()
        }
    }

    /**
     * Nested containers are registered with PLYViewController. If a wrapper container is given and
     * has no parent, the wrapper is added. Otherwise the child's own view is added, but only when
     * it has no parent. The child is listed only once, even across repeated calls.
     */
    fun addChild(child: FentenoView<*>, container: ViewGroup? = null) {
        if(child is ContainerView<*>) {
            PLYViewController.addContainer(child)
        }
        if(container != null && container.parent == null) {
            view.addView(container)
        } else if(child.componentView.parent == null){
            view.addView(child.componentView)
        }
        if (!children.contains(child)) children.add(child)
    }

    fun updateLabels() {
        children.forEach {
            if(it is ContainerView<*>) {
                it.updateLabels()
            } else if(it is LabelView) {
                it.updateText()
            }
        }
    }
}
