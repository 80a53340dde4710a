/*
 * Serializable scroll container component with one optional child and a scroll direction.
 */
package io.fenteno.views.template.models

import io.fenteno.ext.Direction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The child comes from the "component" key, and a missing direction decodes as vertical.
 */
@Serializable
@SerialName("scroll")
data class Scroll(
    @SerialName("component") val child: Component? = null,
    val direction: Direction? = Direction.vertical
) : Component()
