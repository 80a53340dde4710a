package io.fenteno.managers

import android.app.Activity
import android.content.Context
import android.net.Uri
import coil.ImageLoader
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.State
import io.fenteno.models.PLYError
import io.fenteno.models.PLYInternalSubscription
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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
        if (this.context !== context) imageLoader = null
        this.context = context
    }

    /**
     * The API key and backend address the products were fetched with, once configure succeeded.
     */
    private var configuredWith: Pair<String?, String?>? = null

    /**
     * Configured once the products were fetched with the current API key and backend address;
     * the second value names what is missing.
     */
    fun isConfigured(): Pair<Boolean, String?> = when {
        Fenteno.backendUrl.isNullOrBlank() -> false to "Backend address"
        configuredWith != Fenteno.apiKey to Fenteno.backendUrl -> false to "Products"
        else -> true to null
    }

    /**
     * Fetches the products and their plans from the backend, the store's details of the plans,
     * and the user's subscriptions. A failure is logged and leaves the SDK not configured.
     */
    suspend fun configure() {
        val settings = Fenteno.apiKey to Fenteno.backendUrl
        configuredWith = null
        try {
            storage.products = json.decodeFromString(ListSerializer(PLYProduct.serializer()), request("/products"))
            PLYProductsManager.fetchStoreProducts()
            getInternalUserSubscriptions()
            configuredWith = settings
        } catch (e: PLYError) {
            PLYLogger.e("SDK configuration failed: ${e.message}", e)
        }
    }

    val coilImageLoader: ImageLoader
        get() = imageLoader ?: ImageLoader(requireNotNull(context) { "PLYManager.setContext was not called" })
            .also { imageLoader = it }

    /**
     * Buys the plan's store product in the store and publishes how it ended: complete when the
     * buyer paid, the cancelled payment error when not, failed when the store does not sell it.
     */
    fun purchase(activity: Activity, plan: PLYPlan) {
        PlayStore.launchPurchaseFlow(activity, plan.store_product_id.orEmpty()) { result ->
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

    /**
     * The user's subscriptions as the backend knows them, kept in the storage; none for an
     * anonymous user.
     */
    suspend fun getInternalUserSubscriptions(): List<PLYInternalSubscription> {
        val userId = storage.vendorUserId
        storage.subscriptions = if (userId == null) emptyList() else json.decodeFromString(
            ListSerializer(PLYInternalSubscription.serializer()),
            request("/users/${Uri.encode(userId)}/subscriptions")
        )
        return storage.subscriptions
    }

    suspend fun productForPlan(plan: PLYPlan): PLYProduct? =
        storage.products.firstOrNull { product -> product.plans.any { it.vendorId == plan.vendorId } }

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A call of the backend with the API key: a GET, or a POST of the JSON body. Returns the
     * answer; a failed call throws PLYError with the backend's error message.
     */
    internal suspend fun request(path: String, body: String? = null): String = withContext(Dispatchers.IO) {
        val baseUrl = Fenteno.backendUrl ?: throw PLYError.Application("Backend address not set")
        try {
            val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("X-Api-Key", Fenteno.apiKey ?: "")
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val status = connection.responseCode
            val answer = (if (status < 400) connection.inputStream else connection.errorStream)
                ?.use { it.readBytes().decodeToString() } ?: ""
            if (status >= 400) {
                val message = try {
                    json.parseToJsonElement(answer).jsonObject["error"]?.jsonPrimitive?.content
                } catch (e: SerializationException) {
                    null
                }
                throw PLYError.Application(message ?: "Backend call $path failed with status $status")
            }
            answer
        } catch (e: IOException) {
            throw PLYError.Application("Backend call $path failed: ${e.message}")
        }
    }
}
