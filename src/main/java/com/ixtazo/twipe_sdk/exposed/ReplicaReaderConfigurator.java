package com.ixtazo.twipe_sdk.exposed;

import android.content.Context;

import com.ixtazo.twipe_sdk.exposed.listener.ReplicaAnalyticsListener;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;

/**
 * Entry point of the replica SDK: the app starts it once, before any download, deletion or reader call.
 */
public final class ReplicaReaderConfigurator {
    private static ReplicaReaderConfigurator instance;

    private ReplicaReaderConfiguration replicaReaderConfiguration;

    private ReplicaReaderConfigurator() {
    }

    public static synchronized ReplicaReaderConfigurator getInstance() {
        if (instance == null) {
            instance = new ReplicaReaderConfigurator();
        }
        return instance;
    }

    /**
     * Starts the SDK: keeps the configuration, opens the SDK's database and keeps the app's analytics listener.
     *
     * @param context           Any context of the app.
     * @param configuration     The app's settings (backend address, archive days).
     * @param analyticsListener Receives the reader's analytics events; may be null.
     */
    public void start(final Context context, final ReplicaReaderConfiguration configuration,
                      final ReplicaAnalyticsListener analyticsListener) {
        replicaReaderConfiguration = configuration;
        TwipeSDKInternal.getInstance().start(context, analyticsListener);
    }

    public ReplicaReaderConfiguration getReplicaReaderConfiguration() {
        return replicaReaderConfiguration;
    }
}
