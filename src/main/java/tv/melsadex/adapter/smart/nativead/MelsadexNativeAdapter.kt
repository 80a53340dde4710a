/*
 * Bridges Smart's native mediation to the Melsadex SDK. requestNativeAd parses the server
 * parameters, picks settings and a pid, creates a native placement and requests an ad with this
 * object as its listener. The SDK's callbacks then arrive here and are relayed to the Smart
 * listener saved during that request, with a received ad wrapped as MelsadexNativeAdContent.
 * Settings and the publisher listener pass through the shared MelsadexSmartContext, and the
 * received ad is kept until onDestroy cleans it.
 */
package tv.melsadex.adapter.smart.nativead

import android.content.Context
import com.smartadserver.android.library.mediation.SASMediationNativeAdAdapter
import com.smartadserver.android.library.mediation.SASMediationNativeAdAdapterListener
import tv.melsadex.adapter.smart.SmartServerParamaters
import tv.melsadex.adapter.smart.MelsadexSmartContext
import tv.melsadex.sdk.AdOpportunityTrackerView
import tv.melsadex.sdk.NativeAd
import tv.melsadex.sdk.NativeAdListener
import tv.melsadex.sdk.MelsadexMediationSettings
import tv.melsadex.sdk.MelsadexSDK
import tv.melsadex.sdk.mediation.MelsadexAdapterListener
import tv.melsadex.sdk.utils.logger.MelsadexLog
import tv.melsadex.sdk.utils.sumologger.SumoLogger

/**
 * Acts as the Melsadex listener for its own request and forwards each outcome to the Smart listener.
 */
class MelsadexNativeAdapter : SASMediationNativeAdAdapter, NativeAdListener {

    companion object {
        const val TAG = "MelsadexNativeAdapter"
    }

    private var context: Context? = null
    /**
     * Assigned at the start of requestNativeAd. Any callback below that arrives before that call
     * throws, because the property is still uninitialized.
     */
    private lateinit var nativeAdListener: SASMediationNativeAdAdapterListener
    /**
     * Looked up in MelsadexSmartContext by the listener key from the settings. It stays null when
     * none is found, and then tracker views are only stored.
     */
    private var publisherListener: MelsadexAdapterListener? = null
    private var trackerView: AdOpportunityTrackerView? = null

    /**
     * Set by onAdReceived so onDestroy has something to clean; null until an ad arrives.
     */
    private var nativeAd: NativeAd? = null

    override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) {
        this.trackerView = trackerView
        publisherListener?.adOpportunityTrackerView(trackerView)
    }

    override fun onAdClicked() {
        nativeAdListener.onAdClicked()
    }

    /**
     * The numeric code is dropped. Only the description reaches Smart, with the same true flag
     * used on every failure path in this class.
     */
    override fun onAdError(code: Int, description: String) {
        nativeAdListener.adRequestFailed(description, true)
    }

    override fun onAdImpression() {
        super.onAdImpression()
    }

    override fun onAdReceived(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        nativeAdListener.onNativeAdLoaded(MelsadexNativeAdContent(nativeAd))
    }

    override fun onDestroy() {
        nativeAd?.clean()
    }

    override fun onFailToReceiveAd(failReason: String) {
        nativeAdListener.adRequestFailed(failReason, true)
    }

    override fun requestNativeAd(
        context: Context,
        serverParametersString: String,
        clientParameters: Map<String, Any>,
        nativeAdListener: SASMediationNativeAdAdapterListener
    ) {

        this.context = context
        // Saved before parsing so that each early return below, and the placement callbacks later,
        // can report through it.
        this.nativeAdListener = nativeAdListener
        val sas: SmartServerParamaters
        val settings: MelsadexMediationSettings
        try {
            // Any exception while parsing ends the request with a failure, and nothing else
            // happens.
            sas = SmartServerParamaters.parse(serverParametersString)
        } catch (error: Exception) {
            nativeAdListener.adRequestFailed("Invalid request, server parameters not set.", true)
            return
        }

        // When the settings are null the request still goes ahead with default settings, leaving the
        // features named in the log off.
        if (sas.settings == null) {
            MelsadexLog.e(
                TAG, "No Settings were found, using default. " +
                        "Some settings will be not enabled (adOpportunity, slot resize...)"
            )
            SumoLogger.getLatestInstance()?.sendWarning(
                "$TAG.requestBannerAd", "SMART failed to retrieve settings"
            )
            settings = MelsadexMediationSettings()
        } else {
            settings = MelsadexMediationSettings.fromJsonDecoded(sas.settings)

        }

        val pid = sas.pid
        // Without a pid no placement can be created, so the request stops here with a failure report.
        if (pid == null) {
            MelsadexLog.e(TAG, "No pid were found. aborted")
            SumoLogger.getLatestInstance()?.sendError(
                "$TAG.requestBannerAd", "SMART failed to retrieve PID"
            )
            nativeAdListener.adRequestFailed("Invalid request, pid not set.", true)
            return
        }

        //Setting up settings + listener saving.
        with(MelsadexSmartContext) {
            setSettings(settings)
            // The settings go into the shared context first, then the publisher listener is
            // fetched by the key those settings carry.
            publisherListener = getListener(settings.adRequestSettings.listenerKey)
        }

        //Instantiate the NativeAdPlacement
        val placement = MelsadexSDK.createNativePlacement(context, pid, settings.adPlacementSettings)

        //Make this class the listener of the ad request.
        placement.requestAd(settings.adRequestSettings, this)
    }
}
