/*
 * Forwards each collected purchase State to the view model's onPurchaseStateChanged, in emission
 * order.
 */
package io.fenteno.views.template

import io.fenteno.ext.State
import kotlinx.coroutines.flow.FlowCollector

internal class PLYTemplateViewModelPurchaseStateCollector(private val model: PLYTemplateViewModel) :
    FlowCollector<State> {
    override suspend fun emit(value: State) {
        model.onPurchaseStateChanged(value)
    }
}
