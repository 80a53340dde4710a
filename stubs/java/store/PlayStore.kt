// Stand-in for the store's billing service of the paywall SDK: it lists the store products (price,
// billing period, introductory price) of stubs/store/products.json by store product id.
package store

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object PlayStore {

    /** A store product as the store lists it. */
    data class ProductDetails(
        val productId: String,
        val price: String,
        val period: String,
        val introPrice: String?
    )

    private val products: List<ProductDetails> by lazy {
        val text = PlayStore::class.java.getResourceAsStream("/stubs/store/products.json")!!.use { it.readBytes() }.decodeToString()
        Json.parseToJsonElement(text).jsonArray.map { it.jsonObject }.map {
            ProductDetails(
                it.getValue("product_id").jsonPrimitive.content,
                it.getValue("price").jsonPrimitive.content,
                it.getValue("period").jsonPrimitive.content,
                it["intro_price"]?.jsonPrimitive?.contentOrNull
            )
        }
    }

    /** The details of the store products among these ids, in the store's order; unknown ids are left out. */
    fun queryProductDetails(productIds: Collection<String>): List<ProductDetails> =
        products.filter { it.productId in productIds }
}
