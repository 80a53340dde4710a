/*
 * A closed set of states and one-off requests that a template view can emit: alerts, purchase
 * confirmation, navigation to other screens or URLs, purchase, refresh, and load outcomes. Objects
 * carry no data, and classes carry the values the handler needs. Because the class is sealed, a
 * `when` over it can be exhaustive.
 */
package io.fenteno.views.template

import io.fenteno.ext.PLYAlertMessage
import io.fenteno.models.PLYPlan

sealed class TemplateViewState {
    object Empty: TemplateViewState()
    class DisplayAlert(val alert: PLYAlertMessage, val block: (() -> Unit)? = null): TemplateViewState()
    /**
     * Unlike `block` in DisplayAlert, `onCancelled` has no default, so every caller must pass it,
     * even if only as null.
     */
    class ConfirmPurchase(val name: String, val plan: PLYPlan, val onCancelled: (() -> Unit)?): TemplateViewState()

    class OpenPresentation(val id: String?): TemplateViewState()
    class OpenPlacement(val id: String?): TemplateViewState()
    class OpenWebView(val title: String?, val url: String): TemplateViewState()
    class OpenPDF(val title: String?, val url: String): TemplateViewState()
    object OpenPromoCode: TemplateViewState()
    class OpenExternalDeepLink(val url: String): TemplateViewState()
    class Purchase(val plan: PLYPlan): TemplateViewState()
    object RefreshPresentation: TemplateViewState()
    object RestoreState: TemplateViewState()
    object Loaded: TemplateViewState()
    object DefaultPlanLoaded: TemplateViewState()
    object SelfClose: TemplateViewState()
    object LoadFailure: TemplateViewState()
}
