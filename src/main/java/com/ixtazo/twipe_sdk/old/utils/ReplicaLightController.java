package com.ixtazo.twipe_sdk.old.utils;

import android.os.SystemClock;

/**
 * Chooses the light (smaller) page images when downloads run slowly: it measures the rate of the data downloaded
 * since downloading last started (a pause longer than {@link #PAUSE_MILLIS} starts a new measure), and turns light
 * on while that rate stays below {@link #LIGHT_BYTES_PER_SECOND}.
 */
public final class ReplicaLightController {

    private static final long LIGHT_BYTES_PER_SECOND = 64 * 1024;
    private static final long MINIMUM_MEASURE_MILLIS = 2000;
    private static final long PAUSE_MILLIS = 5000;

    private static ReplicaLightController instance;

    private long firstRegistrationMillis = -1;
    private long lastRegistrationMillis = -1;
    private long downloadedBytes;

    private ReplicaLightController() {
    }

    public static synchronized ReplicaLightController getInstance() {
        if (instance == null) {
            instance = new ReplicaLightController();
        }
        return instance;
    }

    public synchronized void registerDownloadedDataSize(long bytes) {
        long now = SystemClock.elapsedRealtime();
        if (firstRegistrationMillis < 0 || now - lastRegistrationMillis > PAUSE_MILLIS) {
            firstRegistrationMillis = now;
            downloadedBytes = 0;
        }
        lastRegistrationMillis = now;
        downloadedBytes += bytes;
    }

    public synchronized boolean getLight() {
        long elapsed = lastRegistrationMillis - firstRegistrationMillis;
        if (firstRegistrationMillis < 0 || elapsed < MINIMUM_MEASURE_MILLIS) {
            return false;
        }
        return downloadedBytes * 1000 / elapsed < LIGHT_BYTES_PER_SECOND;
    }
}
