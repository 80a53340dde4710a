/*
 * Declares a serializable component that adds no fields or behavior to ParentComponent.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the name "zstack" rather than the class name, so data must use that tag.
 */
@Serializable
@SerialName("zstack")
public class Frame : ParentComponent()
