package io.fenteno.common

import io.fenteno.models.PLYPlan

/**
 * Plan tags of label texts, replaced by the plan's name, price, period and introductory price;
 * "-" for what the plan does not have.
 */
object PlanTagHelper {

    fun parse(plan: PLYPlan?, text: String): String =
        text.replace("{{PLAN_NAME}}", plan?.name ?: "-")
            .replace("{{PRICE}}", plan?.price ?: "-")
            .replace("{{PERIOD}}", plan?.period ?: "-")
            .replace("{{INTRO_PRICE}}", plan?.introPrice ?: "-")
}
