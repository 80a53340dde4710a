/*
 * Shows, under Robolectric with native graphics and a fixed 360x760dp xhdpi screen, how an app
 * displays a paywall. It points the SDK at the paywall backend, puts a PLYTemplateView for a
 * presentation id into an AppCompatActivity and waits for its loaded callback. Once the main
 * presentation has loaded, it waits for every image other than the close button to get a drawable.
 * It then prints the presentation, default plan, visible labels and close button state, and saves
 * the rendered window as a PNG. Next it tears that activity down, shows an unknown presentation
 * and prints the latest alert dialog, if any. Every wait uses one scheme: idle runs the main
 * looper for 50 ms of its clock, and waitFor repeats that until a condition holds or ten seconds
 * pass.
 */
package io.fenteno

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import backend.paywall.PaywallBackend
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.views.template.PLYTemplateView
import io.fenteno.views.template.PLYViewController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The app's part of showing a paywall: it sets the SDK's API key and the backend address, puts a
 * PLYTemplateView for a presentation id into its Activity and waits for the loaded callback.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class PaywallExample {

    @Test
    fun showPaywall() {
        val backend = PaywallBackend.start()
        try {
            // Both SDK settings are set on the Fenteno object before the first PLYTemplateView is
            // built.
            Fenteno.apiKey = "pk_test_fenteno_7c1e"
            Fenteno.backendUrl = backend.url
            println("Paywall backend stand-in at ${backend.url}")

            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
            // Hiding the action bar leaves the paywall as the only content in the saved picture.
            host.get().supportActionBar?.hide()
            val view = show(host.get(), "paywall_main")
            // Leaving out the close button means the wait below covers only the paywall's own
            // images. With an empty list, all returns true and the wait ends at once.
            val images = views(view).filterIsInstance<ImageView>().filter { it.id != R.id.buttonCloseTemplate }
            waitFor { images.all { it.drawable != null } }
            // PLYViewController.current may be null, hence the safe calls when printing the
            // presentation and plan.
            val screen = PLYViewController.current
            println("Loaded presentation ${screen?.presentation?.vendorId}, default plan ${screen?.selectedPlanId}")
            println("Labels: " + views(view).filterIsInstance<TextView>().filter { it.isShown }.joinToString(" | ") { it.text })
            println("Images loaded: ${images.count { it.drawable != null }} of ${images.size}")
            println("Close button shown: ${view.findViewById<View>(R.id.buttonCloseTemplate).isShown}")

            val root = host.get().window.decorView
            // The bitmap takes the decor view's laid-out size, so it covers the whole window.
            // Native graphics mode makes draw produce real pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val picture = File("target/paywall-example.png")
            // use closes the file stream even if compress throws. The quality value of 100 has no
            // effect on PNG, which is lossless.
            picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved the screen (${bitmap.width}x${bitmap.height}) to $picture")
            // The first activity is taken through pause, stop and destroy, and the looper is idled
            // so its pending work runs before the next paywall is shown.
            host.pause().stop().destroy()
            idle()

            // waitFor ends once the loaded callback reports either outcome, or when it times out.
            // The safe cast and let calls then print null if no AlertDialog was the latest dialog.
            show(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(), "paywall_unknown")
            val alert = ShadowDialog.getLatestDialog() as? AlertDialog
            println("Alert: ${alert?.let { shadowOf(it).title }}: ${alert?.let { shadowOf(it).message }}")
        } finally {
            backend.stop()
        }
    }

    /** Puts a paywall view for the presentation into the activity; returns it once it has loaded or failed. */
    private fun show(activity: AppCompatActivity, presentationId: String): PLYTemplateView {
        val arguments = Bundle().apply {
            putParcelable("properties", PLYPresentationViewProperties(presentationId = presentationId))
        }
        // null means the view has not reported yet. The callback sets true or false, so waitFor
        // ends on either outcome.
        var loaded: Boolean? = null
        val view = PLYTemplateView(activity, arguments)
        view.callbackPaywallLoaded = { loaded = it }
        activity.setContentView(view)
        waitFor { loaded != null }
        println("Paywall $presentationId: loaded $loaded")
        return view
    }

    /**
     * Flattens the view tree depth first, each parent before its children, so callers can filter
     * every descendant by type.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * idleFor advances the looper's clock by 50 ms and runs whatever becomes due, so delayed posts
     * also fire.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs the main looper (and its clock) until the condition holds, for ten seconds at most. */
    private fun waitFor(condition: () -> Boolean) {
        // The deadline uses the wall clock, not the looper clock. The looper clock moves 50 ms per
        // round, while the 20 ms sleep gives background threads real time.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        // A final idle runs work posted after the condition turned true, or after the deadline
        // passed.
        idle()
    }
}
