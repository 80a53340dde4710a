/*
 * Turns a template screen's user actions and the store's purchase state into one stream of
 * TemplateViewState events for a view to collect. On creation it registers as a PLYViewController
 * listener, and most listener callbacks launch a main-thread coroutine that emits the matching
 * state. After clearing store state and waiting one second, it also collects Fenteno.purchaseState
 * and turns purchase, restoration and error states into alerts, events and progress resets. The
 * public presentation, properties and viewProperties fields are read back by the listener methods,
 * the purchase filter and getPresentation, and destroy tears the instance down.
 */
package io.fenteno.views.template

import android.app.Activity
import android.content.Context
import io.fenteno.common.getActivity
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * @suppress
 */
class PLYTemplateViewModel(private val context: Context) : PLYViewController.Listener, CoroutineScope {

    /**
     * A SupervisorJob keeps one failing launched coroutine from cancelling its siblings;
     * cancelling it in destroy stops every pending emission and the purchase-state collection at
     * once.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    var presentation: PLYInternalPresentation? = null
    var properties: PresentationProperties? = null
    var viewProperties: PLYPresentationViewProperties? = null

    /**
     * With no replay and no buffer, emit suspends until every current collector has taken the
     * value, and a value emitted while nobody collects is lost.
     */
    internal val _state = MutableSharedFlow<TemplateViewState>()
    val state = _state.asSharedFlow()

    init {
        PLYViewController.addListener(this)
        // Store state is cleared before collection starts, and the one-second delay means
        // collection of Fenteno.purchaseState only begins after that pause.
        launch {
            clearStoreState()
            delay(1000)
            Fenteno.purchaseState.collect(PLYTemplateViewModelPurchaseStateCollector(this@PLYTemplateViewModel))
        }
    }

    internal suspend fun onPurchaseStateChanged(state: State) {
        // Only the view model whose viewProperties.presentationId equals the on-screen
        // presentation's vendorId reacts. If both are null they count as equal and handling goes
        // on; if just one is null the state is ignored.
        val screenPresentationId = PLYViewController.current?.presentation?.vendorId
        if (screenPresentationId != viewProperties?.presentationId) return


        when(state) {
            is State.PurchaseComplete -> {
                PLYViewController.purchaseResult = PLYProductViewResult.PURCHASED
                PLYViewController.planToBuy = state.plan
                // A known vendor user id picks the authenticated success message; otherwise the
                // unauthenticated variant is shown.
                val message = if (PLYManager.storage.vendorUserId != null) PLYAlertMessage.InAppSuccess else PLYAlertMessage.InAppSuccessUnauthentified
                _state.emit(TemplateViewState.DisplayAlert(message, PLYTemplateViewModelCloseAfterPurchaseState))
            }

            is State.PurchaseDeferred -> {
                // The renewal date is reached in two lookups: the product owning planToBuy, then
                // the subscription whose plan id is one of that product's plan ids. If either
                // lookup finds nothing, currentPlanUntil is null.
                PLYEventManager.newEvent(PLYEvent.ReceiptValidated(state.planVendorId))
                val product = PLYManager.storage.products.firstOrNull { product ->
                    product.plans.any { it.id == PLYViewController.planToBuy?.id }
                }
                val subscription = product?.let {
                    PLYManager.storage.subscriptions.firstOrNull { subscription ->
                        it.plans.map { item -> item.id }.contains(subscription.plan.id)
                    }
                }

                val currentPlanUntil =  subscription?.data?.getFormattedRenewalDate(context)
                val message = PLYAlertMessage.InAppOptionChangedSuccess(currentPlanUntil)
                _state.emit(TemplateViewState.DisplayAlert(message, PLYTemplateViewModelCloseAfterPurchaseState))
                // Progress is reset here only when no uiListener is set.
                if (Fenteno.uiListener == null) hideProgress()
            }

            is State.RestorationComplete -> {
                PLYViewController.purchaseResult = PLYProductViewResult.RESTORED
                PLYViewController.planToBuy = state.plan
                // A silent restoration still records the result and plan but shows no alert and
                // leaves progress as it is.
                if (state.isSilent) return

                val message = if (PLYManager.storage.vendorUserId != null) PLYAlertMessage.InAppRestorationSuccess else PLYAlertMessage.InAppSuccessUnauthentified
                _state.emit(TemplateViewState.DisplayAlert(message, PLYTemplateViewModelCloseAfterPurchaseState))
            }

            is State.Error -> {
                // Cancelled payments and the three cloud-service errors produce no alert. A product
                // not found gets its alert below.
                state.error.takeIf { it != PLYError.PaymentCancelled && it != PLYError.ProductNotFound && it != PLYError.CloudServiceNetworkConnectionFailed && it != PLYError.CloudServicePermissionDenied && it != PLYError.CloudServiceRevoked }?.let {
                    // With this filter and the ProductNotFound check below, each error gets at
                    // most one alert. PaymentCancelled only raises a PurchaseCancelled event, and
                    // the three cloud-service errors produce nothing but the progress reset.
                    val message = PLYAlertMessage.InAppError(it)
                    _state.emit(TemplateViewState.DisplayAlert(message))
                }

                if (state.error == PLYError.PaymentCancelled) {
                    PLYEventManager.newEvent(PLYEvent.PurchaseCancelled())
                }

                if (state.error == PLYError.ProductNotFound) {
                    val message = PLYAlertMessage.InAppError(state.error!!)
                    _state.emit(TemplateViewState.DisplayAlert(message))
                }

                // Unlike the other failure branches, an Error always resets progress, whether or
                // not a uiListener is set.
                hideProgress()
            }

            is State.ConsumedError -> {
                // The consumed error's text is carried inside a ValidationFailed error so it shows
                // through the usual in-app error alert.
                val message = PLYAlertMessage.InAppError(PLYError.ValidationFailed().apply { this.message = state.message })
                _state.emit(TemplateViewState.DisplayAlert(message))

                if (Fenteno.uiListener == null) hideProgress()
            }

            is State.AlreadyPurchased -> {
                hideProgress()
            }

            is State.RestorationFailed -> {
                if (state.isSilent) return

                val message = PLYAlertMessage.InAppRestorationError(state.error)
                _state.emit(TemplateViewState.DisplayAlert(message))

                if (Fenteno.uiListener == null) hideProgress()
            }

            is State.RestorationNoProducts -> {
                if (state.isSilent) return

                val message = PLYAlertMessage.InAppError(PLYError.NoProductsToRestore)
                _state.emit(TemplateViewState.DisplayAlert(message))

                if (Fenteno.uiListener == null) hideProgress()
            }

            is State.PurchaseFailed -> {
                // A product that is not available also records a StoreProductFetchFailed event
                // before getting the same alert as any other purchase failure.
                if (state.error == PLYError.StoreProductNotAvailable) {
                    PLYEventManager.newEvent(PLYEvent.StoreProductFetchFailed(PLYError.StoreProductNotAvailable.message))
                }

                val message = PLYAlertMessage.InAppError(state.error)
                _state.emit(TemplateViewState.DisplayAlert(message))

                if (Fenteno.uiListener == null) hideProgress()
            }
            // These states need no reaction from the template screen.
            State.Disconnected, State.RestoreStarted, State.Empty, State.NotAvailable, is State.RestorePurchases, State.Setup, is State.SynchronizePurchases -> {}
            is State.ValidatePurchase -> {}
            else -> { }
        }
    }

