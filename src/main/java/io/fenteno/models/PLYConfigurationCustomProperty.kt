/*
 * Serializable custom-property descriptor read from JSON keys key and data_type.
 */
package io.fenteno.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With default Json settings, an absent data_type becomes string, while an explicit null stays
 * null.
 */
@Serializable
data class PLYConfigurationCustomProperty(
    @SerialName("key")
    val key: String? = null,
    @SerialName("data_type")
    val dataType: PLYCustomPropertyDataType? = PLYCustomPropertyDataType.string,
)
