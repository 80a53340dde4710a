/*
 * Hosts a paywall presentation inside a FrameLayout: it loads the presentation through
 * PLYTemplateViewModel, renders its component tree into the content frame, and reports loaded,
 * close and purchase-result callbacks. The view observes its host's lifecycle and runs coroutines
 * on the main dispatcher under a SupervisorJob, which is cancelled on detach. On attach it starts
 * collecting the model's state flow through PLYTemplateViewStateCollector, and onStateChanged
 * turns each TemplateViewState into a UI action. It then calls refreshPresentation, where display
 * builds the tree and onLoaded reveals it. Much of the work goes through the shared
 * PLYViewController and the presentation, store and event managers, and teardown in
 * onViewDestroyed hands the result to the handler and restarts the session of the paywall
 * underneath.
 */
package io.fenteno.views.template

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import io.fenteno.R
import io.fenteno.common.getActivity
import io.fenteno.common.getDeviceType
import io.fenteno.common.isTV
import io.fenteno.common.openPDFUrl
import io.fenteno.common.plyString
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
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import io.fenteno.views.PLYActivity
import io.fenteno.views.PLYTVLinkActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.getComponentView
import io.fenteno.views.getCurrentDate
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.containers.ContainerView

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The arguments bundle is read by key: a parcelable PLYPresentationViewProperties under
 * "properties", and the strings "backgroundColor", "progressColor", "template" and "displayMode".
 * A null bundle leaves each of these to saved state or to defaults.
 */
