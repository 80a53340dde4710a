/*
 * Base fragment for purchase screens that waits until the store is ready, then turns each purchase
 * State into alerts, events and calls to the subclass's hideProgress. A purchase checks the user's
 * subscriptions first. An exact plan already owned raises an AlreadyPremium alert, and a product
 * owned through another store asks for confirmation. Any other case records the plan to buy and
 * starts the purchase. Alerts go to Fenteno.uiListener when one is set; otherwise they show as a
 * non-cancelable AlertDialog.
 */
package io.fenteno.views

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import io.fenteno.R
import io.fenteno.common.plyString
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.views.template.PLYViewController

abstract class PLYPurchaseFragment : Fragment() {

    /**
     * Kept as one field, so every observe call in onStart registers the same observer instance.
     */
    private val stateObserver = Observer<State> { observeState(it) }

    override fun onStart() {
        super.onStart()
        // Observation starts only after readyToPurchase() returns, so no purchase state is handled
        // before the store is ready. Tying it to viewLifecycleOwner removes the observer when the
        // view is destroyed; while the view lives, a later start finds it already observing.
        lifecycleScope.launch {
            PLYStoreManager.readyToPurchase()
            Fenteno.purchaseStateLiveData.observe(viewLifecycleOwner, stateObserver)
        }
    }

