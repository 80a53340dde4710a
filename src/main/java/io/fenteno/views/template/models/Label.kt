/*
 * A serializable label component carrying text, intro price text, a plan vendor id, highlights and
 * a countdown length in seconds, from which an end date is derived when the label is built.
 */
package io.fenteno.views.template.models

import io.fenteno.common.CountdownHelper
import io.fenteno.common.containsCountdownTag
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYProductsManager
import io.fenteno.models.PLYPlan
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.util.Date

@Serializable
@SerialName("label")
internal data class Label(
    val text: String? = null,
    @SerialName("intro_price_text") val introText: String? = null,
    @SerialName("plan_vendor_id") val planVendorId: String? = null,
    val highlights: List<Highlight>? = null,
    @SerialName("countdown_in_seconds") val countdownInSeconds: Long? = null
): Component() {

    // Computed from countdownInSeconds, not part of the serialized form
    @Transient
    val countdownDate: Date? = countdownInSeconds?.let { CountdownHelper.getEndDate(it) }

    /**
     * Returns null without any lookup when the vendor id is missing or hasStoreProducts reports
     * none; otherwise asks Fenteno for the plan.
     */
    suspend fun plan(): PLYPlan? {
        if (planVendorId == null) return null
        if (!PLYProductsManager.hasStoreProducts()) return null
        return Fenteno.plan(planVendorId)
    }

    /**
     * A countdown tag in either text counts even when countdownInSeconds is null.
     */
    fun hasCountdown(): Boolean {
        return countdownDate != null || text.containsCountdownTag() || introText.containsCountdownTag()
    }

}
