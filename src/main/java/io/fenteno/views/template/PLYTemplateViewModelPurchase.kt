/*
 * Starts a purchase for a plan from the template view model. It reads the user's subscriptions,
 * then takes one of three paths. If a subscription already has this plan's store product id, it
 * emits an already-premium alert. If the product's subscription came from another store, it emits
 * a purchase confirmation. Otherwise it records the plan and launches the store purchase on the
 * host activity.
 */
package io.fenteno.views.template

import android.app.Activity
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYLogger
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan

internal suspend fun PLYTemplateViewModel.runPurchase(
    plan: PLYPlan,
    onCancelled: () -> Unit,
    activity: Activity?
) {
    // Falls back to the locally stored subscriptions when the remote fetch fails
    val subscriptions = try {
        PLYManager.getInternalUserSubscriptions()
    } catch (e: Exception) {
        PLYManager.storage.subscriptions
    }
    val product = PLYManager.productForPlan(plan)
    // Matched by product id, so a null product also matches any subscription whose product is
    // null.
    val currentSubscription = subscriptions.find { it.product?.id == product?.id }
    val subscriptionToSamePlan =
        subscriptions.find { it.plan?.store_product_id == plan.store_product_id }
    subscriptionToSamePlan?.let {
        PLYLogger.d("Plan already purchased ${it.plan?.vendorId}")
        _state.emit(
            TemplateViewState.DisplayAlert(
                PLYAlertMessage.InAppError(PLYError.AlreadyPremium),
                PLYTemplateViewModelHideProgress(this)
            )
        )
    } ?: run {
        val subscriptionStore = currentSubscription?.data?.storeType
        // With no stored store type, the confirmation is skipped and the purchase goes ahead
        // directly.
        if (subscriptionStore != null && currentSubscription?.data?.storeType != PLYStoreManager.storeType) {
            _state.emit(
                TemplateViewState.ConfirmPurchase(
                    subscriptionStore.displayName,
                    plan,
                    onCancelled
                )
            )
        } else {
            activity?.let {
                PLYViewController.setPlanToBuy(plan)
                PLYManager.purchase(it, plan)
            } ?: run {
                PLYLogger.e("No activity found as host of Fenteno paywall view")
            }
        }
    }
}
