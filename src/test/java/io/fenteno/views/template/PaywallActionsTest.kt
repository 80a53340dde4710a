/*
 * Each test opens one paywall in the same activity with show, which waits for the load and then
 * idles one more second. It then taps the first component found by its main action type. Taps and
 * alert buttons go through the local waitFor, whose one-second settle keeps two taps on one view
 * from counting as one. Outcomes are read from the captured result pair, the backend's events,
 * ShadowAlertDialog and Fenteno.purchaseState. tearDown resets the action handler, the vendor user
 * and the PlayStore purchases that tests change.
 */
package io.fenteno.views.template

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import backend.paywall.PaywallBackend
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYPresentationAction
import io.fenteno.ext.PLYPresentationActionParameters
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan
import io.fenteno.views.PLYActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.ContainerView
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.views.FentenoView
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import store.PlayStore
import java.time.Duration

/** The actions, purchases, restores, selections and configuration failures of the paywall of the backend stand-in, shown in an Activity. */
@RunWith(RobolectricTestRunner::class)
class PaywallActionsTest {

    private lateinit var backend: PaywallBackend
    private lateinit var host: ActivityController<AppCompatActivity>
    private lateinit var activity: AppCompatActivity
    /**
     * Purchase result and plan from callbackResultHandler. It stays null until the handler is
     * called.
     */
    private var result: Pair<PLYProductViewResult, PLYPlan?>? = null

    @Before
    fun setUp() {
        backend = PaywallBackend.start()
        Fenteno.apiKey = "pk_test_fenteno_7c1e"
        Fenteno.backendUrl = backend.url
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        activity = host.get()
    }

    @After
    fun tearDown() {
        host.pause().stop().destroy()
        waitFor { true }
        // Clears purchases left after payNextPurchase, so the next test starts unpaid.
        PlayStore.clearPurchases()
        PLYViewController.paywallActionHandler = null
        PLYManager.storage.vendorUserId = null
        backend.stop()
    }

    /**
     * Replaces the activity's content with a new paywall for presentationId, built from the inline
     * template JSON when one is given.
     */
    private fun show(presentationId: String, template: String? = null): PLYTemplateView {
        var loaded: Boolean? = null
        val view = PLYTemplateView(activity, Bundle().apply {
            putParcelable("properties", PLYPresentationViewProperties(presentationId = presentationId))
            putString("template", template)
        })
        view.callbackPaywallLoaded = { loaded = it }
        view.callbackResultHandler = { purchaseResult, plan -> result = purchaseResult to plan }
        activity.setContentView(view)
        waitFor { loaded != null }
        // The paywall hears the purchase states one second after it opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return view
    }

    // Taps of one view less than a second apart count once.
    private fun waitFor(condition: () -> Boolean) = io.fenteno.waitFor(Duration.ofSeconds(1), condition)

    /**
     * Walks the component tree through ContainerView children, parent first.
     */
    private fun views(view: FentenoView<*>): List<FentenoView<*>> =
        listOf(view) + ((view as? ContainerView<*>)?.children?.flatMap { views(it) } ?: emptyList())

    /**
     * Takes the first component in the first container's tree whose main action is the given type.
     * first() throws if there is none.
     */
    private fun button(type: ActionType) = views(PLYViewController.current!!.containers.first()).first { it.component.hasMainAction(type) }

    private fun tap(type: ActionType) {
        button(type).componentView.performClick()
        waitFor { true }
    }

    /**
     * Compares the event name by its JSON primitive content, so no quotes are needed here.
     */
    private fun received(event: String) = backend.events().any { it["name"]?.jsonPrimitive?.content == event }

    /**
     * Null unless the latest dialog is an AlertDialog that is still showing, so a dismissed alert
     * never counts.
     */
    private fun alert() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun shown(): ShadowAlertDialog {
        // If no alert appears within waitFor's limit, the alert()!! below throws.
        waitFor { alert() != null }
        return shadowOf(alert()!!)
    }

    private fun tapTile(index: Int) {
        // Clicks the tile at index in the only carousel. single() throws if there is none or more
        // than one.
        PLYViewController.current!!.containers.filterIsInstance<CarouselView>().single().children[index].componentView.performClick()
        waitFor { true }
    }

    private fun press(button: Int) {
        alert()!!.getButton(button).performClick()
        waitFor { true }
    }

