/*
 * Shows one paywall in its own activity. Callers build the launch intent with newIntent, which
 * packs a Properties parcel. onCreate reads that parcel back and repacks the ids, display mode and
 * background colour into a Bundle for a PLYTemplateView. The activity finishes when that view's
 * close callback fires.
 */
package io.fenteno.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.views.template.PLYTemplateView

/**
 * A screen that shows one paywall, by presentation or placement id.
 */
class PLYActivity : AppCompatActivity() {

    /**
     * Launch options, parcelled by hand: writeToParcel and createFromParcel must handle the fields
     * in the same order, or values land in the wrong fields.
     */
    data class Properties(
        val presentationId: String? = null,
        val placementId: String? = null,
        val displayMode: PLYPresentationDisplayMode = PLYPresentationDisplayMode.DEFAULT,
        val backgroundColor: String? = null,
        val closeCircleTintColor: String? = null
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(presentationId)
            parcel.writeString(placementId)
            // The display mode travels as its enum name. It is read back with valueOf, which
            // throws on a name that is not a constant; a null name falls back to DEFAULT.
            parcel.writeString(displayMode.name)
            parcel.writeString(backgroundColor)
            parcel.writeString(closeCircleTintColor)
        }

        /**
         * Zero because the parcel holds only strings and no file descriptors.
         */
        override fun describeContents() = 0

        /**
         * The companion is named CREATOR so it appears as the static CREATOR field that Android
         * looks up to rebuild the parcel.
         */
        companion object CREATOR : Parcelable.Creator<Properties> {
            override fun createFromParcel(parcel: Parcel) = Properties(
                parcel.readString(),
                parcel.readString(),
                PLYPresentationDisplayMode.valueOf(parcel.readString() ?: PLYPresentationDisplayMode.DEFAULT.name),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<Properties?> = arrayOfNulls(size)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives default Properties, with no ids and the DEFAULT display mode.
        val properties = intent.getParcelableExtra<Properties>(EXTRA_PROPERTIES) ?: Properties()
        val arguments = Bundle().apply {
            putParcelable(
                "properties",
                PLYPresentationViewProperties(
                    presentationId = properties.presentationId,
                    placementId = properties.placementId
                )
            )
            // The display mode goes into the Bundle as its enum name, as it does in the parcel.
            putString("displayMode", properties.displayMode.name)
            putString("backgroundColor", properties.backgroundColor)
        }
        val templateView = PLYTemplateView(this, arguments)
        // Closing the paywall finishes this activity, which returns the user to the screen that
        // launched it.
        templateView.callbackPaywallClose = { finish() }
        setContentView(templateView)
    }

    companion object {
        private const val EXTRA_PROPERTIES = "io.fenteno.views.PLYActivity.properties"

        /**
         * The extra key is private, so callers attach Properties through this function.
         */
        fun newIntent(context: Context, properties: Properties): Intent =
            Intent(context, PLYActivity::class.java).putExtra(EXTRA_PROPERTIES, properties)
    }
}
