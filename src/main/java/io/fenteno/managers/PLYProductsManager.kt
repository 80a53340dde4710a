package io.fenteno.managers

/**
 * Products as the store knows them.
 */
object PLYProductsManager {

    /**
     * True once a plan has its store details (its price).
     */
    fun hasStoreProducts(): Boolean =
        PLYManager.storage.products.any { product -> product.plans.any { it.price != null } }
}
