package io.fenteno.models

import io.fenteno.views.template.models.Component
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A paywall as the backend serves it: its ids, colours, defaults and the component tree under
 * root.
 */
@Serializable
data class PLYInternalPresentation(
    @SerialName("vendor_id") val vendorId: String? = null,
    @SerialName("placement_vendor_id") val placementVendorId: String? = null,
    @SerialName("background_color") val backgroundColor: String? = null,
    @SerialName("close_button_color") val closeButtonColor: String? = null,
    @SerialName("is_close_button_visible") val isCloseButtonVisible: Boolean? = null,
    @SerialName("default_plan_vendor_id") val defaultPlanVendorId: String? = null,
    @SerialName("default_presentation_vendor_id") val defaultPresentationVendorId: String? = null,
    val preview: Boolean? = null,
    val root: Component? = null
) {
    val placementId: String?
        get() = placementVendorId
}

/**
 * The presentation as the app sees it.
 */
data class PLYPresentation(
    val id: String?,
    val placementId: String?
)
