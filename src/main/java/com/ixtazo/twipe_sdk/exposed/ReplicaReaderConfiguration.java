package com.ixtazo.twipe_sdk.exposed;

import android.graphics.Typeface;

/**
 * The app's settings for the replica SDK.
 */
public final class ReplicaReaderConfiguration {
    private final String serverUrl;
    private final int validArchiveDays;
    private Typeface mainTypeface;

    /**
     * @param serverUrl        Address of the replica backend, e.g. "https://replica.example.com".
     * @param validArchiveDays Downloaded content packages published more than this many days ago are auto-archived
     *                         (see {@link com.ixtazo.twipe_sdk.internal.local.remover.ContentPackagePublicationAutoArchiver}).
     */
    public ReplicaReaderConfiguration(final String serverUrl, final int validArchiveDays) {
        this.serverUrl = serverUrl;
        this.validArchiveDays = validArchiveDays;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getValidArchiveDays() {
        return validArchiveDays;
    }

    /**
     * @param mainTypeface Typeface of the SDK's own texts (e.g. the section drop-down); null keeps the default.
     * @return this configuration.
     */
    public ReplicaReaderConfiguration setMainTypeface(final Typeface mainTypeface) {
        this.mainTypeface = mainTypeface;
        return this;
    }

    public Typeface getMainTypeface() {
        return mainTypeface;
    }
}
