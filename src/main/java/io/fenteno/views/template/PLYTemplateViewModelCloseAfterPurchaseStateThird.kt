package io.fenteno.views.template

/**
 * Calls close with true, the same as the First and Second variants.
 */
internal object PLYTemplateViewModelCloseAfterPurchaseStateThird : (() -> Unit) {
    override fun invoke() {
        closeView()
    }

    private fun closeView() {
        PLYViewController.close(true)
    }
}
