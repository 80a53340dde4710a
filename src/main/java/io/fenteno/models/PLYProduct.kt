/*
 * Serializable product: an optional id and its plans, empty by default.
 */
package io.fenteno.models

import kotlinx.serialization.Serializable

@Serializable
data class PLYProduct(
    val id: String? = null,
    val plans: List<PLYPlan> = emptyList()
)
