/*
 * Waits one second and, if the view still hasn't loaded, forces onLoaded and logs the elapsed
 * time.
 */
package io.fenteno.views.template

import io.fenteno.ext.PLYLogger
import kotlinx.coroutines.delay

internal suspend fun PLYTemplateView.waitForDisplayTimeout() {
    delay(1000)
    if (!viewLoaded) {
        PLYLogger.internalLog("Load display from timeout in ${System.currentTimeMillis() - launchedTimeMs}")
        onLoaded()
    }
}
