package io.fenteno.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PLYProduct(
    val id: String? = null,
    @SerialName("vendor_id") val vendorId: String? = null,
    val name: String? = null,
    val plans: List<PLYPlan> = emptyList()
)
