/*
 * Shows paywalls in Robolectric activities against a locally started paywall backend and checks
 * the rendered views, styles, events, close button, controller listeners and load failures. show
 * builds one activity per paywall and passes the properties and an optional inline template JSON
 * through a Bundle. It then waits until callbackPaywallLoaded reports true or false. After each
 * show the tests read PLYViewController.current to inspect the presentation and its containers.
 * Every activity is kept in hosts so tearDown can destroy them all before stopping the backend.
 */
package io.fenteno.views.template

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import backend.paywall.PaywallBackend
import io.fenteno.R
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.StackView
import io.fenteno.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PLYTemplateViewTest {

    private lateinit var backend: PaywallBackend
    /**
     * Activities opened by show, oldest first. tearDown destroys the remaining ones, and one test
     * removes the oldest itself.
     */
    private val hosts = mutableListOf<ActivityController<AppCompatActivity>>()

    @Before
    fun setUp() {
        backend = PaywallBackend.start()
        Fenteno.apiKey = "pk_test_fenteno_7c1e"
        Fenteno.backendUrl = backend.url
    }

    @After
    fun tearDown() {
        // Newest first: only the paywall on top also closes its screen.
        hosts.asReversed().forEach { it.pause().stop().destroy() }
        // Lets the destroy callbacks run before the backend is stopped.
        waitFor { true }
        backend.stop()
    }

    /** A paywall view for these properties in an Activity, once it has loaded (true) or failed (false). */
    private fun show(properties: PLYPresentationViewProperties, template: String? = null): Pair<PLYTemplateView, Boolean?> {
        // setup() brings the activity to resumed before the paywall view is attached to it.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts.add(it) }
        // Stays null until the callback fires. If it never fires within waitFor's ten seconds,
        // show returns null as the load result.
        var loaded: Boolean? = null
        val view = PLYTemplateView(host.get(), Bundle().apply { putParcelable("properties", properties); putString("template", template) })
        view.callbackPaywallLoaded = { loaded = it }
        host.get().setContentView(view)
        waitFor { loaded != null }
        return view to loaded
    }

    /**
     * Flattens a view and all its descendants depth first, parent before children, so the text and
     * image checks see the whole tree.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun showsThePresentationFromTheBackend() {
        val (view, loaded) = show(PLYPresentationViewProperties(presentationId = "paywall_main"))

        assertEquals(true, loaded)
        assertEquals("paywall_main", PLYViewController.current?.presentation?.vendorId)
        // A successful load hides the progress indicator and shows the content.
        assertEquals(View.GONE, view.findViewById<View>(R.id.contentLoadingProgress).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.content).visibility)
        assertTrue(view.findViewById<View>(R.id.buttonCloseTemplate).isShown)
        val texts = views(view).filterIsInstance<TextView>()
        assertTrue(texts.map { it.text.toString() }.containsAll(listOf("Go Premium", "Monthly", "€4.99 / month", "Yearly", "€29.99 the first year", "Continue")))
        // Only the seconds of the countdown are left free, because waitFor advances the looper
        // clock while the test runs.
        assertTrue(texts.any { it.text.matches(Regex("Offer ends in 01:59:\\d\\d")) })
        assertEquals(Color.parseColor("#1E3A5F"), texts.first { it.text.toString() == "Go Premium" }.currentTextColor)
        val image = views(view).filterIsInstance<ImageView>().first { it.id != R.id.buttonCloseTemplate }
        // The image drawable arrives asynchronously, so the test polls for it.
        waitFor { image.drawable != null }
        assertNotNull(image.drawable)
        // Event fields are compared by toString, which keeps the JSON quotes, so the expected
        // strings include them.
        waitFor { backend.events().any { it["name"].toString() == "\"PRESENTATION_VIEWED\"" } }
        val viewed = backend.events().first { it["name"].toString() == "\"PRESENTATION_VIEWED\"" }
        assertEquals("\"paywall_main\"", viewed["presentation_vendor_id"].toString())

        // The default plan is selected, and each tile takes the style of its state.
        val screen = PLYViewController.current!!
        assertEquals("premium_yearly", screen.selectedPlanId)
        // Maps each carousel tile's plan to its component state and to the fill color of the first
        // layer of its ripple background.
        val tiles = screen.containers.filterIsInstance<CarouselView>().single().children.associate {
            it.component.actions().single().planVendorId to
                (it.component.state to ((it.componentView.background as RippleDrawable).getDrawable(0) as GradientDrawable).color?.defaultColor)
        }
        assertEquals(mapOf(
            "premium_monthly" to (ComponentState.normal to Color.parseColor("#F1F3F6")),
            "premium_yearly" to (ComponentState.selected to Color.parseColor("#FFF8E1"))), tiles)
    }

    @Test
    fun closeButtonShowsOnlyWhenThePresentationAndTheViewAllowIt() {
        // Asks by placement rather than presentation id. The backend resolves it to paywall_offer,
        // whose presentation hides the close button.
        val (hiddenByPresentation, _) = show(PLYPresentationViewProperties(placementId = "settings_upgrade"))
        assertEquals("paywall_offer", PLYViewController.current?.presentation?.vendorId)
        assertFalse(hiddenByPresentation.findViewById<View>(R.id.buttonCloseTemplate).isShown)

        val (hiddenByView, loaded) = show(PLYPresentationViewProperties(presentationId = "paywall_main", displayCloseButton = false))
        assertEquals(true, loaded)
        assertFalse(hiddenByView.findViewById<View>(R.id.buttonCloseTemplate).isShown)
    }

    @Test
    fun layoutTakesOddHighlightsViewlessComponentsProportionsAndRelativeWidths() {
        // The inline template has a page_control component and a highlight range 5 to 8 beyond the
        // two-character text "Go". It also has a 50% min width and a proportion 2 spacer inside a
        // row 40 high.
        val (view, loaded) = show(PLYPresentationViewProperties(presentationId = "layout"), """{"vendor_id": "layout",
            "root": {"type": "vstack", "components": [{"type": "page_control"},
            {"type": "label", "text": "Go", "highlights": [{"range": {"start": 5, "end": 8}, "styles": {"normal": {"underline": "single"}}}],
             "styles": {"normal": {"min_width": "50%"}}},
            {"type": "hstack", "styles": {"normal": {"height": "40"}}, "components": [
             {"type": "spacer", "styles": {"normal": {"proportion": 2}}}]}]}}""")
        assertEquals(true, loaded)
        assertTrue(views(view).filterIsInstance<TextView>().any { it.text.toString() == "Go" })

        // Destructuring takes the first two stack containers, the root vstack and then the hstack
        // row.
        val (root, row) = PLYViewController.current!!.containers.filterIsInstance<StackView>()
        val label = root.children.single { it is LabelView }
        label.draw()
        // The 50% min width resolves against the parent's measured width, so a parent 480 wide
        // gives 240.
        assertEquals(label.parent.measuredWidth / 2, label.componentMinWidth)
        // Proportion 2 makes the spacer twice as wide as the row's measured height, so a height of
        // 40 gives a width of 80.
        PLYViewController.applyDimensionsConstraints()
        assertEquals(row.view.measuredHeight * 2, row.view.getChildAt(0).layoutParams.width)
    }

    @Test
    fun aPaywallUnderAnotherLeavesTheControllerWhenItsHostIsDestroyed() {
        // Listeners may be left over from other tests, so only the ones added after this count are
        // compared.
        val screens = PLYViewController.listeners.size
        show(PLYPresentationViewProperties(presentationId = "paywall_main"))
        show(PLYPresentationViewProperties(placementId = "settings_upgrade"))
        // Destroys the older paywall, which lies under the newer one. Only the newer paywall_offer
        // listener should then remain.
        hosts.removeAt(0).pause().stop().destroy()
        waitFor { true }
        assertEquals(listOf("paywall_offer"), PLYViewController.listeners.drop(screens).map { it.presentation()?.vendorId })
    }

    @Test
    fun missingPresentationFailsToLoadWithAnAlert() {
        // For an id the backend lacks, the load reports false, the progress stays visible and an
        // alert names the id.
        val (view, loaded) = show(PLYPresentationViewProperties(presentationId = "paywall_unknown"))

        assertEquals(false, loaded)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.contentLoadingProgress).visibility)
        val alert = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog)
        assertEquals("Presentation paywall_unknown not found", alert.message)
    }
}
