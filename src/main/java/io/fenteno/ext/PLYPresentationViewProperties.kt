/*
 * Carries the options a paywall view opens with and makes them Parcelable by hand. writeToParcel
 * and createFromParcel must keep the same order: three strings, then the close-button flag written
 * as a value.
 */
package io.fenteno.ext

import android.os.Parcel
import android.os.Parcelable
import io.fenteno.models.PLYPlan

/**
 * What a paywall view is opened for. The ids and the close-button flag travel in a Bundle; the
 * callbacks stay in memory and are not parcelled.
 */
data class PLYPresentationViewProperties(
    val presentationId: String? = null,
    val placementId: String? = null,
    val cachedPresentationId: String? = null,
    val displayCloseButton: Boolean? = null,
    val onLoaded: ((Boolean) -> Unit)? = null,
    val onClose: (() -> Unit)? = null,
    val resultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(presentationId)
        parcel.writeString(placementId)
        parcel.writeString(cachedPresentationId)
        // writeValue keeps a null flag apart from false, which writeInt or writeByte could not do;
        // readValue reads it back as a nullable Boolean.
        parcel.writeValue(displayCloseButton)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PLYPresentationViewProperties> {
        /**
         * The fields are read in the order they were written. A copy rebuilt from a parcel has
         * null onLoaded, onClose and resultHandler, so a view restored from a Bundle loses its
         * callbacks.
         */
        override fun createFromParcel(parcel: Parcel) = PLYPresentationViewProperties(
            presentationId = parcel.readString(),
            placementId = parcel.readString(),
            cachedPresentationId = parcel.readString(),
            displayCloseButton = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        )

        override fun newArray(size: Int): Array<PLYPresentationViewProperties?> = arrayOfNulls(size)
    }
}
