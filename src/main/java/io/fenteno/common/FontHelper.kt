package io.fenteno.common

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

/**
 * Typefaces of label styles.
 */
object FontHelper {

    /**
     * The font of that name: from the app's assets (fonts/NAME.ttf or .otf), its font resources,
     * or the system's family of that name.
     */
    fun applyFont(name: String, context: Context): Typeface? {
        for (extension in listOf("ttf", "otf")) {
            try {
                return Typeface.createFromAsset(context.assets, "fonts/$name.$extension")
            } catch (e: RuntimeException) {
            }
        }
        val resourceName = name.lowercase().replace(Regex("[^a-z0-9_]"), "_")
        val id = context.resources.getIdentifier(resourceName, "font", context.packageName)
        if (id != 0) return ResourcesCompat.getFont(context, id)
        return Typeface.create(name, Typeface.NORMAL)
    }

    /**
     * The view's typeface at the weight (thin to black, or italic); Android P and later.
     */
    fun getTypeFace(weight: String, view: TextView): Typeface =
        Typeface.create(view.typeface, weightValue(weight), weight == "italic")

    /**
     * Before Android P only bold and italic exist.
     */
    fun getTypeFaceBeforeAndroidP(weight: String, view: TextView): Typeface {
        val style = when {
            weight == "italic" -> Typeface.ITALIC
            weightValue(weight) >= 600 -> Typeface.BOLD
            else -> Typeface.NORMAL
        }
        return Typeface.create(view.typeface, style)
    }

    private fun weightValue(weight: String): Int = when (weight) {
        "thin" -> 100
        "ultralight", "extralight" -> 200
        "light" -> 300
        "medium" -> 500
        "semibold" -> 600
        "bold" -> 700
        "heavy", "extrabold" -> 800
        "black" -> 900
        else -> 400
    }
}
