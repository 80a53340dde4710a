/*
 * Forwards each collected TemplateViewState to the view's onStateChanged, suspending until the
 * view handles it.
 */
package io.fenteno.views.template

import kotlinx.coroutines.flow.FlowCollector

internal class PLYTemplateViewStateCollector(private val view: PLYTemplateView) :
    FlowCollector<TemplateViewState> {
    override suspend fun emit(value: TemplateViewState) {
        view.onStateChanged(value)
    }
}
