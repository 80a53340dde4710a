package com.ixtazo.twipe_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Runs SDK work on a worker thread, as the SDK runs it, while the test's thread drives the paused main looper (the
 * HTTP library hands answers over through it); rethrows what the work threw.
 */
public final class OffMainThread {

    public interface Work {
        void run() throws Exception;
    }

    private OffMainThread() {
    }

    public static void run(Work work) throws Exception {
        Exception[] thrown = {null};
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(20);
        }
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }
}
