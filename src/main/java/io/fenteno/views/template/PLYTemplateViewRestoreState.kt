/*
 * Suspending entry point that restores the shared view controller's saved state.
 */
package io.fenteno.views.template

internal suspend fun restoreViewState() {
    PLYViewController.restoreState()
}
