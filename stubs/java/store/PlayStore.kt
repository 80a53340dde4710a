// Stand-in for the store's billing service of the paywall SDK: it lists the store products (price,
// billing period, introductory price) of stubs/data/store/products.json by store product id, takes
// purchases (the buyer does not pay unless a test's own call says so) and lists what the buyer owns.
package store

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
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

    /** A purchase the buyer owns. */
    data class Purchase(val productId: String)

    /** How a purchase ended: the buyer paid, did not pay, or the store does not sell the product. */
    enum class PurchaseResult { PAID, UNPAID, UNAVAILABLE }

    private val owned = CopyOnWriteArrayList<Purchase>()

    @Volatile
    private var buyerPaysNext = false

    /** Connects to the store; the listener hears whether the store can take purchases. */
    fun startConnection(listener: (Boolean) -> Unit) {
        listener(true)
    }

    /**
     * The store's purchase screen for the product over the activity; the listener hears on the main
     * thread how it ended. The buyer does not pay unless a test called payNextPurchase.
     */
    fun launchPurchaseFlow(activity: Activity, productId: String, listener: (PurchaseResult) -> Unit) {
        val result = when {
            products.none { it.productId == productId } -> PurchaseResult.UNAVAILABLE
            buyerPaysNext -> PurchaseResult.PAID
            else -> PurchaseResult.UNPAID
        }
        if (result == PurchaseResult.PAID) owned.add(Purchase(productId))
        buyerPaysNext = false
        Handler(activity.mainLooper).post { listener(result) }
    }

    /** The purchases the buyer owns, heard on the main thread: none unless a test made one paid. */
    fun queryPurchases(listener: (List<Purchase>) -> Unit) {
        val purchases = owned.toList()
        Handler(Looper.getMainLooper()).post { listener(purchases) }
    }

    /** A test's own call: the buyer pays for the next purchase. */
    fun payNextPurchase() {
        buyerPaysNext = true
    }

    /** A test's own call: the buyer owns nothing. */
    fun clearPurchases() {
        owned.clear()
        buyerPaysNext = false
    }
}
