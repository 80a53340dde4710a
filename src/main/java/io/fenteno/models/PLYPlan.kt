package io.fenteno.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A plan of a product, bought through its store product id. Price, period and introductory price
 * come from the store's product details.
 */
@Serializable
data class PLYPlan(
    val id: String? = null,
    @SerialName("vendor_id") val vendorId: String? = null,
    val name: String? = null,
    val store_product_id: String? = null,
    var price: String? = null,
    var period: String? = null,
    @SerialName("intro_price") var introPrice: String? = null
) {
    fun hasIntroOffer(): Boolean = introPrice != null
}
