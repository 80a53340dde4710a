package io.fenteno.models

/**
 * A carousel's state as events report it; positions are 1-based.
 */
data class PLYEventPropertyCarousel(
    val carouselPosition: Int,
    val propertyNumberOfSlides: Int,
    val propertyAutoRotate: Boolean,
    val propertyNumberOfSlidesSeen: Int
)
