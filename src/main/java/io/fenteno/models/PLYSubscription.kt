package io.fenteno.models

import android.content.Context
import android.text.format.DateFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * The store a subscription was bought in.
 */
@Serializable
enum class PLYStoreType(val displayName: String) {
    @SerialName("play_store") PLAY_STORE("Google Play"),
    @SerialName("web") WEB("Web")
}

/**
 * What the backend knows of a subscription: its store and its renewal date.
 */
@Serializable
data class PLYSubscriptionData(
    @SerialName("store_type") val storeType: PLYStoreType? = null,
    @SerialName("next_renewal_at") val nextRenewalAt: Long? = null
) {
    fun getFormattedRenewalDate(context: Context): String? =
        nextRenewalAt?.let { DateFormat.getDateFormat(context).format(Date(it)) }
}

/**
 * A subscription of the user to a plan of a product.
 */
@Serializable
data class PLYInternalSubscription(
    val product: PLYProduct,
    val plan: PLYPlan,
    val data: PLYSubscriptionData? = null
)
