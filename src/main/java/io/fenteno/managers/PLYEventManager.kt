/*
 * Turns each PLYEvent into a JSON body and posts it to the backend's /events path without blocking
 * the caller. The body reads shared state at the moment newEvent is called: the current
 * presentation, the stored user id and the plans list kept in PLYEvent's companion.
 */
package io.fenteno.managers

import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.models.PLYError
import java.lang.reflect.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Events of the paywalls: logged, and sent to the backend with the presentation on screen, the
 * user and the plans shown.
 */
object PLYEventManager {

    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later events still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun newEvent(event: PLYEvent) {
        PLYLogger.d("Event ${event.name}")
        val presentation = PLYPresentationManager.currentPresentation
        val body = buildJsonObject {
            put("name", event.name)
            put("properties", buildJsonObject {
                // The event's own values, e.g. the previous plan id of PlanSelected
                event.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.forEach {
                    // Private Kotlin backing fields need setAccessible before get. Each value is
                    // sent as its string or as JSON null, so numbers arrive as text; for example,
                    // a selectedSlide of 2 is sent as "2".
                    it.isAccessible = true
                    put(it.name, JsonPrimitive(it.get(event)?.toString()))
                }
            })
            put("presentation_vendor_id", presentation?.id)
            put("placement_vendor_id", presentation?.placementId)
            put("user_id", PLYManager.storage.vendorUserId)
            putJsonArray("plans") { PLYEvent.plans.forEach { add(JsonPrimitive(it.vendorId)) } }
            put("created_at", System.currentTimeMillis())
        }.toString()
        // The body is built before the launch, so later changes to the plans or the presentation
        // do not alter it. Only PLYError is caught; it is logged as a warning, and the event is
        // not retried.
        scope.launch {
            try {
                PLYManager.request("/events", body)
            } catch (e: PLYError) {
                PLYLogger.w("Event ${event.name} not sent: ${e.message}")
            }
        }
    }
}
