package tv.melsadex.adapter.smart

import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.mediation.MelsadexAdapterListener
import tv.melsadex.sdk.mediation.MelsadexHelper

/**
 * The adapter's shared state: the settings of the latest request, and the publisher's listeners
 * that MelsadexHelper keeps under their keys.
 */
object MelsadexSmartContext {

    private var settings: MelsadexMediationSettings? = null

    fun setSettings(settings: MelsadexMediationSettings) {
        this.settings = settings
    }

    /**
     * The publisher's listener attached under listenerKey, or null for a null or unknown key.
     */
    fun getListener(listenerKey: String?): MelsadexAdapterListener? = listenerKey?.let { MelsadexHelper.getListener(it) }
}
