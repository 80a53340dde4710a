/*
 * Applies selections once the template has loaded: first for the presentation, using the current
 * default vendor id (null when there is no controller), then for the plan, then logs elapsed
 * milliseconds.
 */
package io.fenteno.views.template

import io.fenteno.ext.PLYLogger

internal suspend fun PLYTemplateView.applySelectedAfterLoad() {
    val defaultVendorId =
        PLYViewController.current?.presentation?.defaultPresentationVendorId
    PLYViewController.applySelectedForPresentation(null, defaultVendorId)
    applySelectedForPlan(true)
    PLYLogger.internalLog("Finished apply selected in ${System.currentTimeMillis() - launchedTimeMs}")
}
