package com.ixtazo.twipe_sdk.internal.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the SDK's own views.
 */
public final class TypefaceManager {

    private TypefaceManager() {
    }

    /**
     * @return the SDK's main typeface: the default typeface, as the SDK ships no font of its own.
     */
    public static Typeface fetchMainSdkTypeface(final Context context) {
        return Typeface.DEFAULT;
    }
}
