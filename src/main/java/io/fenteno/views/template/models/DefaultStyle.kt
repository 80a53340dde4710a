package io.fenteno.views.template.models

/**
 * The style of a component that defines none: every value unset.
 */
class DefaultStyle : Style()
