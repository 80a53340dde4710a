/*
 * Holds styling values that kotlinx.serialization decodes from snake_case JSON keys into one flat,
 * mutable class. Every property is nullable and defaults to null, so a key absent from the input
 * stays null, which lets callers tell an unset value from a given one. Nested gradient and font
 * values decode into their own types. toString joins the stored values into a single line for
 * logging.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
open class Style {
    @SerialName(value = "background_color")
    open var backgroundColor: String? = null

    @SerialName(value = "background_gradient")
    open var backgroundGradient: BackgroundGradient? = null

    /**
     * The border gradient reuses the BackgroundGradient type, so both gradients decode from the
     * same JSON shape.
     */
    @SerialName(value = "border_gradient")
    open var borderGradient: BackgroundGradient? = null
    /**
     * Size limits such as height and width are kept as strings, while padding, corner radius and
     * border width are Float; this class does no parsing or unit conversion.
     */
    @SerialName(value = "height")
    open var height: String? = null
    @SerialName(value = "width")
    open var width: String? = null
    @SerialName(value = "padding")
    open var padding: Float? = null
    @SerialName(value = "max_width")
    open var maxWidth: String? = null
    @SerialName(value = "min_width")
    open var minWidth: String? = null
    @SerialName(value = "max_height")
    open var maxHeight: String? = null
    @SerialName(value = "min_height")
    open var minHeight: String? = null
    @SerialName(value = "corner_radius")
    open var cornerRadius: Float? = null
    @SerialName(value = "border_width")
    open var borderWidth: Float? = null
    @SerialName(value = "border_color")
    open var borderColor: String? = null

    @SerialName(value = "h_align")
    open var hAlign: String? = null
    @SerialName(value = "v_align")
    open var vAlign: String? = null
    @SerialName(value = "alpha")
    open var alpha: Float? = null

    @SerialName(value = "thickness")
    open var thickness: Float? = null
    @SerialName(value = "color")
    open var color: String? = null

    @SerialName(value = "font")
    open var font: Font? = null
    @SerialName(value = "alignment")
    open var alignment: String? = null
    @SerialName(value = "strike")
    open var strike: String? = null
    @SerialName(value = "underline")
    open var underline: String? = null

    @SerialName(value = "content_mode")
    open var contentMode: String? = null

    /**
     * Proportion is the only Double; the other numeric fields are Float.
     */
    @SerialName(value = "proportion")
    open var proportion: Double? = null

    /**
     * The Kotlin name is unSelectedColor while the JSON key is unselected_color.
     */
    @SerialName(value = "unselected_color")
    open var unSelectedColor: String? = null

    @SerialName(value = "selected_color")
    open var selectedColor: String? = null

    @SerialName(value = "size")
    open var size: String? = null


    /**
     * Labels each value with its Kotlin property name rather than its serial key, and prints
     * nested gradients and font through their own toString.
     */
    override fun toString(): String {

        return "Style(" +
                "backgroundColor=$backgroundColor, " +
                "backgroundGradient=$backgroundGradient, " +
                "borderGradient=$borderGradient, " +
                "height=$height, " +
                "width=$width, " +
                "padding=$padding, " +
                "maxWidth=$maxWidth, " +
                "minWidth=$minWidth, " +
                "maxHeight=$maxHeight, " +
                "minHeight=$minHeight, " +
                "cornerRadius=$cornerRadius, " +
                "borderColor=$borderColor, " +
                "borderWidth=$borderWidth, " +
                "hAlign=$hAlign, " +
                "vAlign=$vAlign, " +
                "alpha=$alpha, " +
                "alignment=$alignment, " +
                "thickness=$thickness, " +
                "color=$color, " +
                "font=$font, " +
                "strike=$strike, " +
                "underline=$underline, " +
                "unSelectedColor=$unSelectedColor, " +
                "contentMode=$contentMode, " +
                "proportion=$proportion, " +
                "selectedColor=$selectedColor, " +
                ")"
    }


}
