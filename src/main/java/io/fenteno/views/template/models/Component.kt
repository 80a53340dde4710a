/*
 * Serializable sealed base for styled template components, whose helpers match action types,
 * taking the single action when no action list is set.
 */
package io.fenteno.views.template.models

import io.fenteno.ext.ActionType
import kotlinx.serialization.Serializable

@Serializable
sealed class Component: Styled() {
    var type = ""
    var focusable: Boolean? = null
    var action: Action? = null
    var actions: List<Action>? = null
        get() = field ?: listOfNotNull(action)
    var expandToFill: Boolean? = null

    open fun hasHeight(): Boolean = style().height != null || style().size != null || style().thickness != null
    open fun hasWidth(): Boolean = style().width != null

    // Action helper
    fun actions(): List<Action> = if (actions.isNullOrEmpty()) listOfNotNull(action) else actions ?: emptyList()
    /**
     * The property's getter supplies the single action when no list is set.
     */
    fun actionTypes(): List<ActionType> = actions?.mapNotNull { it.type } ?: emptyList()
    fun hasAction(vararg actions: ActionType): Boolean = actionTypes().intersect(actions.toList().toSet()).isNotEmpty()
    /**
     * Only the first action counts; with no actions the null head matches nothing, so false.
     */
    fun hasMainAction(vararg actions: ActionType): Boolean = actionTypes().firstOrNull() in actions
}