    protected fun displayMessage(
        title: String? = null,
        message: String?= null,
        button: String? = null,
        block: (() -> Unit)? = null
    ) {
        // Building a dialog needs an attached activity. When the fragment isn't added, nothing is
        // shown and block never runs.
        if (!isAdded) return

        AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                button ?: plyString(requireContext(), android.R.string.ok)
            ) { dialog, _ ->
                block?.invoke()
                // block runs before the dialog closes, so it still sees the dialog on screen.
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    protected fun displayAlert(alert: PLYAlertMessage, block: (() -> Unit)? = null) {
        // A hidden fragment drops the alert completely. Neither block nor hideProgress runs in
        // that case.
        if (!isAdded || !isVisible) return

        if (Fenteno.uiListener != null) {
            // With a listener, progress is hidden here and block is never invoked. Only the
            // listener hears about the alert.
            hideProgress()

            Fenteno.uiListener?.onAlert(alert)
        } else {
            // contentMessage wins over contentKey. The title and button always come from their
            // keys.
            displayMessage(
                title = plyString(requireContext(), alert.titleKey),
                message = alert.contentMessage ?: plyString(requireContext(), alert.contentKey),
                button = plyString(requireContext(), alert.buttonKey),
                block = block
            )
        }
    }

    /**
     * Called from displayAlert and from most branches of observeState. It must be safe to call
     * more than once.
     */
    abstract fun hideProgress()

    /**
     * The returned Job lets the caller cancel a purchase that is still checking subscriptions.
     */
    protected fun purchase(plan: PLYPlan, onCancelled: (() -> Unit)? = null): Job = lifecycleScope.launch {
        // Any failure to fetch subscriptions falls back to the stored copy, so the purchase still
        // proceeds. A cancellation of the fragment's scope ends the purchase here.
        val subscriptions = try {
            PLYManager.getInternalUserSubscriptions()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // Fall back to the locally stored subscriptions
            PLYManager.storage.subscriptions
        }

        val product: PLYProduct? = PLYManager.productForPlan(plan)
        // This matches by product, so another plan of the same product counts. For example, owning
        // a monthly plan of a product matches when buying its yearly plan.
        val subscriptionForPlan = subscriptions.find { it.product.id == product?.id }
        // This matches the exact plan through its store product id.
        val subscription = subscriptions.find { it.plan.store_product_id == plan.store_product_id }

        // An exact match is checked first, so owning the same plan never reaches the store
        // comparison.
        if (subscription != null) {
            PLYLogger.d("Plan already purchased ${subscription.plan.vendorId}")
            displayAlert(PLYAlertMessage.InAppError(PLYError.AlreadyPremium))
        }
        else if (subscriptionForPlan != null && subscriptionForPlan.data?.storeType != null && subscriptionForPlan.data?.storeType != PLYStoreManager.storeType) {
            confirmPurchase(subscriptionForPlan.data?.storeType?.displayName, plan, onCancelled)
        } else {
            // The plan is recorded before the purchase starts, in the same order as in
            // confirmPurchase.
            PLYViewController.setPlanToBuy(plan)
            PLYManager.purchase(requireActivity(), plan = plan)
        }
    }

    /**
     * onCancelled runs only from the negative button. setCancelable(false) isn't called here, so
     * closing the dialog another way doesn't invoke it.
     */
    private fun confirmPurchase(store: String?, plan: PLYPlan, onCancelled: (() -> Unit)? = null) {
        AlertDialog.Builder(requireActivity())
            .setTitle(plyString(requireContext(), R.string.ply_modal_change_plan_different_store_title))
            .setMessage(String.format(plyString(requireContext(), R.string.ply_modal_change_plan_different_store_content), store))
            .setPositiveButton(plyString(requireContext(), R.string.ply_modal_change_plan_different_store_continue_button)) { dialog, _ ->
                PLYViewController.setPlanToBuy(plan)
                PLYManager.purchase(requireActivity(), plan = plan)
                dialog.dismiss()
            }
            .setNegativeButton(plyString(requireContext(), R.string.ply_modal_change_plan_different_store_cancel_button)) { dialog, _ ->
                onCancelled?.invoke()
                dialog.dismiss()
            }
            .create()
            .show()
    }

    internal open fun observeState(state: State) {
        when (state) {
            is State.Error -> {
                // A cancelled payment shows no alert. It only emits a PurchaseCancelled event. A
                // product not found gets its alert below.
                state.error?.run {
                    if (this != PLYError.PaymentCancelled && this != PLYError.ProductNotFound) {
                        displayAlert(PLYAlertMessage.InAppError(state.error))
                    }
                }
                if (state.error == PLYError.PaymentCancelled) {
                    PLYEventManager.newEvent(PLYEvent.PurchaseCancelled())
                }
                if (state.error == PLYError.ProductNotFound) {
                    displayAlert(PLYAlertMessage.InAppError(state.error))
                }
                // Error always hides progress, whether or not a listener is set.
                hideProgress()
            }
            is State.ConsumedError -> {
                // The state's message is carried on a ValidationFailed error, so the alert shows
                // it.
                displayAlert(PLYAlertMessage.InAppError(PLYError.ValidationFailed().apply {
                    message = state.message
                }))
                // With a listener, displayAlert has already called hideProgress, unless the
                // fragment was hidden.
                if (Fenteno.uiListener == null) {
                    hideProgress()
                }
            }
            is State.AlreadyPurchased -> hideProgress()
            is State.RestorationFailed -> {
                // A silent or detached restoration failure returns before hideProgress, so any
                // progress stays shown.
                if (!isAdded || state.isSilent) return
                displayAlert(PLYAlertMessage.InAppRestorationError(state.error))
                if (Fenteno.uiListener == null) {
                    hideProgress()
                }
            }
            is State.RestorationNoProducts -> {
                displayAlert(PLYAlertMessage.InAppError(PLYError.NoProductsToRestore))
                if (Fenteno.uiListener == null) {
                    hideProgress()
                }
            }
            is State.PurchaseFailed -> {
                if (!isAdded) return
                if (state.error == PLYError.StoreProductNotAvailable) {
                    // The event is sent in addition to the alert below, not instead of it.
                    PLYEventManager.newEvent(PLYEvent.StoreProductFetchFailed(PLYError.StoreProductNotAvailable.message))
                }
                displayAlert(PLYAlertMessage.InAppError(state.error))
                if (Fenteno.uiListener == null) {
                    hideProgress()
                }
            }
            is State.PurchaseComplete -> hideProgress()
            else -> { /* nothing here */ }
        }
    }
}