    @Test
    fun actionsRunThroughTheControllerAndTheAppsHandler() {
        val view = show("paywall_main")
        val actions = mutableListOf<Pair<PLYPresentationAction, PLYPresentationActionParameters>>()
        var buttonWhileHandled: ComponentState? = null
        // Records each action and the purchase button's state at that moment, then lets every
        // action except PURCHASE proceed.
        PLYViewController.paywallActionHandler = { action, parameters, proceed ->
            actions.add(action to parameters)
            buttonWhileHandled = button(ActionType.purchase).component.state
            proceed(action != PLYPresentationAction.PURCHASE)
        }

        tapTile(0)
        // Selecting a tile is reported to the backend as PLAN_SELECTED.
        waitFor { received("PLAN_SELECTED") }
        val tiles = PLYViewController.current!!.containers.filterIsInstance<CarouselView>().single().children
        assertEquals("premium_monthly", PLYViewController.current!!.selectedPlanId)
        assertEquals(listOf(ComponentState.selected, ComponentState.normal), tiles.map { it.component.state })

        // The handler refuses the purchase of the selected plan: the button goes back from loading.
        tap(ActionType.purchase)
        assertEquals(PLYPresentationAction.PURCHASE to "premium_monthly", actions.last().first to actions.last().second.plan?.vendorId)
        assertEquals(ComponentState.loading, buttonWhileHandled)
        assertEquals(ComponentState.normal, button(ActionType.purchase).component.state)
        // purchaseState stays Empty, so the refused purchase never reached the store.
        assertSame(State.Empty, Fenteno.purchaseState.value)

        tap(ActionType.navigate)
        // The navigate action started a web activity. Building it from the started intent exposes
        // its title and the URL its WebView loaded.
        val web = Robolectric.buildActivity(PLYWebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Terms", web.title)
        assertEquals("https://example.com/terms", shadowOf(web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)

        PLYViewController.processAction(PLYPresentationAction.PROMO_CODE, PLYPresentationActionParameters())
        waitFor { true }
        // PROMO_CODE starts an activity whose data is promoCodeUrl.
        assertEquals(Uri.parse(PLYStoreManager.promoCodeUrl), shadowOf(activity).nextStartedActivity.data)

        PLYViewController.processAction(PLYPresentationAction.LOGIN, PLYPresentationActionParameters())
        // LOGIN goes to the app's handler.
        assertEquals(PLYPresentationAction.LOGIN, actions.last().first)

        PLYViewController.processAction(PLYPresentationAction.OPEN_PLACEMENT, PLYPresentationActionParameters(placementId = "settings_upgrade"))
        waitFor { true }
        // OPEN_PLACEMENT starts a PLYActivity. Once it is set up, its paywall_offer presentation
        // becomes current.
        val opened = Robolectric.buildActivity(PLYActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        waitFor { PLYViewController.current?.presentation?.vendorId == "paywall_offer" }
        assertEquals("paywall_offer", PLYViewController.current?.presentation?.vendorId)
        // Destroys the placement's activity before the close tap, which button() looks up through
        // PLYViewController.current.
        opened.pause().stop().destroy()
        waitFor { true }

        tap(ActionType.close)
        // Closing reports CANCELLED with no plan and removes the view from its parent.
        assertEquals(PLYProductViewResult.CANCELLED to null, result)
        assertNull(view.parent)
    }

    @Test
    fun unpaidPurchaseIsCancelledRestoreFindsNothingAndAPaidPurchaseCloses() {
        val view = show("paywall_main")

        // Without payNextPurchase the store cancels the purchase. The backend then gets
        // PURCHASE_CANCELLED, no alert shows and the button goes back to normal.
        tap(ActionType.purchase)
        waitFor { received("PURCHASE_CANCELLED") }
        assertTrue(received("PURCHASE_CANCELLED"))
        assertNull(alert())
        assertEquals(ComponentState.normal, button(ActionType.purchase).component.state)

        tap(ActionType.restore)
        assertEquals("No purchases to restore", shown().message)
        press(DialogInterface.BUTTON_POSITIVE)
        // A silent restore shows nothing.
        PLYManager.restorePurchases(true)
        waitFor { true }
        assertNull(alert())

        // The next purchase is paid, so tapping buys the default yearly plan, shows "Thank you"
        // and closes with PURCHASED.
        PlayStore.payNextPurchase()
        tap(ActionType.purchase)
        assertEquals("Thank you", shown().title)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(PLYProductViewResult.PURCHASED to "premium_yearly", result?.first to result?.second?.vendorId)
        assertNull(view.parent)
    }

    @Test
    fun ownedPlanIsRefusedAndAnotherStoresSubscriptionAsksFirst() {
        // user_web has the monthly plan, bought on the web.
        PLYManager.storage.vendorUserId = "user_web"
        show("paywall_main")

        // The default yearly plan isn't owned, but the user's web subscription makes the tap ask
        // first.
        tap(ActionType.purchase)
        assertEquals("Subscribed in another store", shown().title)
        assertTrue(shown().message.contains("Web"))
        press(DialogInterface.BUTTON_NEGATIVE)
        // Cancel puts the button back, and the next tap asks again.
        assertEquals(ComponentState.normal, button(ActionType.purchase).component.state)
        tap(ActionType.purchase)
        assertEquals("Subscribed in another store", shown().title)
        press(DialogInterface.BUTTON_NEGATIVE)

        // Selecting the monthly tile, which user_web already owns, makes the tap a refusal instead
        // of a question.
        tapTile(0)
        tap(ActionType.purchase)
        assertEquals("You already own this plan", shown().message)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ComponentState.normal, button(ActionType.purchase).component.state)
        assertSame(State.Empty, Fenteno.purchaseState.value)
    }

    @Test
    fun previewModeRefusesPurchaseAndRestore() {
        // The inline template is marked "preview": true, and its only label purchases the monthly
        // plan.
        show("preview", """{"vendor_id": "preview", "preview": true, "root": {"type": "vstack", "components": [
            {"type": "label", "text": "Buy", "action": {"type": "purchase", "plan_vendor_id": "premium_monthly"}}]}}""")
        PlayStore.payNextPurchase()

        tap(ActionType.purchase)
        PLYViewController.processAction(PLYPresentationAction.RESTORE, PLYPresentationActionParameters())
        waitFor { true }
        // Even with a paid purchase queued, neither the purchase nor the restore changes
        // purchaseState.
        assertSame(State.Empty, Fenteno.purchaseState.value)
    }

    @Test
    fun infiniteCarouselScrollsToTheTileOfASelectionOrATap() {
        // Builds a label's JSON. The action text starts with the quoted action type, followed by
        // its extra fields.
        fun label(text: String, action: String) = """{"type": "label", "text": "$text", "action": {"type": $action}}"""
        val yearly = """"select_plan", "plan_vendor_id": "premium_yearly""""
        val offerC = """"select_presentation", "presentation_vendor_id": "p_c""""
        // A three-tile infinite carousel, 100 high, with two labels outside it that select the
        // same yearly plan and presentation p_c as tiles B and C.
        show("carousel", """{"vendor_id": "carousel", "root": {"type": "vstack", "components": [
            {"type": "carousel", "infinite": true, "styles": {"normal": {"height": "100"}}, "components": [
             ${label("A", """"select_plan", "plan_vendor_id": "premium_monthly"""")}, ${label("B", yearly)}, ${label("C", offerC)}]},
            ${label("Yearly", yearly)}, ${label("Offer C", offerC)}]}}""")
        val carousel = PLYViewController.current!!.containers.filterIsInstance<CarouselView>().single()
        // Adapter position of the first fully visible tile.
        fun shown() = (carousel.viewPager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        // Clicks the last component among the given views whose label text matches, then waits
        // until the carousel shows position.
        fun tapAndSee(text: String, among: List<FentenoView<*>>, position: Int) {
            among.last { (it.component as? Label)?.text == text }.componentView.performClick()
            waitFor { shown() == position }
            assertEquals(position, shown())
        }

        // The adapter holds [C, A, B, C, A] and opens on A.
        assertEquals(1, shown())
        // Selecting yearly outside the carousel scrolls to B at 2.
        tapAndSee("Yearly", views(PLYViewController.current!!.containers.first()), 2)
        // Selecting p_c scrolls to the C at 3, next to B, rather than the copy at 0.
        tapAndSee("Offer C", views(PLYViewController.current!!.containers.first()), 3)
        // Tapping tile B in the carousel itself scrolls back from 3 to 2.
        tapAndSee("B", carousel.children, 2)
    }

    @Test
    fun configurationFailuresFailTheLoadAlertAndClose() {
        // A missing key and an unknown key each fail configuration with their own message.
        for ((key, message) in listOf(null to "API Key not set", "pk_unknown" to "Products not found")) {
            Fenteno.apiKey = key
            var loaded: Boolean? = null
            // An empty Bundle gives the view no properties and no template.
            val view = PLYTemplateView(activity, Bundle())
            view.callbackPaywallLoaded = { loaded = it }
            activity.setContentView(view)
            waitFor { loaded != null }

            assertEquals(false, loaded)
            assertEquals("SDK configuration failed : $message", shown().message)
            // A failed configuration removes the view. The alert is dismissed before the next
            // round looks for its own.
            assertNull(view.parent)
            press(DialogInterface.BUTTON_POSITIVE)
        }
    }
}
