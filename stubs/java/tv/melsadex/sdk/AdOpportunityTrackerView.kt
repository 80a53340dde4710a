// Stand-in for the tv.melsadex.sdk ad SDK's AdOpportunityTrackerView: an invisible view the SDK hands over for the
// publisher to put in the ad slot, so the slot's ad opportunity can be tracked.
package tv.melsadex.sdk

import android.content.Context
import android.view.View

class AdOpportunityTrackerView(context: Context) : View(context)
