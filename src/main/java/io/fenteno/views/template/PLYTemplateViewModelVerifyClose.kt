package io.fenteno.views.template

/**
 * Calls close with no argument, like the presentation close handler.
 */
internal object PLYTemplateViewModelVerifyClose : (() -> Unit) {
    override fun invoke() {
        closeView()
    }

    private fun closeView() {
        PLYViewController.close()
    }
}
