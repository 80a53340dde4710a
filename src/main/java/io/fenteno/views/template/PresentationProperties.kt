package io.fenteno.views.template

import io.fenteno.models.PLYInternalPresentation

/**
 * The presentation a paywall screen shows.
 */
class PresentationProperties(val presentation: PLYInternalPresentation)
