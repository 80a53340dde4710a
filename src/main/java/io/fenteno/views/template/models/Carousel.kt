/*
 * Describes a carousel component as a serializable data model whose snake_case JSON keys map onto
 * nullable settings, decoded alongside other ParentComponent types.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so absent keys decode as null; "carousel" is the serial name used
 * as the type discriminator in polymorphic decoding.
 */
@Serializable
@SerialName("carousel")
data class Carousel(
    @SerialName("page_control")
    val pageControl: PageControl? = null,

    @SerialName("space_between_tiles")
    val spaceBetweenTiles: Int? = null,

    val bounces: Boolean? = null,

    @SerialName("page_control_position")
    val pageControlPosition: String? = null,

    @SerialName("tile_width")
    val tileWidth: String? = null,

    val autoplay: Boolean? = null,
    val interval: Long? = null,

    val infinite: Boolean? = null,
): ParentComponent()
