/*
 * Declares a serializable Stack subtype with no fields or behavior of its own.
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "hstack" serial name identifies this type in serialized data.
 */
@Serializable
@SerialName("hstack")
public class HStack : Stack()
