/*
 * Errors the SDK raises. Each store and purchase failure is a singleton object with a fixed
 * message. Application carries a message given by the caller. ValidationFailed starts with no
 * message and lets one be set afterwards.
 */
package io.fenteno.models

/**
 * Errors of the SDK, thrown and published with the purchase state.
 */
sealed class PLYError(message: String? = null) : Exception(message) {
    object PaymentCancelled : PLYError("The payment was cancelled")
    object ProductNotFound : PLYError("The product was not found")
    object StoreProductNotAvailable : PLYError("The product is not available in the store")
    object NoProductsToRestore : PLYError("No purchases to restore")
    object AlreadyPremium : PLYError("You already own this plan")
    object CloudServiceNetworkConnectionFailed : PLYError("The store could not be reached")
    object CloudServicePermissionDenied : PLYError("The store denied the request")
    object CloudServiceRevoked : PLYError("The store revoked the request")
    class Application(message: String) : PLYError(message)
    class ValidationFailed : PLYError() {
        /**
         * Overrides message as a mutable property, so it can be filled in after the error is
         * built; it stays null until then.
         */
        override var message: String? = null
    }
}
