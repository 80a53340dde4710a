/*
 * Serialized spacer component that reports both height and width once its style sets a size.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("spacer")
class Spacer : Component() {
    override fun hasHeight() = super.hasHeight() || style().size != null
    override fun hasWidth() = super.hasWidth() || style().size != null
}
