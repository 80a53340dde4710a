/*
 * Drives a purchase screen subclass through the library's purchase flow against a locally started
 * paywall backend. It checks the alerts the flow shows and how many times hideProgress is called.
 * The API key, backend URL, vendor user and context are set before configure(), and the plans are
 * read from storage only after it. Between steps, waitFor runs the main looper so coroutines and
 * dialogs settle. Each alert is dismissed before the next step, so alertMessage() sees only the
 * new one. The finally block destroys the activity, clears the vendor user and stops the backend,
 * because PLYManager's storage is shared with other tests.
 */
package io.fenteno.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import backend.paywall.PaywallBackend
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.views.template.PLYViewController
import io.fenteno.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PLYPurchaseFragmentTest {

    /** The app's purchase screen: it owns the progress indicator and buys through the library's flow. */
    class PurchaseScreen : PLYPurchaseFragment() {
        /**
         * Counts hideProgress calls. The test expects one for the cancelled purchase and a second
         * for the empty restore.
         */
        var progressHidden = 0

        /**
         * Returns an empty FrameLayout, so the fragment needs no layout resource.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(requireContext())

        override fun hideProgress() {
            progressHidden++
        }

        /**
         * Forwards to purchase. Its result is later cancelled and polled with isCompleted as a
         * job.
         */
        fun buy(plan: PLYPlan) = purchase(plan)
    }

    /**
     * Gives the text of the latest dialog's message view, or null when no dialog was shown or the
     * latest one is no longer showing, so polling it waits for a fresh alert.
     */
    private fun alertMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun purchaseChecksTheUsersSubscriptionsAndStatesShowAlerts() {
        val backend = PaywallBackend.start()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        try {
            Fenteno.apiKey = "pk_test_fenteno_7c1e"
            Fenteno.backendUrl = backend.url
            // user_web has the monthly plan.
            PLYManager.storage.vendorUserId = "user_web"
            val activity = host.get()
            PLYManager.setContext(activity.applicationContext)
            runBlocking { PLYManager.configure() }
            // Destructuring needs the single product to have at least two plans, taken as monthly
            // then yearly. single() throws if there is not exactly one product.
            val (monthly, yearly) = PLYManager.storage.products.single().plans
            // Starts the store from State.Empty before the screen is added.
            PLYStoreManager.updateState(State.Empty)
            waitFor { true }
            val screen = PurchaseScreen()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
            waitFor { true }

            screen.buy(monthly)
            waitFor { alertMessage() != null }
            assertEquals("You already own this plan", alertMessage())
            ShadowDialog.getLatestDialog().dismiss()

            // Unpaid: the cancelled path hides the progress and shows nothing.
            PLYManager.storage.vendorUserId = null
            // With no vendor user the purchase goes to the store, which cancels it. The chosen
            // plan is still recorded in planToBuy.
            screen.buy(yearly)
            waitFor { screen.progressHidden > 0 }
            assertEquals(1, screen.progressHidden)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertSame(yearly, PLYViewController.planToBuy)

            PLYManager.restorePurchases(false)
            waitFor { alertMessage() != null }
            assertEquals("No purchases to restore", alertMessage())
            // The restore also hides the progress, so the count goes from 1 to 2.
            assertEquals(2, screen.progressHidden)
            ShadowDialog.getLatestDialog().dismiss()

            // A product not found gives one alert, also after the screen was stopped and started again.
            repeat(2) {
                // Counts the dialogs shown so far, so the error must add exactly one.
                val shown = ShadowDialog.getShownDialogs().size
                PLYStoreManager.updateState(State.Error(PLYError.ProductNotFound))
                waitFor { true }
                assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
                ShadowDialog.getLatestDialog().dismiss()
                // Pauses, stops, restarts and resumes the activity, so the second round checks
                // that the restarted screen still gives exactly one alert per error.
                host.pause().stop().restart().resume()
                waitFor { true }
            }

            // A purchase cancelled while the subscriptions load goes no further.
            PLYManager.storage.vendorUserId = "user_web"
            // Cancelling the job at once stops the purchase before it sets planToBuy, which still
            // holds yearly from the unpaid step.
            val job = screen.buy(monthly).apply { cancel() }
            waitFor { job.isCompleted }
            assertSame(yearly, PLYViewController.planToBuy)
        } finally {
            // Cleans up even if an assertion failed, so the shared vendor user and the backend
            // don't leak into later tests.
            host.pause().stop().destroy()
            PLYManager.storage.vendorUserId = null
            backend.stop()
        }
    }
}
