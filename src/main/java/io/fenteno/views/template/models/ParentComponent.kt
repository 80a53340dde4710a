/*
 * Sealed serializable base for components that hold a nullable list of children.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.Serializable

@Serializable
sealed class ParentComponent: Component() {
    internal var components: List<Component?>? = null

    /**
     * Skips null children and returns an empty list when none is set.
     */
    fun components() = components?.filterNotNull() ?: listOf()
}
