package io.fenteno.views.template

/**
 * Calls close with true, the same as the Second and Third variants.
 */
internal object PLYTemplateViewModelCloseAfterPurchaseStateFirst : (() -> Unit) {
    override fun invoke() {
        closeView()
    }

    private fun closeView() {
        PLYViewController.close(true)
    }
}
