package io.fenteno.views.template

import android.app.Activity
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYPresentationAction
import io.fenteno.ext.PLYPresentationActionParameters
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.ContainerView
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.views.FentenoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The paywall screens on show, the last one on top, and what their components ask for.
 */
object PLYViewController {

    /**
     * A paywall screen (its view model), told what to do.
     */
    interface Listener {
        val activity: Activity?
        fun presentation(): PLYInternalPresentation?
        fun properties(): PresentationProperties?
        fun onPurchase(plan: PLYPlan)
        fun onRestore()
        fun onOpenWebView(title: String?, url: String)
        fun onOpenPdfFile(title: String?, url: String)
        fun onOpenExternalDeepLink(url: String)
        fun onOpenPromoCode()
        fun onOpenPresentation(id: String?)
        fun onOpenPlacement(id: String?)
        fun onRefresh()
        fun selfClose()
        fun hideProgress()
        fun restoreState()
        fun onDisplayError(alertMessage: PLYAlertMessage)
        fun onContainersLoaded()
        fun onDefaultPlanLabelDisplayed()
    }

    /**
     * The state of one screen: its selection and the containers of its component tree, the root
     * first.
     */
    class Screen(val listener: Listener) {
        val presentation: PLYInternalPresentation?
            get() = listener.presentation()
        var selectedPlanId: String? = null
        var selectedPresentationId: String? = null
        internal val containers: MutableList<ContainerView<*>> = mutableListOf()

        fun onDisplayed() {
            containers.firstOrNull()?.onDisplayed()
        }

        fun onHidden() {
            containers.firstOrNull()?.onHidden()
        }

        fun onDestroy() {
            containers.firstOrNull()?.onDestroy()
        }
    }

    private val screens: MutableList<Screen> = mutableListOf()

    val listeners: List<Listener>
        get() = screens.map { it.listener }

    val current: Screen?
        get() = screens.lastOrNull()

    var purchaseResult: PLYProductViewResult? = null
    var planToBuy: PLYPlan? = null
    var defaultCallbackResultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null

    /**
     * The app's handler of paywall actions: it gets the action and its parameters and calls back
     * with true to let the action run, false to stop it.
     */
    var paywallActionHandler: ((PLYPresentationAction, PLYPresentationActionParameters, (Boolean) -> Unit) -> Unit)? = null

    private var viewWithAction: Pair<FentenoView<*>, ComponentState>? = null

    @JvmName("updatePlanToBuy")
    fun setPlanToBuy(plan: PLYPlan?) {
        planToBuy = plan
    }

    fun addListener(listener: Listener) {
        screens.add(Screen(listener))
    }

    fun removeListener(listener: Listener) {
        screens.removeAll { it.listener == listener }
    }

    fun isCurrent(listener: Listener): Boolean = current?.listener == listener

    /**
     * Registers a container of the screen on top. The first is the root of its component tree:
     * once that is in place, the screen is told its containers are loaded.
     */
    internal fun addContainer(container: ContainerView<*>) {
        val screen = current ?: return
        if (screen.containers.contains(container)) return
        screen.containers.add(container)
        if (screen.containers.size == 1) screen.listener.onContainersLoaded()
    }

    /**
     * Closes the screen on top, or with force every screen.
     */
    fun close(force: Boolean = false) {
        if (force) screens.toList().asReversed().forEach { it.listener.selfClose() }
        else current?.listener?.selfClose()
    }

