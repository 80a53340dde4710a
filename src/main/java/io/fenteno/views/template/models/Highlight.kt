/*
 * Serializable highlight, named "highlight", with an optional range and an action read from the
 * "on_tap" key; both default to null.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("highlight")
data class Highlight(
    val range: HighlightRange? = null,
    @SerialName("on_tap")
    val action: Action? = null
) : Styled()
