/*
 * Concrete stack layout, serialized under the type name vstack.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vstack")
class VStack: Stack()
