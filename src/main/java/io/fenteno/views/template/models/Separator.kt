/*
 * Serialized separator component that also reports height and width whenever its style sets a
 * thickness.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("separator")
data class Separator(
    @SerialName("is_horizontal")
    val isHorizontal: Boolean? = null
) : Component() {
    /**
     * Thickness counts for both axes, whatever isHorizontal holds.
     */
    override fun hasHeight() = super.hasHeight() || style().thickness != null
    override fun hasWidth() = super.hasWidth() || style().thickness != null
}
