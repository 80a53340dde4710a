package com.ixtazo.twipe_sdk.internal.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfiguration;
import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator;

/**
 * Typefaces of the SDK's own views.
 */
public final class TypefaceManager {

    private TypefaceManager() {
    }

    /**
     * @return the main typeface set in the SDK's configuration, else the default typeface.
     */
    public static Typeface fetchMainSdkTypeface(final Context context) {
        final ReplicaReaderConfiguration configuration = ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration();
        if (configuration == null || configuration.getMainTypeface() == null) {
            return Typeface.DEFAULT;
        }
        return configuration.getMainTypeface();
    }
}
