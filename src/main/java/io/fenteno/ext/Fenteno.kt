package io.fenteno.ext

import android.view.View
import androidx.lifecycle.LiveData
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import kotlinx.coroutines.flow.StateFlow

/**
 * The SDK's entry point for the app: its API key, its UI hooks and the purchase state.
 */
object Fenteno {

    /**
     * Receives the paywall's alerts instead of the built-in dialogs.
     */
    interface UIListener {
        fun onAlert(alert: PLYAlertMessage)
    }

    var apiKey: String? = null

    /**
     * The address of the paywall backend, e.g. "https://api.example.com".
     */
    var backendUrl: String? = null

    var uiListener: UIListener? = null

    /**
     * Builds the view that plays Lottie animations, when the app supplies one.
     */
    var lottieView: (() -> View?)? = null

    private var playerView: Any? = null

    /**
     * The app's video player: a View, or the name of a View class with a Context constructor.
     */
    fun setPlayerView(playerView: Any?) {
        this.playerView = playerView
    }

    fun getPlayerView(): Any? = playerView

    val purchaseState: StateFlow<State>
        get() = PLYStoreManager.state

    val purchaseStateLiveData: LiveData<State>
        get() = PLYStoreManager.stateLiveData

    fun isAnonymous(): Boolean = PLYManager.storage.vendorUserId == null

    /**
     * The products with their plans, their store details fetched again when none has them yet.
     */
    suspend fun allProducts(): List<PLYProduct> {
        if (!PLYProductsManager.hasStoreProducts()) PLYProductsManager.fetchStoreProducts()
        return PLYManager.storage.products
    }

    suspend fun plan(vendorId: String): PLYPlan? =
        PLYManager.storage.products.flatMap { it.plans }.firstOrNull { it.vendorId == vendorId }
}