    override fun onPurchase(plan: PLYPlan) {
        // In preview mode no Purchase state is emitted; the controller is just reset so any
        // progress indicator goes away.
        if (PLYViewController.current?.presentation?.preview == true) {
            PLYLogger.e("You cannot make purchases in preview mode")
            hideProgress()
            return
        }
        launch {
            _state.emit(TemplateViewState.Purchase(plan))
        }
    }

    override fun onOpenWebView(title: String?, url: String) {
        launch {
            _state.emit(TemplateViewState.OpenWebView(title, url))
        }
    }

    override fun onOpenPdfFile(title: String?, url: String) {
        launch {
            _state.emit(TemplateViewState.OpenPDF(title, url))
        }
    }

    override fun onRestore() {
        if (PLYViewController.current?.presentation?.preview == true) {
            PLYLogger.e("You cannot make purchases in preview mode")
            hideProgress()
            return
        }

        // The outcome of the restore comes back through Fenteno.purchaseState and is handled in
        // onPurchaseStateChanged. The false passed to restorePurchases appears to match the silent
        // flag checked there.
        PLYEventManager.newEvent(PLYEvent.RestoreStarted())

        PLYManager.restorePurchases(false)
    }

    override fun onOpenPromoCode() {
        launch {
            _state.emit(TemplateViewState.OpenPromoCode)
        }
    }

    override fun onRefresh() {
        launch {
            _state.emit(TemplateViewState.RefreshPresentation)
        }
    }
    override fun selfClose() {
        launch {
            // readyToPurchase is called before SelfClose is emitted, inside the same coroutine, so
            // it runs first.
            PLYStoreManager.readyToPurchase()
            _state.emit(TemplateViewState.SelfClose)
        }
    }

    override fun hideProgress() {
        PLYViewController.resetToNormalState()
    }

    override fun onOpenPresentation(id: String?) {
        launch {
            _state.emit(TemplateViewState.OpenPresentation(id))
        }
    }

    override fun onOpenPlacement(id: String?) {
        launch {
            _state.emit(TemplateViewState.OpenPlacement(id))
        }
    }

