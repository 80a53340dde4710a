/*
 * Models purchase and restore outcomes as a closed set of subtypes, so a when over State can cover
 * every case without an else branch.
 */
package io.fenteno.ext

import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan

/**
 * Purchase and restore states that the store manager publishes on Fenteno.purchaseState.
 */
sealed class State {
    /**
     * These are singletons: publishing the same one twice in a row to a StateFlow is dropped as an
     * equal value.
     */
    object Empty : State()
    object Setup : State()
    object NotAvailable : State()
    object Disconnected : State()
    object RestoreStarted : State()
    object AlreadyPurchased : State()
    class PurchaseComplete(val plan: PLYPlan?) : State()
    class PurchaseDeferred(val planVendorId: String?) : State()
    class PurchaseFailed(val error: PLYError?) : State()
    /**
     * These three hold no data, yet as classes two instances are never equal, so a StateFlow emits
     * each new one even when the previous state had the same type.
     */
    class ValidatePurchase : State()
    class RestorePurchases : State()
    class SynchronizePurchases : State()
    class RestorationComplete(val plan: PLYPlan?, val isSilent: Boolean = false) : State()
    class RestorationFailed(val error: PLYError?, val isSilent: Boolean = false) : State()
    class RestorationNoProducts(val isSilent: Boolean = false) : State()
    class Error(val error: PLYError?) : State()
    class ConsumedError(val message: String?) : State()
}
