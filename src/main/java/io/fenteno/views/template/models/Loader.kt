/*
 * Defines a serializable component, named "loader" in serialized form, whose default style gets a
 * 12 by 12 size when the inherited style sets no dimensions.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("loader")
class Loader(
) : Component() {

    override fun defaultStyle(): Style {
        val defaultStyle = super.defaultStyle()
        // If even one of the four size fields is already set, the inherited size is kept
        // unchanged.
        if (defaultStyle.width == null && defaultStyle.maxWidth == null && defaultStyle.height == null && defaultStyle.maxHeight == null) {
            defaultStyle.width = "12"
            defaultStyle.height = "12"
        }
        return defaultStyle
    }

}
