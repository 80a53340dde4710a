package io.fenteno.managers

import android.app.Activity
import android.content.Context
import coil.ImageLoader
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.models.PLYError
import io.fenteno.models.PLYInternalSubscription
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct

/**
 * The SDK's configuration, its stored products and subscriptions, and the purchase entry points.
 */
object PLYManager {

    class Storage {
        var products: List<PLYProduct> = emptyList()
        var subscriptions: List<PLYInternalSubscription> = emptyList()
        var vendorUserId: String? = null
    }

    val storage = Storage()

    private var context: Context? = null
    private var imageLoader: ImageLoader? = null

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Configured when the API key and a context are set; the second value names what is missing.
     */
    fun isConfigured(): Pair<Boolean, String?> = when {
        Fenteno.apiKey.isNullOrBlank() -> false to "API key"
        context == null -> false to "Context"
        else -> true to null
    }

    suspend fun configure() {
    }

    val coilImageLoader: ImageLoader
        get() = imageLoader ?: ImageLoader(requireNotNull(context) { "PLYManager.setContext was not called" })
            .also { imageLoader = it }

    /**
     * No store is connected here yet, so a purchase fails as not available.
     */
    fun purchase(activity: Activity, plan: PLYPlan) {
        PLYStoreManager.updateState(State.PurchaseFailed(PLYError.StoreProductNotAvailable))
    }

    fun restorePurchases(isSilent: Boolean) {
        PLYStoreManager.updateState(State.RestorationNoProducts(isSilent))
    }

    suspend fun getInternalUserSubscriptions(): List<PLYInternalSubscription> = storage.subscriptions

    suspend fun productForPlan(plan: PLYPlan): PLYProduct? =
        storage.products.firstOrNull { product -> product.plans.any { it.vendorId == plan.vendorId } }
}
