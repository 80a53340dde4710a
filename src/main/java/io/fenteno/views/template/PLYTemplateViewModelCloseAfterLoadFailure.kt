package io.fenteno.views.template

/**
 * Calls close with no argument, once the alert of a failed configuration or presentation fetch is
 * dismissed; unlike the closer after a purchase state, which passes true.
 */
internal object PLYTemplateViewModelCloseAfterLoadFailure : (() -> Unit) {
    override fun invoke() {
        closeView()
    }

    private fun closeView() {
        PLYViewController.close()
    }
}
