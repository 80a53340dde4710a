/*
 * Wraps the model's hideProgress as a plain function value, used as an alert's completion
 * callback.
 */
package io.fenteno.views.template

internal class PLYTemplateViewModelHideProgress(private val model: PLYTemplateViewModel) :
    (() -> Unit) {
    override fun invoke() {
        hideProgress()
    }

    private fun hideProgress() {
        model.hideProgress()
    }
}
