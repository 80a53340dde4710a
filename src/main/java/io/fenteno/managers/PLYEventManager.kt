package io.fenteno.managers

import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger

object PLYEventManager {
    fun newEvent(event: PLYEvent) {
        PLYLogger.d("Event ${event.name}")
    }
}
