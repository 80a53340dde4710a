package io.fenteno.ext

import kotlinx.serialization.Serializable

/**
 * Action types of a component, named as in the presentation JSON.
 */
@Serializable
enum class ActionType {
    select_plan,
    select_presentation,
    purchase,
    navigate,
    close,
    login,
    restore,
    open_presentation,
    open_placement,
    promo_code
}

/**
 * Component states; value is the key of the state's style in a component's styles.
 */
@Serializable
enum class ComponentState(val value: String) {
    normal("normal"),
    selected("selected"),
    highlighted("highlighted"),
    focused("focused"),
    loading("loading")
}

@Serializable
enum class Direction {
    vertical,
    horizontal
}

/**
 * Actions a paywall hands to PLYViewController.processAction.
 */
enum class PLYPresentationAction {
    PURCHASE,
    RESTORE,
    CLOSE,
    NAVIGATE,
    OPEN_PRESENTATION,
    OPEN_PLACEMENT,
    PROMO_CODE,
    LOGIN
}

enum class PLYPresentationDisplayMode {
    DEFAULT
}

enum class PLYProductViewResult {
    PURCHASED,
    RESTORED,
    CANCELLED
}
