package io.fenteno.views.template.models

import io.fenteno.ext.ActionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A component's action; the plan and presentation ids say what it selects, opens or buys.
 */
@Serializable
data class Action(
    val type: ActionType? = null,
    @SerialName("plan_vendor_id") val planVendorId: String? = null,
    @SerialName("presentation_vendor_id") val presentationVendorId: String? = null,
    val url: String? = null,
    val title: String? = null
)
