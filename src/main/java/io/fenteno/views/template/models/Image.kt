/*
 * Image component with optional URL, content mode and sizes, each null when absent.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "image" tags this subtype when Component data is serialized polymorphically.
 */
@Serializable @SerialName("image")
data class Image(
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("content_mode") val contentMode: String? = null,
    val sizes: List<ImageSize>? = null
) : Component()
