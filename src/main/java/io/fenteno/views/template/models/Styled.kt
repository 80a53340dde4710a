/*
 * Picks a Style from styles by the current state's value, falling back to the normal entry and
 * then to DefaultStyle.
 */
package io.fenteno.views.template.models

import io.fenteno.ext.ComponentState
import kotlinx.serialization.Serializable

@Serializable
abstract class Styled {

    @Serializable
    var styles: Map<String, Style>? = null

    var state: ComponentState = ComponentState.normal

    open fun style(): Style {
        return styles?.get(state.value) ?: defaultStyle()
    }

    open fun defaultStyle(): Style {
        return styles?.get(ComponentState.normal.value) ?: DefaultStyle()
    }

    fun hasState(state: ComponentState): Boolean {
        // True only for an explicit entry for this state; the fallbacks are not counted.
        return styles?.get(state.value) != null
    }
}