    /**
     * Runs an action of the screen on top, after the app's handler lets it.
     */
    fun processAction(action: PLYPresentationAction, parameters: PLYPresentationActionParameters) {
        val listener = current?.listener ?: return
        val run = {
            when (action) {
                PLYPresentationAction.PURCHASE -> parameters.plan?.let { listener.onPurchase(it) }
                PLYPresentationAction.RESTORE -> listener.onRestore()
                PLYPresentationAction.CLOSE -> close()
                PLYPresentationAction.NAVIGATE -> parameters.url?.let { url ->
                    when {
                        url.scheme != "http" && url.scheme != "https" -> listener.onOpenExternalDeepLink(url.toString())
                        url.path?.endsWith(".pdf") == true -> listener.onOpenPdfFile(parameters.title, url.toString())
                        else -> listener.onOpenWebView(parameters.title, url.toString())
                    }
                }
                PLYPresentationAction.OPEN_PRESENTATION -> listener.onOpenPresentation(parameters.presentationId)
                PLYPresentationAction.OPEN_PLACEMENT -> listener.onOpenPlacement(parameters.placementId)
                PLYPresentationAction.PROMO_CODE -> listener.onOpenPromoCode()
                PLYPresentationAction.LOGIN -> {}
            }
        }
        val handler = paywallActionHandler
        if (handler == null) run()
        else handler(action, parameters) { proceed -> if (proceed) run() else resetToNormalState() }
    }

    /**
     * Selects the plan: components whose action selects it turn selected, other plan selectors
     * normal, and carousels scroll to it.
     */
    suspend fun applySelectedForPlan(component: Component?, planId: String?, reset: Boolean = false) {
        val screen = current ?: return
        if (planId == null) return
        if (!reset && screen.selectedPlanId == planId) return
        screen.selectedPlanId = planId
        withContext(Dispatchers.Main) {
            screen.containers.firstOrNull()?.let { applySelected(it, ActionType.select_plan) { it.planVendorId == planId } }
            screen.containers.forEach { (it as? CarouselView)?.selectedPlan(planId) }
        }
    }

    suspend fun applySelectedForPresentation(component: Component?, presentationId: String?) {
        val screen = current ?: return
        if (presentationId == null) return
        screen.selectedPresentationId = presentationId
        withContext(Dispatchers.Main) {
            screen.containers.firstOrNull()?.let { applySelected(it, ActionType.select_presentation) { it.presentationVendorId == presentationId } }
            screen.containers.forEach { (it as? CarouselView)?.selectedPresentation(presentationId) }
        }
    }

    private fun applySelected(view: FentenoView<*>, type: ActionType, selects: (Action) -> Boolean) {
        val actions = view.component.actions().filter { it.type == type }
        if (actions.isNotEmpty()) {
            view.updateState(if (actions.any(selects)) ComponentState.selected else ComponentState.normal, type)
        }
        (view as? ContainerView<*>)?.children?.forEach { applySelected(it, type, selects) }
    }

    /**
     * The plan of the given vendor id, or else of the selected plan.
     */
    fun getPlanToPurchase(planVendorId: String?): PLYPlan? {
        val vendorId = planVendorId ?: current?.selectedPlanId ?: return null
        return PLYManager.storage.products.flatMap { it.plans }.firstOrNull { it.vendorId == vendorId }
    }

    /**
     * Keeps the view whose action is running and the state to give it back when the action ends.
     */
    fun setViewWithAction(viewWithAction: Pair<FentenoView<*>, ComponentState>) {
        this.viewWithAction = viewWithAction
    }

    /**
     * Gives the view of the running action back its state, or the normal state when its component
     * has no style for that state.
     */
    fun resetToNormalState() {
        viewWithAction?.let { (view, state) -> view.updateState(if (view.component.hasState(state)) state else ComponentState.normal) }
        viewWithAction = null
    }

    fun updateAllLabels() {
        current?.containers?.firstOrNull()?.updateLabels()
    }

    fun applyDimensionsConstraints() {
        current?.containers?.forEach { it.applyDimensionsConstraints() }
    }

    fun setupFocus() {
        current?.containers?.firstOrNull()?.componentView?.requestFocus()
    }

    fun onDefaultPlanLabelDisplayed() {
        current?.listener?.onDefaultPlanLabelDisplayed()
    }

    fun restoreState() {
        current?.listener?.restoreState()
    }
}
