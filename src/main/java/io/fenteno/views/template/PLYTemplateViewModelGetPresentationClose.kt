package io.fenteno.views.template

/**
 * Calls close with no argument, unlike the post-purchase closers, which pass true.
 */
internal object PLYTemplateViewModelGetPresentationClose : (() -> Unit) {
    override fun invoke() {
        closeView()
    }

    private fun closeView() {
        PLYViewController.close()
    }
}
