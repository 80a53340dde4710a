/*
 * Serializable start and end pair; both are required when decoding, since neither has a default.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.Serializable

@Serializable
data class HighlightRange(
    val start: Int,
    val end: Int
)
