/*
 * Resets the shared store manager's state to Empty as a suspending call.
 */
package io.fenteno.views.template

import io.fenteno.ext.State
import io.fenteno.managers.PLYStoreManager

internal suspend fun clearStoreState() {
    PLYStoreManager.updateState(State.Empty)
}
