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
import store.PlayStore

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
     * Buys the plan's store product in the store and publishes how it ended: complete when the
     * buyer paid, the cancelled payment error when not, failed when the store does not sell it.
     */
    fun purchase(activity: Activity, plan: PLYPlan) {
        PlayStore.launchPurchaseFlow(activity, plan.store_product_id.orEmpty()) { result, _ ->
            PLYStoreManager.updateState(
                when (result) {
                    PlayStore.PurchaseResult.PAID -> State.PurchaseComplete(plan)
                    PlayStore.PurchaseResult.UNPAID -> State.Error(PLYError.PaymentCancelled)
                    PlayStore.PurchaseResult.UNAVAILABLE -> State.PurchaseFailed(PLYError.StoreProductNotAvailable)
                }
            )
        }
    }

    /**
     * Asks the store what the user owns and publishes the plan of the last purchase as restored,
     * or that there was nothing to restore.
     */
    fun restorePurchases(isSilent: Boolean) {
        PlayStore.queryPurchases { purchases ->
            val purchase = purchases.lastOrNull()
            PLYStoreManager.updateState(
                if (purchase == null) State.RestorationNoProducts(isSilent)
                else State.RestorationComplete(
                    storage.products.flatMap { it.plans }.firstOrNull { it.store_product_id == purchase.productId },
                    isSilent
                )
            )
        }
    }

    suspend fun getInternalUserSubscriptions(): List<PLYInternalSubscription> = storage.subscriptions

    suspend fun productForPlan(plan: PLYPlan): PLYProduct? =
        storage.products.firstOrNull { product -> product.plans.any { it.vendorId == plan.vendorId } }
}
