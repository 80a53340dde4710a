// Stand-in for the tv.melsadex.sdk ad SDK's MelsadexHelper: keeps the publisher's mediation listeners under keys that
// travel in the mediation settings.
package tv.melsadex.sdk.mediation

import java.util.UUID

object MelsadexHelper {
    private var initialized = false
    private val listeners = mutableMapOf<String, MelsadexAdapterListener>()

    fun initialize() {
        initialized = true
    }

    /** Keeps the listener and returns its key. */
    fun attachListener(listener: MelsadexAdapterListener): String {
        check(initialized) { "MelsadexHelper.initialize() was not called" }
        val key = UUID.randomUUID().toString()
        listeners[key] = listener
        return key
    }

    fun getListener(key: String): MelsadexAdapterListener? = listeners[key]
}