class PLYTemplateView @JvmOverloads constructor(
    context: Context,
    private val arguments: Bundle? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), DefaultLifecycleObserver, CoroutineScope {

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings. Cancelling
     * it in onDetachedFromWindow ends every coroutine launched through this scope.
     */
    private val job = SupervisorJob()
    /**
     * Each bare launch in this class runs on the main thread unless it switches dispatcher
     * explicitly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Invoked with true after the first successful load or with false on LoadFailure, then set to
     * null, so each assigned callback fires at most once.
     */
    var callbackPaywallLoaded: ((Boolean) -> Unit)? = null
    /**
     * When null, close() removes this view from its parent instead of calling back.
     */
    var callbackPaywallClose: (() -> Unit)? = null
    var callbackResultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null
    /**
     * Set to true once refreshPresentation obtains a presentation, whether from the cache or from
     * the model.
     */
    var isReady: Boolean = false
    /**
     * Becomes true at the end of the first onLoaded, so the PresentationViewed event and the
     * loaded callback do not repeat on later refreshes.
     */
    var isLoaded: Boolean = false
    /**
     * Cleared by refreshPresentation and set by onLoaded; display and onLoaded both return early
     * while it is true, so each presentation is built and revealed once.
     */
    internal var viewLoaded: Boolean = false
    /**
     * Guards onViewDestroyed, which can be reached from onPause and again from the real detach.
     */
    private var closed: Boolean = false

    /**
     * Lazy because the progress bar exists only after init has inflated the layout into this view.
     */
    private val contentLoadingProgress: ProgressBar by lazy { findViewById<ProgressBar>(R.id.contentLoadingProgress) }
    /**
     * Filled from onCreate when the lifecycle owner is an Activity, and preferred by the activity
     * getter over searching the context.
     */
    private var lifecycleActivity: Activity? = null

    /**
     * Baseline for the elapsed-time internal logs in refreshPresentation, display and onLoaded.
     */
    internal var launchedTimeMs: Long

    private val model: PLYTemplateViewModel

    /**
     * The view registers as a lifecycle observer only when its context is a LifecycleOwner;
     * otherwise the onCreate, onStart, onPause, onStop and onDestroy hooks never run.
     */
    init {
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
        this.id = ViewCompat.generateViewId()
        launchedTimeMs = System.currentTimeMillis()
        model = PLYTemplateViewModel(context)
        // Stays null without a bundle or a "properties" entry; the later copy calls on a null
        // value keep it null.
        model.viewProperties = arguments?.getParcelable<PLYPresentationViewProperties>("properties")
        if (context.isTV()) {
            // TV devices get their own layout; the rest of the class looks up the same ids in
            // either layout.
            inflate(context, R.layout.ply_template_tv_view, this)
        } else {
            inflate(context, R.layout.ply_template_view, this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Collection restarts on every attach and stops when the job is cancelled on detach.
        launch { model.state.collect(PLYTemplateViewStateCollector(this@PLYTemplateView)) }

        val contentLayout = this.findViewById<FrameLayout>(R.id.content)
        // The content stays hidden and the spinner visible until onLoaded reveals them.
        contentLayout.visibility = View.INVISIBLE
        contentLoadingProgress.visibility = View.VISIBLE

        // Priority is the argument first, then the static saved state. Because the let block
        // yields Unit, a present argument skips the saved-state branch. Color.WHITE is the
        // fallback passed to parseColor.
        arguments?.getString("backgroundColor")?.let {
            setBackgroundColor(it.parseColor(Color.WHITE))
        } ?: savedState?.backgroundColor?.let {
            setBackgroundColor(it.parseColor(Color.WHITE))
        }

        // Same priority for the spinner tint, with a final fallback to the ply_white_tv color
        // resource when neither source has a value.
        arguments?.getString("progressColor")?.let {
            contentLoadingProgress.indeterminateTintList =
                ColorStateList.valueOf(it.parseColor(Color.BLACK))
        } ?: savedState?.progressColor?.let {
            contentLoadingProgress.indeterminateTintList =
                ColorStateList.valueOf(it.parseColor(Color.BLACK))
        } ?: run {
            contentLoadingProgress.indeterminateTintList =
                ColorStateList.valueOf(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.ply_white_tv,
                        null
                    )
                )
        }

        // The bottom system inset becomes bottom padding so content clears the navigation bar.
        // Turning off clipToPadding lets scrolling content still draw into that padding. The
        // insets are returned unconsumed.
        contentLayout?.setOnApplyWindowInsetsListener { view, insets ->
            contentLayout.setPaddingRelative(0, 0, 0, insets.systemWindowInsetBottom)
            contentLayout.clipToPadding = false
            insets
        }

        // Callbacks assigned by the caller before attach win; only the missing ones are taken from
        // PLYPresentationManager.propertiesLoaded.
        callbackPaywallClose = callbackPaywallClose ?: PLYPresentationManager.propertiesLoaded?.onClose
        callbackPaywallLoaded =
            callbackPaywallLoaded ?: PLYPresentationManager.propertiesLoaded?.onLoaded
        callbackResultHandler =
            callbackResultHandler ?: PLYPresentationManager.propertiesLoaded?.resultHandler

        // An explicit presentationId takes precedence over the cached one. For example, a
        // presentationId of null with a cachedPresentationId of "a" becomes "a", and if both are
        // null the saved state's id is used.
        val presentationId = model.viewProperties?.cachedPresentationId ?: savedState?.presentationId
        model.viewProperties = model.viewProperties?.copy(
            presentationId = model.viewProperties?.presentationId ?: presentationId
        )

        // lastOrNull picks the most recently appended match. Both vendorId and placementVendorId
        // must equal the view properties, and null equals null, so an entry with no placement
        // matches properties with no placement.
        val cachedPresentation = PLYPresentationManager.cachedPresentations.lastOrNull {
            it.vendorId == model.viewProperties?.presentationId &&
                    it.placementVendorId == model.viewProperties?.placementId
        }

        launch {

            // An invalid configuration closes through PLYViewController and skips loading
            // entirely.
            if (!model.verifyConfiguration()) {
                PLYViewController.close()
                return@launch
            }

            // A null cachedPresentation makes refreshPresentation fetch through the model.
            this@PLYTemplateView.refreshPresentation(cachedPresentation)
        }
    }

    /**
     * Each model state is mapped to one UI action here; Empty is ignored.
     */
    internal fun onStateChanged(state: TemplateViewState) {
        when (state) {

            is TemplateViewState.ConfirmPurchase -> {
                confirmPurchase(state.name, state.plan, state.onCancelled)
            }

            is TemplateViewState.DisplayAlert -> {
                displayAlert(state.alert, state.block)
            }

            TemplateViewState.Loaded -> {
                onLoaded()
            }

            TemplateViewState.DefaultPlanLoaded -> {
                // Resets the plan selection to the presentation's default plan, passing
                // reset=true.
                launch { applySelectedForPlan(true) }
            }

            is TemplateViewState.OpenPresentation -> {
                openPresentation(state.id)
            }

            is TemplateViewState.OpenPlacement -> {
                openPlacement(state.id)
            }

            TemplateViewState.RefreshPresentation -> {
                // Called without a cache, so the presentation is always fetched again from the
                // model.
                launch { refreshPresentation() }
            }

            TemplateViewState.RestoreState -> {
                restoreState()
            }

            TemplateViewState.SelfClose -> {
                close()
            }

            TemplateViewState.Empty -> {}

            TemplateViewState.LoadFailure -> {
                // Reports failure, then clears the callback so a later success cannot report
                // again.
                callbackPaywallLoaded?.invoke(false)
                callbackPaywallLoaded = null
            }

            is TemplateViewState.OpenExternalDeepLink -> {
                // The URL doubles as the label in launchIntent's error log.
                launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(state.url)), state.url)
            }

            is TemplateViewState.OpenPDF -> {
                this.context.openPDFUrl(state.url)
            }

            TemplateViewState.OpenPromoCode -> {
                launchIntent(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(PLYStoreManager.promoCodeUrl)
                    ), "store for promo code"
                )
            }

            is TemplateViewState.OpenWebView -> {
                // TV devices open the link in PLYTVLinkActivity and others in PLYWebViewActivity.
                // The title falls back to the URL's host and then to an empty string.
                try {
                    if (context.isTV()) {
                        launchIntent(
                            PLYTVLinkActivity.newIntent(
                                context,
                                state.url,
                                state.title ?: Uri.parse(state.url).host ?: ""
                            ), state.url
                        )
                    } else {
                        launchIntent(
                            PLYWebViewActivity.newIntent(
                                context,
                                state.url,
                                state.title ?: Uri.parse(state.url).host ?: ""
                            ), state.url
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                    PLYLogger.e(
                        "Unable to display ${state.url}",
                        e
                    )
                }
            }

            is TemplateViewState.Purchase -> {
                // Passes the current activity, which is null when neither the lifecycle owner nor
                // the context yields one.
                model.purchase(activity, state.plan)
            }

        }
    }

    /**
     * When no close callback is set, the view detaches itself from its parent, which leads to
     * onDetachedFromWindow and the full teardown.
     */
    private fun close() {
        callbackPaywallClose?.let {
            it()
        } ?: run {
            (this.parent as? ViewGroup?)?.removeView(this)
        }
    }

    fun showCloseButton() {
        // Does nothing when the inflated layout has no close button.
        findViewById<ImageView>(R.id.buttonCloseTemplate)?.let { it.isVisible = true }
    }

    fun hideCloseButton() {
        findViewById<ImageView>(R.id.buttonCloseTemplate)?.let { it.isVisible = false }
    }


    /**
     * Loads a presentation (the cache first, otherwise the model), registers its plans and starts
     * its session, then hands off to display.
     */
    private suspend fun refreshPresentation(cache: PLYInternalPresentation? = null) {
        // Cleared so display and onLoaded will run again for the new presentation.
        viewLoaded = false
        PLYLogger.internalLog("Refresh started in ${System.currentTimeMillis() - launchedTimeMs}")

        // Views are only touched while attached, because this is also reached from
        // RefreshPresentation states.
        if (this@PLYTemplateView.isAttachedToWindow) {
            this@PLYTemplateView.findViewById<FrameLayout>(R.id.content).visibility = View.INVISIBLE
            contentLoadingProgress.visibility = View.VISIBLE
        }

        // PLYPresentationDisplayMode.valueOf throws IllegalArgumentException for an unknown name.
        // A null presentation returns early, leaving the spinner shown and isReady unchanged.
        val presentation = cache ?: model.getPresentation(
            arguments?.getString("template"),
            PLYPresentationDisplayMode.valueOf(
                arguments?.getString("displayMode") ?: PLYPresentationDisplayMode.DEFAULT.name
            )
        ) ?: return

        isReady = true

        // The event plan list is rebuilt from scratch, so it holds only this presentation's plans.
        PLYEvent.clearPlans()

        PLYPresentationManager.fetchAllPlans(presentation).forEach {
            PLYEvent.addPlan(it)
        }

        model.presentation = presentation
        model.properties = PresentationProperties(presentation)
        model.viewProperties =
            model.viewProperties?.copy(presentationId = presentation.vendorId)

        // The session is started with the public form of the presentation before anything is
        // drawn.
        PLYPresentationManager.sessionStarted(PLYPresentationManager.toPublicPresentation(presentation))
        // The static saved state is used for one load only.
        savedState = null

        display(presentation)
    }

    /**
     * Builds the presentation's component tree into the content frame on the main thread and
     * returns the launched Job. It does nothing when detached or when the presentation is already
     * loaded.
     */
    private fun display(presentation: PLYInternalPresentation): Job = launch {
        if (!isAttachedToWindow || viewLoaded) return@launch
        PLYLogger.internalLog("Display called in ${System.currentTimeMillis() - launchedTimeMs}")

        val contentView: FrameLayout = findViewById(R.id.content)

        // The same color goes on this view and on the content frame, so no gap shows in the
        // presentation's color.
        setBackgroundColor(presentation.backgroundColor.parseColor(Color.WHITE))
        contentView.setBackgroundColor(presentation.backgroundColor.parseColor(Color.WHITE))

        // Cleared first so a refresh replaces the old tree instead of stacking on top of it.
        contentView.removeAllViews()

        presentation.root?.let { root ->
            val fentenoView = contentView.getComponentView(root)
            // Containers are registered with PLYViewController before the view is added. The plan
            // selection is then applied off the main thread.
            fentenoView?.componentView?.let {
                it.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                if (fentenoView is ContainerView) {
                    PLYViewController.addContainer(fentenoView)
                }

                contentView.addView(it)
                launch(Dispatchers.Default) {
                    applySelectedForPlan()
                }
            }
        }

        if (Fenteno.isAnonymous() && PLYViewController.paywallActionHandler == null) {
            PLYLogger.w("Your app is showing paywalls to anonymous users but doesn't listen to Login tapped button event. You shall use `Fenteno.setPaywallActionsInterceptor() to listen to that event and display your login view or identify your user using `Fenteno.userLogin()`")
        }

        // Retry fetching the store products when none are available yet
        if (!PLYProductsManager.hasStoreProducts()) {
            PLYLogger.w("Trying again to retrieve ${PLYStoreManager.getStoreType()} products to purchase")
            // Products are fetched again, then checked a second time. Labels are refreshed only if
            // the fetch found products; otherwise a StoreProductFetchFailed event is sent.
            Fenteno.allProducts()

            if (PLYProductsManager.hasStoreProducts()) {
                PLYViewController.updateAllLabels()
            } else {
                PLYLogger.w("No products were found in ${PLYStoreManager.getStoreType()} to purchase")
                PLYEventManager.newEvent(PLYEvent.StoreProductFetchFailed(null))
            }
        }

        // Focus setup is needed only for D-pad navigation on TV.
        if (context.getDeviceType() == "TV") {
            PLYViewController.setupFocus()
        }

        waitForDisplayTimeout()
    }

    /**
     * Nothing shows unless the view is attached and visible. A registered uiListener takes over
     * the alert, and the progress indicator is hidden first. Otherwise a dialog is built from
     * localized keys, with contentMessage preferred over contentKey.
     */
    private fun displayAlert(alert: PLYAlertMessage, block: (() -> Unit)? = null) {
        if (this.isAttachedToWindow && this.visibility == View.VISIBLE) {
            if (Fenteno.uiListener != null) {
                model.hideProgress()
                Fenteno.uiListener?.onAlert(alert)
            } else {
                this.displayMessage(
                    this.context.plyString(alert.titleKey),
                    alert.contentMessage
                        ?: this.context.plyString(alert.contentKey),
                    this.context.plyString(alert.buttonKey)
                ) {
                    // Checked again at tap time, because the view may have been detached or hidden
                    // while the dialog was open.
                    if (this.isAttachedToWindow && this.visibility == View.VISIBLE) {
                        block?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Needs both an attached view and a host activity to show the dialog. The dialog cannot be
     * cancelled, so only its button dismisses it. The button text defaults to the localized
     * android OK string.
     */
    private fun displayMessage(
        title: String? = null,
        message: String? = null,
        button: String? = null,
        block: (() -> Unit)? = null
    ) {
        val activity = this.activity
        if (this.isAttachedToWindow && activity != null) {
            val dialog = AlertDialog.Builder(activity)


            dialog
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button ?: this.context.plyString(android.R.string.ok)) { di, i ->
                    block?.invoke()
                    di.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * The view counts as the root paywall when PLYViewController has no listeners; any exception
     * while checking is also treated as root.
     */
    private fun isRootView(): Boolean {
        return try {
            PLYViewController.listeners.isEmpty()
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Asks for confirmation before buying a plan from a different store, with the store name
     * formatted into the message. Returns silently when there is no activity to host the dialog.
     */
    private fun confirmPurchase(
        store: String,
        plan: PLYPlan,
        onCancelled: (() -> Unit)? = null
    ) {
        val activity = this.activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(
                this.context.plyString(
                    R.string.ply_modal_change_plan_different_store_title
                )
            )
            .setMessage(
                String.format(
                    this.context.plyString(
                        R.string.ply_modal_change_plan_different_store_content
                    ), store
                )
            )
            .setPositiveButton(
                this.context.plyString(
                    R.string.ply_modal_change_plan_different_store_continue_button
                ),
            ) { di, i ->
                if (!activity.isFinishing) {
                    // planToBuy is recorded before purchase starts, so onViewDestroyed can pass it
                    // to the result handler.
                    PLYViewController.planToBuy = plan
                    PLYManager.purchase(activity, plan)
                } else {
                    PLYLogger.e("No activity found as host of Fenteno paywall view")
                }

                di.dismiss()
            }
            .setNegativeButton(
                this.context.plyString(
                    R.string.ply_modal_change_plan_different_store_cancel_button
                ),
            ) { di, i ->
                onCancelled?.invoke()
                di.dismiss()
            }
            .create()
            .show()
    }

    /**
     * On TV, focus is blocked here so the newly launched paywall receives D-pad input;
     * restoreState undoes this.
     */
    private fun openPresentation(presentationId: String?) {
        if (!isAttachedToWindow) return

        if (context.isTV()) {
            isFocusable = false
            isFocusableInTouchMode = false
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }

        PLYViewController.current?.onHidden()

        // The store state is reset before the next paywall starts.
        PLYStoreManager.updateState(State.Empty)

        // The new PLYActivity inherits this view's displayMode and the current presentation's
        // background and close-button colors.
        launchIntent(
            PLYActivity.newIntent(
                context,
                PLYActivity.Properties(
                    presentationId = presentationId,
                    displayMode = PLYPresentationDisplayMode.valueOf(
                        arguments?.getString("displayMode")
                            ?: PLYPresentationDisplayMode.DEFAULT.name
                    ),
                    backgroundColor = PLYViewController.current?.presentation?.backgroundColor,
                    closeCircleTintColor = PLYViewController.current?.presentation?.closeButtonColor
                )
            )
        )
    }

    /**
     * Same flow as openPresentation, but the new PLYActivity is addressed by placement instead of
     * by presentation.
     */
    private fun openPlacement(placementId: String?) {
        if (!isAttachedToWindow) return

        if (context.isTV()) {
            isFocusable = false
            isFocusableInTouchMode = false
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }

        PLYViewController.current?.onHidden()

        PLYStoreManager.updateState(State.Empty)

        launchIntent(
            PLYActivity.newIntent(
                context,
                PLYActivity.Properties(
                    placementId = placementId,
                    displayMode = PLYPresentationDisplayMode.valueOf(
                        arguments?.getString("displayMode")
                            ?: PLYPresentationDisplayMode.DEFAULT.name
                    ),
                    backgroundColor = PLYViewController.current?.presentation?.backgroundColor,
                    closeCircleTintColor = PLYViewController.current?.presentation?.closeButtonColor
                )
            )
        )
    }

    /**
     * Undoes the TV focus blocking from openPresentation and openPlacement, takes focus back, and
     * marks the current presentation as displayed again.
     */
    private fun restoreState() {
        if (!this.isAttachedToWindow) return

        if (context.isTV()) {
            isFocusable = true
            isFocusableInTouchMode = true
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            requestFocus()
        }

        PLYViewController.current?.onDisplayed()
    }

    /**
     * Reveals the loaded presentation and sets up the close button.
     */
    internal fun onLoaded() {
        if (viewLoaded) return
        PLYLogger.internalLog("onLoaded called in ${System.currentTimeMillis() - launchedTimeMs}")

        // Set only on the first display of a session, so returning from a nested paywall keeps the
        // original start time.
        if (PLYSessionManager.displayedStartedAt == null) {
            PLYSessionManager.displayedStartedAt = getCurrentDate()
        }

        viewLoaded = true
        launch {
            PLYViewController.applyDimensionsConstraints()
            PLYViewController.current?.onDisplayed()

            // The plan selection is awaited on the Default dispatcher before the content is shown,
            // so the first visible frame already reflects the selection.
            withContext(Dispatchers.Default) {
                applySelectedAfterLoad()
            }

            contentLoadingProgress.visibility = View.GONE
            findViewById<FrameLayout>(R.id.content).visibility = View.VISIBLE
            PLYLogger.internalLog("View visible in ${System.currentTimeMillis() - launchedTimeMs}")

            // Requests insets again so the content padding and close-button margin listeners run
            // now that the content is visible.
            ViewCompat.requestApplyInsets(this@PLYTemplateView)

            val closeButton = findViewById<ImageView>(R.id.buttonCloseTemplate)

            closeButton?.let {
                it.isVisible = displayCloseButton()
            }

            closeButton?.let {
                // Tinted with the current presentation's closeButtonColor, with black as the
                // fallback.
                it.imageTintList =
                    ColorStateList.valueOf(
                        PLYViewController.current?.presentation?.closeButtonColor.parseColor(
                            Color.BLACK
                        )
                    )
            }

            closeButton?.setOnApplyWindowInsetsListener { view, insets ->

                val statusHeight = insets.systemWindowInsetTop
                val paddingRight = insets.systemWindowInsetRight

                // The margins are the system insets plus 4.px. For example, with
                // systemWindowInsetTop = 24 the top margin is 24 + 4.px. LayoutParams here
                // resolves to FrameLayout.LayoutParams.
                val params = closeButton.layoutParams as LayoutParams
                params.topMargin = statusHeight + 4.px
                params.rightMargin = paddingRight + 4.px
                closeButton.layoutParams = params

                insets
            }

            closeButton?.setOnClickListener { PLYViewController.close() }

            // The viewed event and the loaded callback fire on the first load only; a refresh
            // skips them.
            if (!isLoaded) {
                PLYEventManager.newEvent(
                    PLYEvent.PresentationViewed(
                        PLYPresentationManager.networkRequestDuration
                    )
                )

                callbackPaywallLoaded?.invoke(true)
                callbackPaywallLoaded = null
            }
            isLoaded = true
            PLYLogger.internalLog("View loaded in ${System.currentTimeMillis() - launchedTimeMs}")
        }
    }

    /**
     * Clears the current selection and then applies the presentation's default plan through
     * PLYViewController.
     */
    internal suspend fun applySelectedForPlan(reset: Boolean = false) {
        PLYViewController.current?.selectedPlanId = null

        val defaultPlanId = PLYViewController.current?.presentation?.defaultPlanVendorId

        PLYViewController.applySelectedForPlan(null, defaultPlanId, reset)
    }


    private fun displayCloseButton(): Boolean {
        // Both flags must allow it: the presentation must mark the button visible, and a null
        // viewProperties or displayCloseButton counts as true. A missing current presentation
        // gives false.
        return PLYViewController.current?.presentation?.isCloseButtonVisible == true && model.viewProperties?.displayCloseButton ?: true
    }


    /**
     * Runs once per view because of the closed flag.
     */
    private fun onViewDestroyed() {
        if (closed) return
        closed = true

        // GlobalScope is used because this view's own job has already been cancelled when this
        // runs from onDetachedFromWindow.
        GlobalScope.launch {
            PLYViewController.current?.onHidden()
        }

        // Only the root view delivers the purchase result
        if (isRootView()) {
            // Closing without any recorded result counts as CANCELLED, with no plan.
            if (PLYViewController.purchaseResult == null) {
                PLYViewController.purchaseResult = PLYProductViewResult.CANCELLED
                PLYViewController.planToBuy = null
            }

            // The handler set on this view wins over the controller's default. The result is then
            // reset so the next paywall starts clean.
            val resultHandler = callbackResultHandler ?: PLYViewController.defaultCallbackResultHandler
            val purchaseResult = PLYViewController.purchaseResult
            if (purchaseResult != null && resultHandler != null) {
                resultHandler.invoke(purchaseResult, PLYViewController.planToBuy)
            }

            PLYPresentationManager.sessionClosed()
            PLYViewController.purchaseResult = null
        }

        // Restart the session of the paywall displayed behind this one, if any
        if (PLYViewController.listeners.isNotEmpty()) {
            // The last listener is treated as the paywall now back on top; its session restarts
            // and its view state is restored.
            PLYViewController.listeners.lastOrNull()?.presentation()?.let {
                PLYPresentationManager.sessionStarted(PLYPresentationManager.toPublicPresentation(it))

                if (context.getDeviceType() == "TV") {
                    PLYViewController.setupFocus()
                }

                GlobalScope.launch {
                    restoreViewState()
                }
            }

        }
    }

    /**
     * Only an Activity owner is kept; other owners leave the activity getter to search the
     * context.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        (owner as? Activity)?.let {
            lifecycleActivity = it
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Reports the current presentation as displayed again whenever the host returns to the
        // foreground.
        PLYViewController.current?.onDisplayed()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        val activity = this.activity
        // When the host is finishing and no saved state exists, teardown starts early. The closed
        // flag keeps onViewDestroyed from running twice when the real detach follows.
        if (activity != null && activity.isFinishing && savedState == null) {
            onDetachedFromWindow()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Pairs with onStart, hiding the current presentation while the host is in the background.
        PLYViewController.current?.onHidden()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        lifecycleActivity = null
    }

    /**
     * The order matters: the observer is removed and the model destroyed, then the job is
     * cancelled, and only then are the result and sessions handled in onViewDestroyed.
     */
    override fun onDetachedFromWindow() {
        (this.context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        model.destroy()

        job.cancel()

        lifecycleActivity = null

        onViewDestroyed()
        super.onDetachedFromWindow()
    }

    override fun onSaveInstanceState(): Parcelable? {
        return super.onSaveInstanceState()
    }

    companion object {
        /**
         * Static, so it is shared by every instance of this view. It is read on attach and cleared
         * after one load in refreshPresentation.
         */
        private var savedState: SavedState? = null
    }

    /**
     * Carries the superclass state plus three optional strings; writeToParcel and createFromParcel
     * must keep the same field order.
     */
    private class SavedState(
        private val parcelable: Parcelable?,
        val backgroundColor: String? = null,
        val progressColor: String? = null,
        val presentationId: String? = null
    ) : BaseSavedState(parcelable) {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(parcelable, flags)
            out.writeString(backgroundColor)
            out.writeString(progressColor)
            out.writeString(presentationId)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedState.Creator()
        }

        class Creator : Parcelable.Creator<SavedState> {
            /**
             * Reads the fields in exactly the order writeToParcel wrote them: the parcelable
             * first, then three strings.
             */
            override fun createFromParcel(parcel: Parcel) = SavedState(
                parcel.readParcelable(SavedState::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
    }

    /**
     * Starts the intent from the host activity when there is one. Without one, the context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity. Any exception is logged with errorInfo instead
     * of being thrown.
     */
    private fun launchIntent(intent: Intent, errorInfo: String? = null) {
        try {
            this.activity?.startActivity(intent) ?: run {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        } catch (e: java.lang.Exception) {
            PLYLogger.e("Unable to open $errorInfo", e)
        }
    }

    /**
     * Uses the activity captured in onCreate, otherwise whatever getActivity finds from the
     * context; it may be null.
     */
    val activity: Activity?
        get() = lifecycleActivity ?: context.getActivity()
}