    override fun onOpenExternalDeepLink(url: String) {
        launch {
            _state.emit(TemplateViewState.OpenExternalDeepLink(url))
        }
    }

    override fun restoreState() {
        launch {
            _state.emit(TemplateViewState.RestoreState)
        }
    }

    /**
     * Resolved from the context on every access, so it is null whenever getActivity finds no
     * activity.
     */
    override val activity: Activity?
        get() = context.getActivity()

    override fun presentation(): PLYInternalPresentation? {
        return presentation
    }

    override fun properties(): PresentationProperties? {
        return properties
    }

    override fun onDisplayError(alertMessage: PLYAlertMessage) {
        launch {
            _state.emit(TemplateViewState.DisplayAlert(alertMessage))
        }
    }

    override fun onContainersLoaded() {
        launch {
            _state.emit(TemplateViewState.Loaded)
        }
    }

    override fun onDefaultPlanLabelDisplayed() {
        launch {
            _state.emit(TemplateViewState.DefaultPlanLoaded)
        }
    }

    suspend fun getPresentation(
        template: String? = null,
        displayMode: PLYPresentationDisplayMode,
    ): PLYInternalPresentation? {
        try {
            // Presentation lookup uses the current viewProperties, which may still be null at call
            // time.
            return PLYPresentationManager.getPresentation(
                viewProperties,
                displayMode,
                template,
            )
        } catch (e: PLYError) {
            // Only PLYError is caught, and any other exception reaches the caller. On failure the
            // view gets LoadFailure first, then an alert whose action closes the screen, and the
            // caller receives null.
            _state.emit(TemplateViewState.LoadFailure)
            PLYLogger.e("Error fetching presentation ${e.message}", e)
            _state.emit(TemplateViewState.DisplayAlert(PLYAlertMessage.InAppError(e), PLYTemplateViewModelCloseAfterLoadFailure))
            return null
        }
    }

    internal fun purchase(
        activity: Activity?,
        plan: PLYPlan,
        onCancelled: (() -> Unit)? = null,
    ) = launch {
        // If no onCancelled callback is passed, cancelling falls back to a handler built from this
        // view model, so the caller never has to supply one. The launched Job is returned to the
        // caller.
        runPurchase(plan, onCancelled ?: PLYTemplateViewModelHideProgress(this@PLYTemplateViewModel), activity)
    }

    suspend fun verifyConfiguration(): Boolean {
        // Fails when the API key is not set or the SDK cannot be configured
        if (Fenteno.apiKey.isNullOrBlank()) {
            // A missing or blank API key fails at once, without trying to configure the SDK.
            _state.emit(TemplateViewState.LoadFailure)
            PLYLogger.e("SDK configuration failed : API Key not set")
            _state.emit(
                TemplateViewState.DisplayAlert(
                    PLYAlertMessage.InAppError(
                        PLYError.Application("SDK configuration failed : API Key not set")
                    ), PLYTemplateViewModelCloseAfterLoadFailure
                )
            )
            return false
        } else {
            // isConfigured returns a pair: first says whether the SDK is ready, second names what
            // is missing and is put into the failure message.
            if (PLYManager.isConfigured().first) {
                return true
            } else {
                // The application context is passed instead of the given context, so the SDK does
                // not hold on to a screen-level context.
                PLYManager.setContext(context.applicationContext)
                PLYManager.configure()
            }
        }

        // The check is repeated after configure(); only if it still fails does the view get
        // LoadFailure and an alert that closes the screen.
        if (!PLYManager.isConfigured().first) {
            _state.emit(TemplateViewState.LoadFailure)
            PLYLogger.e("SDK configuration failed : ${PLYManager.isConfigured().second} not found")
            _state.emit(
                TemplateViewState.DisplayAlert(
                    PLYAlertMessage.InAppError(
                        PLYError.Application("SDK configuration failed : ${PLYManager.isConfigured().second} not found")
                    ), PLYTemplateViewModelCloseAfterLoadFailure
                )
            )
            return false
        }

        return true
    }

    fun destroy() {
        // If this is not the current view model, only its job is cancelled and its listener
        // removed.
        if (!PLYViewController.isCurrent(this)) {
            job.cancel()
            PLYViewController.removeListener(this)
            return
        }

        // Cached entries are dropped only when both vendorId and placementId match, so a cached
        // copy of the same presentation under another placement stays. If properties or its
        // presentation is null, both compared values are null and only entries whose two ids are
        // both null are removed.
        PLYPresentationManager.cachedPresentations.removeAll {
            it.vendorId == properties?.presentation?.vendorId &&
                it.placementId == properties?.presentation?.placementId
        }
        PLYEventManager.newEvent(PLYEvent.PresentationClosed())
        // The current controller is destroyed before this view model's job is cancelled and its
        // listener removed.
        PLYViewController.current?.onDestroy()
        job.cancel()
        PLYViewController.removeListener(this)
    }
}
