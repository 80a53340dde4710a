/*
 * A component with no fields of its own, serialized under the name page_control.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("page_control")
@Serializable
class PageControl: Component()
