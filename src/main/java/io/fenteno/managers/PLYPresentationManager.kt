package io.fenteno.managers

import android.net.Uri
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.models.PLYError
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPresentation
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.models.ParentComponent
import io.fenteno.views.template.models.Scroll
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Presentations: fetched, cached, and the session of the one on screen.
 */
object PLYPresentationManager {

    /**
     * Decodes presentations; each component's "type" picks its class.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    val cachedPresentations: MutableList<PLYInternalPresentation> = mutableListOf()

    /**
     * Properties (callbacks included) of the paywall the app asked for.
     */
    var propertiesLoaded: PLYPresentationViewProperties? = null

    var networkRequestDuration: Long? = null

    /**
     * The presentation of the session on screen.
     */
    var currentPresentation: PLYPresentation? = null
        private set

    /**
     * The presentation of the view properties, fetched from the backend by presentation id, else
     * by placement id; or decoded from the given template JSON. Throws PLYError when there is
     * none.
     */
    suspend fun getPresentation(
        viewProperties: PLYPresentationViewProperties?,
        displayMode: PLYPresentationDisplayMode,
        template: String? = null
    ): PLYInternalPresentation? {
        val presentationId = viewProperties?.presentationId
        val placementId = viewProperties?.placementId
        val answer = when {
            template != null -> template
            presentationId != null -> timed { PLYManager.request("/presentations/${Uri.encode(presentationId)}") }
            placementId != null -> timed { PLYManager.request("/placements/${Uri.encode(placementId)}/presentation") }
            else -> throw PLYError.Application("No presentation or placement id to display")
        }
        return try {
            json.decodeFromString(PLYInternalPresentation.serializer(), answer)
        } catch (e: SerializationException) {
            throw PLYError.Application("Presentation ${presentationId ?: placementId} cannot be read: ${e.message}")
        }
    }

    private suspend fun timed(call: suspend () -> String): String {
        val startedAt = System.currentTimeMillis()
        return call().also { networkRequestDuration = System.currentTimeMillis() - startedAt }
    }

    /**
     * The plans the presentation's components name, each once.
     */
    suspend fun fetchAllPlans(presentation: PLYInternalPresentation): List<PLYPlan> {
        val vendorIds = mutableSetOf<String>()
        fun collect(component: Component?) {
            if (component == null) return
            component.actions().mapNotNullTo(vendorIds) { it.planVendorId }
            (component as? Label)?.planVendorId?.let { vendorIds.add(it) }
            (component as? ParentComponent)?.components()?.forEach { collect(it) }
            (component as? Scroll)?.child?.let { collect(it) }
        }
        collect(presentation.root)
        return vendorIds.mapNotNull { Fenteno.plan(it) }
    }

    fun toPublicPresentation(presentation: PLYInternalPresentation) =
        PLYPresentation(presentation.vendorId, presentation.placementVendorId)

    fun sessionStarted(presentation: PLYPresentation) {
        currentPresentation = presentation
    }

    fun sessionClosed() {
        currentPresentation = null
        PLYSessionManager.displayedStartedAt = null
    }
}
