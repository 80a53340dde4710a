package io.fenteno.ext

import android.net.Uri
import io.fenteno.models.PLYPlan

/**
 * What an action carries: the plan to buy, the link to open, or the presentation or placement to
 * show.
 */
data class PLYPresentationActionParameters(
    val plan: PLYPlan? = null,
    val url: Uri? = null,
    val title: String? = null,
    val presentationId: String? = null,
    val placementId: String? = null
)
