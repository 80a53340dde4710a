/*
 * Describes each alert the paywall can raise as a subtype carrying string resource ids for its
 * title, content and button, with the button defaulting to the OK string. The fixed success alerts
 * are singleton objects, while the alerts that report an error or a plan end date are classes that
 * carry that value.
 */
package io.fenteno.ext

import io.fenteno.R
import io.fenteno.models.PLYError

/**
 * An alert of the paywall: string resources of its title, content and button, and a content text
 * that replaces the content resource when there is one.
 */
sealed class PLYAlertMessage(
    val titleKey: Int,
    val contentKey: Int,
    val buttonKey: Int = R.string.ply_alert_button_ok
) {
    /**
     * This is null in the base, so only InAppError and InAppRestorationError, which override it
     * with their error's message, ever supply a content text.
     */
    open val contentMessage: String? = null

    class InAppError(val error: PLYError?) :
        PLYAlertMessage(R.string.ply_alert_error_title, R.string.ply_alert_error_content) {
        override val contentMessage: String? = error?.message
    }

    object InAppSuccess :
        PLYAlertMessage(R.string.ply_alert_success_title, R.string.ply_alert_success_content)

    object InAppSuccessUnauthentified :
        PLYAlertMessage(R.string.ply_alert_success_title, R.string.ply_alert_success_unauthentified_content)

    object InAppRestorationSuccess :
        PLYAlertMessage(R.string.ply_alert_restoration_success_title, R.string.ply_alert_restoration_success_content)

    class InAppRestorationError(val error: PLYError?) :
        PLYAlertMessage(R.string.ply_alert_restoration_error_title, R.string.ply_alert_restoration_error_content) {
        override val contentMessage: String? = error?.message
    }

    /**
     * currentPlanUntil is only stored here; it does not feed contentMessage, which stays null for
     * this alert.
     */
    class InAppOptionChangedSuccess(val currentPlanUntil: String?) :
        PLYAlertMessage(R.string.ply_alert_option_changed_title, R.string.ply_alert_option_changed_content)
}
