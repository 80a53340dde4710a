package io.fenteno.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.views.template.PLYTemplateViewModel
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.ContainerView
import io.fenteno.views.template.containers.StackView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.HStack
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.models.Spacer
import io.fenteno.views.template.models.VStack
import io.fenteno.views.template.views.FentenoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaywallRenderTest {

    private val tileStyles = """"styles": {"normal": {"background_color": "#EEEEEE"}, "selected": {"background_color": "#3366FF"}}"""

    /** A phone paywall as the paywall backend serves it. */
    private val presentationJson = """
        {"vendor_id": "main_paywall", "placement_vendor_id": "onboarding", "background_color": "#FFFFFF",
         "is_close_button_visible": true, "default_plan_vendor_id": "monthly", "unknown_key": 1,
         "root": {"type": "vstack", "components": [
           {"type": "label", "text": "Go premium",
            "styles": {"normal": {"color": "#FF0000", "font": {"size": 24, "weight": "bold"}, "alignment": "left"}}},
           {"type": "image", "styles": {"normal": {"height": "120"}}},
           {"type": "hstack", "components": [
             {"type": "vstack", "action": {"type": "select_plan", "plan_vendor_id": "monthly"}, $tileStyles,
              "components": [{"type": "label", "text": "Monthly"}]},
             {"type": "vstack", "action": {"type": "select_plan", "plan_vendor_id": "yearly"}, $tileStyles,
              "components": [{"type": "label", "text": "Yearly"}]}]},
           {"type": "carousel", "page_control": {"type": "page_control"},
            "components": [{"type": "label", "text": "Slide 1"}, {"type": "label", "text": "Slide 2"}]},
           {"type": "label", "text": "Continue", "actions": [{"type": "purchase"}]},
           {"type": "spacer"},
           {"type": "separator", "is_horizontal": true}]}}
    """.trimIndent()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun presentationDecodesIntoItsComponentTree() {
        val presentation = PLYPresentationManager.json.decodeFromString(PLYInternalPresentation.serializer(), presentationJson)

        assertEquals("main_paywall", presentation.vendorId)
        assertEquals("onboarding", presentation.placementId)
        val root = presentation.root as VStack
        assertEquals("vstack", root.type)
        assertEquals(
            listOf(Label::class, Image::class, HStack::class, Carousel::class, Label::class, Spacer::class, Separator::class),
            root.components().map { it::class })
        assertEquals(listOf("label", "image", "hstack", "carousel", "label", "spacer", "separator"), root.components().map { it.type })
        val title = root.components()[0] as Label
        assertEquals("Go premium", title.text)
        assertEquals("#FF0000", title.style().color)
        assertEquals(24f, title.style().font?.size)
        val tiles = (root.components()[2] as HStack).components()
        assertEquals(listOf("monthly", "yearly"), tiles.map { it.actions().single().planVendorId })
        assertTrue(tiles[0].hasState(ComponentState.selected))
        assertNotNull((root.components()[3] as Carousel).pageControl)
        assertTrue(root.components()[4].hasMainAction(ActionType.purchase))
    }

    @Test
    fun componentTreeBuildsStyledViewsAndPlanSelection() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PLYManager.setContext(activity.applicationContext)
        val content = FrameLayout(activity)
        activity.setContentView(content)
        val presentation = PLYPresentationManager.json.decodeFromString(PLYInternalPresentation.serializer(), presentationJson)
        val model = PLYTemplateViewModel(activity)

        val root = content.getComponentView(presentation.root!!) as StackView
        PLYViewController.addContainer(root)
        content.addView(root.componentView)
        idle()
        // After load the paywall selects the presentation's default plan.
        CoroutineScope(Dispatchers.Main).launch { PLYViewController.applySelectedForPlan(null, presentation.defaultPlanVendorId) }
        idle()

        assertEquals(LinearLayout.VERTICAL, root.view.orientation)
        assertEquals(7, root.children.size)
        val title = root.children[0] as LabelView
        assertEquals("Go premium", title.view.text.toString())
        assertEquals(Color.RED, title.view.currentTextColor)
        assertTrue(root.children[3] is CarouselView)

        val planStack = root.children[2] as StackView
        assertEquals(LinearLayout.HORIZONTAL, planStack.view.orientation)
        val (monthly, yearly) = planStack.children
        assertTiles(monthly, yearly)

        // Tapping the other tile runs its select_plan action.
        yearly.componentView.performClick()
        idle()
        assertEquals("yearly", PLYViewController.current!!.selectedPlanId)
        assertTiles(yearly, monthly)

        model.destroy()
    }

    private fun assertTiles(selected: FentenoView<*>, other: FentenoView<*>) {
        assertEquals(ComponentState.selected, selected.component.state)
        assertEquals(Color.parseColor("#3366FF"), (selected.componentView.background as ColorDrawable).color)
        assertEquals(ComponentState.normal, other.component.state)
        assertEquals(Color.parseColor("#EEEEEE"), (other.componentView.background as ColorDrawable).color)
        assertTrue((selected as ContainerView<*>).children.single() is LabelView)
    }
}
