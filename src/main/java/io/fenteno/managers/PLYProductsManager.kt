package io.fenteno.managers

import io.fenteno.ext.PLYLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import store.PlayStore

/**
 * Products as the store knows them.
 */
object PLYProductsManager {

    /**
     * True once a plan has its store details (its price).
     */
    fun hasStoreProducts(): Boolean =
        PLYManager.storage.products.any { product -> product.plans.any { it.price != null } }

    /**
     * Gives the stored plans the price, period and introductory price the store lists for their
     * store product ids.
     */
    suspend fun fetchStoreProducts() {
        val plans = PLYManager.storage.products.flatMap { it.plans }
        val details = withContext(Dispatchers.IO) {
            PlayStore.queryProductDetails(plans.mapNotNull { it.store_product_id })
        }
        plans.forEach { plan ->
            details.firstOrNull { it.productId == plan.store_product_id }?.let {
                plan.price = it.price
                plan.period = it.period
                plan.introPrice = it.introPrice
            } ?: PLYLogger.w("No ${PLYStoreManager.getStoreType()} product ${plan.store_product_id} for plan ${plan.vendorId}")
        }
    }
}
