package io.fenteno.views.template

/**
 * Calls close with true, once the alert of a purchase, a plan change or a restoration is dismissed.
 */
internal object PLYTemplateViewModelCloseAfterPurchaseState : (() -> Unit) {
    override fun invoke() {
        closeView()
    }

    private fun closeView() {
        PLYViewController.close(true)
    }
}
