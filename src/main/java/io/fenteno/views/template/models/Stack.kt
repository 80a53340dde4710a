/*
 * Serializable sealed base for stack layouts, built on ParentComponent.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.Serializable

@Serializable
sealed class Stack: ParentComponent()
