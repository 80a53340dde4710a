/*
 * Runs, under Robolectric, the steps an app follows to download replica publications. It starts
 * the replica backend, then starts the SDK against the backend's URL with a 30-day archive setting
 * and no analytics listener. Each download goes through the download helper, which starts a
 * ContentPackagePublicationDownloader whose listener prints page, progress, success and failure
 * callbacks. The helper then pumps the main looper until the success or failure callback sets a
 * shared flag. After the first download, the publication folder's file names are printed in sorted
 * order, showing what landed on disk. The backend is stopped in a finally block, so a failing step
 * still releases it.
 */
package com.ixtazo.twipe_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfiguration;
import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.twipe_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.twipe_sdk.exposed.model.DownloadType;
import com.ixtazo.twipe_sdk.exposed.model.ReplicaReaderException;
import com.ixtazo.twipe_sdk.internal.local.ReplicaStorage;
import com.ixtazo.twipe_sdk.internal.remote.download.ContentPackagePublicationDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import backend.replica.ReplicaBackend;

/**
 * The app's part: starts the replica backend stand-in, starts the SDK pointing at it, downloads the main
 * publication of a free content package, then tries a paid one without a subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplicaDownloadExample {

    @Test
    public void downloadPublications() throws Exception {
        ReplicaBackend backend = ReplicaBackend.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The SDK has to be started before the first download. 30 becomes validArchiveDays,
            // and the null is the analytics listener the SDK keeps.
            ReplicaReaderConfigurator.getInstance().start(context, new ReplicaReaderConfiguration(backend.getUrl(), 30), null);
            System.out.println("Replica backend stand-in at " + backend.getUrl());

            System.out.println("-- free content package 101, main publication");
            download(context, 101);
            // Looks up the folder of content package 101, publication 1011, where the downloaded
            // files are stored. The names are sorted because File.list gives them in no guaranteed
            // order.
            File folder = ReplicaStorage.getPublicationFolder(context, 101, 1011);
            String[] files = folder.list();
            Arrays.sort(files);
            System.out.println("files in " + folder + ": " + Arrays.toString(files));

            System.out.println("-- paid content package 102, no subscription");
            // This download also returns once either the downloaded or the failed callback has
            // fired, or once the helper's wait runs out.
            download(context, 102);
        } finally {
            // Runs even when a download or the folder listing throws, so the backend never
            // outlives the run.
            backend.stop();
        }
    }

    /**
     * Starts one download and blocks until a final callback fires. The wait is at most 1500 rounds
     * with a 20 ms sleep each, about 30 seconds of sleep, plus looper time.
     */
    private static void download(Context context, int contentPackageId) throws InterruptedException {
        // A one-element array lets the anonymous listener set the flag, since a plain local used
        // inside it would have to be effectively final.
        boolean[] done = {false};
        new ContentPackagePublicationDownloader(context, contentPackageId, new ReplicaDownloadListener() {
            @Override
            public void onPublicationPageDownloaded(int contentPackageId, int publicationId, int pageNumber, int total) {
                System.out.println("page " + pageNumber + " of " + total + " (content package " + contentPackageId
                        + ", publication " + publicationId + ")");
            }

            @Override
            public void onPublicationDownloaded(int contentPackageId, int publicationId) {
                System.out.println("downloaded: content package " + contentPackageId + ", publication " + publicationId);
                done[0] = true;
            }

            @Override
            public void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId, float progress) {
                System.out.println("progress " + progress);
            }

            @Override
            public void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException exception) {
                System.out.println("failed: " + exception.getMessage() + " -> error code " + exception.getErrorCode());
                done[0] = true;
            }
        }, DownloadType.MANUAL).download();
        // The listener callbacks come on the main thread, and Robolectric's main looper runs only
        // when idled. Each round therefore idles it and then sleeps, giving background download
        // work time to progress. The loop ends early once the flag is set.
        for (int i = 0; i < 1500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
