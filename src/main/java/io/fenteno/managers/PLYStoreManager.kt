package io.fenteno.managers

import androidx.lifecycle.MutableLiveData
import io.fenteno.ext.State
import io.fenteno.models.PLYStoreType
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import store.PlayStore

/**
 * The store the app sells through, and the purchase state it publishes.
 */
object PLYStoreManager {

    internal val state = MutableStateFlow<State>(State.Empty)
    internal val stateLiveData = MutableLiveData<State>()

    private var connected = false

    val storeType: PLYStoreType = PLYStoreType.PLAY_STORE

    /**
     * The store's page where a user redeems a promo code.
     */
    val promoCodeUrl: String = "https://play.google.com/redeem"

    @JvmName("storeTypeDisplayName")
    fun getStoreType(): String = storeType.displayName

    fun updateState(state: State) {
        this.state.value = state
        stateLiveData.postValue(state)
    }

    /**
     * Returns once the store is connected and can take a purchase.
     */
    suspend fun readyToPurchase() {
        if (!connected) {
            connected = suspendCoroutine { continuation -> PlayStore.startConnection { continuation.resume(it) } }
        }
    }
}
