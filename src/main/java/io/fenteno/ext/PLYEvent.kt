package io.fenteno.ext

import io.fenteno.models.PLYEventPropertyCarousel
import io.fenteno.models.PLYPlan

/**
 * Events of a paywall session. The plans shown and the carousels' state are kept here, beside the
 * events, for the events that report them.
 */
sealed class PLYEvent(val name: String) {

    data class PlanSelected(val previous_plan_id: String?) : PLYEvent("PLAN_SELECTED")
    data class PresentationSelected(
        val presentation_id: String?,
        val previous_presentation_id: String?
    ) : PLYEvent("PRESENTATION_SELECTED")
    data class LinkOpened(val url: String) : PLYEvent("LINK_OPENED")
    class LoginTapped : PLYEvent("LOGIN_TAPPED")
    class PromocodeTapped : PLYEvent("PROMO_CODE_TAPPED")
    class RestoreTapped : PLYEvent("RESTORE_TAPPED")
    class RestoreStarted : PLYEvent("RESTORE_STARTED")
    data class ReceiptValidated(val plan_vendor_id: String?) : PLYEvent("RECEIPT_VALIDATED")
    class PurchaseCancelled : PLYEvent("PURCHASE_CANCELLED")
    data class StoreProductFetchFailed(val error_message: String?) : PLYEvent("STORE_PRODUCT_FETCH_FAILED")
    data class PresentationViewed(val network_request_duration: Long?) : PLYEvent("PRESENTATION_VIEWED")
    class PresentationClosed : PLYEvent("PRESENTATION_CLOSED")
    data class CarouselSlideSwiped(val selectedSlide: Int) : PLYEvent("CAROUSEL_SLIDE_SWIPED")

    companion object {
        /**
         * Plans shown on the current paywall, each vendor id once.
         */
        val plans: MutableList<PLYPlan> = mutableListOf()

        /**
         * State of the carousels on the current paywall.
         */
        val carousels: MutableList<PLYEventPropertyCarousel> = mutableListOf()

        fun clearPlans() {
            plans.clear()
        }

        fun addPlan(plan: PLYPlan) {
            if (plans.none { it.vendorId == plan.vendorId }) plans.add(plan)
        }
    }
}
