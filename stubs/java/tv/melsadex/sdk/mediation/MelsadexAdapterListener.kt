// Stand-in for the tv.melsadex.sdk ad SDK's MelsadexAdapterListener: the publisher's listener that a mediation adapter
// reaches (ad ratio, ad opportunity tracker view).
package tv.melsadex.sdk.mediation

import tv.melsadex.sdk.AdOpportunityTrackerView
import tv.melsadex.sdk.AdRatio

interface MelsadexAdapterListener {
    fun onRatioUpdated(adRatio: AdRatio)

    fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView)
}
