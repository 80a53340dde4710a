// Stand-in for the tv.melsadex.sdk ad SDK's MelsadexMediationSettings: the settings a mediation passes to the SDK's
// adapters (listener key, page slot url), carried as URL-encoded JSON.
package tv.melsadex.sdk

import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder

class AdRequestSettings(val listenerKey: String? = null, val pageSlotUrl: String? = null)

class AdPlacementSettings

class MelsadexMediationSettings(
    val adRequestSettings: AdRequestSettings = AdRequestSettings(),
    val adPlacementSettings: AdPlacementSettings = AdPlacementSettings()
) {
    class Builder {
        private var listenerKey: String? = null
        private var pageSlotUrl: String? = null

        fun setMediationListenerKey(key: String) = apply { listenerKey = key }

        fun pageSlotUrl(url: String) = apply { pageSlotUrl = url }

        fun build() = MelsadexMediationSettings(AdRequestSettings(listenerKey, pageSlotUrl))
    }

    fun toJsonEncoded(): String {
        val json = JSONObject()
        adRequestSettings.listenerKey?.let { json.put(LISTENER_KEY, it) }
        adRequestSettings.pageSlotUrl?.let { json.put(PAGE_SLOT_URL, it) }
        return URLEncoder.encode(json.toString(), "UTF-8")
    }

    companion object {
        private const val LISTENER_KEY = "listenerKey"
        private const val PAGE_SLOT_URL = "pageSlotUrl"

        @JvmStatic
        fun fromJsonDecoded(encoded: String): MelsadexMediationSettings {
            val json = JSONObject(URLDecoder.decode(encoded, "UTF-8"))
            return MelsadexMediationSettings(
                AdRequestSettings(json.optString(LISTENER_KEY).ifEmpty { null }, json.optString(PAGE_SLOT_URL).ifEmpty { null })
            )
        }
    }
}
