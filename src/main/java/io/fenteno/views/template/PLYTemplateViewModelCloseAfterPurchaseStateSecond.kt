package io.fenteno.views.template

/**
 * Calls close with true, the same as the First and Third variants.
 */
internal object PLYTemplateViewModelCloseAfterPurchaseStateSecond : (() -> Unit) {
    override fun invoke() {
        closeView()
    }

    private fun closeView() {
        PLYViewController.close(true)
    }
}
