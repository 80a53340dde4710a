/*
 * Downloads packages from a local ReplicaBackend started for each test and records every listener
 * callback as text. download runs the downloader, then polls until the last event is "done" or
 * "failed", idling the main looper every 20 ms for up to 1000 rounds. The tests compare the exact
 * event sequence and check the page files and downloaded flags left behind.
 */
package com.ixtazo.twipe_sdk.internal.remote.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtazo.twipe_sdk.OffMainThread;
import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfiguration;
import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.twipe_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.twipe_sdk.exposed.model.DownloadType;
import com.ixtazo.twipe_sdk.exposed.model.ReplicaReaderException;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.twipe_sdk.old.api.parser.TWLoginHelperParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.replica.ReplicaBackend;

@RunWith(RobolectricTestRunner.class)
public class ContentPackagePublicationDownloaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private ReplicaBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = ReplicaBackend.start();
        // Restarted for each test so the SDK targets this test's backend URL.
        ReplicaReaderConfigurator.getInstance().start(context, new ReplicaReaderConfiguration(backend.getUrl(), 30), null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void freeMainPublicationIsDownloadedWithProgressPagesFilesAndFlags() throws Exception {
        download(101);
        // Three pages: each reports progress first (1/3, 2/3, then 1.0 as floats) and then its
        // page number, followed by done for package 101 and publication 1011.
        assertEquals("[progress 0.3333333, page 1/3, progress 0.6666666, page 2/3, progress 1.0, page 3/3, done 101/1011]",
                events.toString());
        for (int page = 1; page <= 3; page++) {
            assertTrue(TWDownloadHelper.getPageFile(context, 101, 1011, page).length() > 0);
        }
        assertTrue(TwipeSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().load(1011L).getDownloaded());
        assertTrue(TwipeSDKInternal.getInstance().getDaoSession().getContentPackageDao().load(101L).getContentPackageDownloaded());
    }

    @Test
    public void paidPackageNeedsACoveringSubscription() throws Exception {
        download(102);
        // Without a login, package 102 fails with publication id -1 and server code E1005.
        assertEquals("[failed -1 E1005]", events.toString());

        events.clear();
        // Logs a user in off the main thread, then retries. The test expects that login to unlock
        // 102.
        OffMainThread.run(() -> new TWLoginHelperParser(context).validateUser("reader@example.com", "open-sesame", "twipe", true, false));
        download(102);
        // Only the final event is checked: done for publication 1021.
        assertEquals("done 102/1021", events.get(events.size() - 1));
    }

    @Test
    public void unknownPackageFailsAsNotFound() throws Exception {
        download(999);
        // An unknown package fails with the generic code and no publication id.
        assertEquals("[failed -1 " + ReplicaReaderException.ERROR_GENERIC + "]", events.toString());
    }

    private void download(int contentPackageId) throws InterruptedException {
        new ContentPackagePublicationDownloader(context, contentPackageId, new ReplicaDownloadListener() {
            @Override
            public void onPublicationPageDownloaded(int contentPackageId, int publicationId, int page, int total) {
                events.add("page " + page + "/" + total);
            }

            @Override
            public void onPublicationDownloaded(int contentPackageId, int publicationId) {
                events.add("done " + contentPackageId + "/" + publicationId);
            }

            @Override
            public void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId, float progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException e) {
                events.add("failed " + publicationId + " " + e.getErrorCode());
            }
        }, DownloadType.MANUAL).download();
        // Stops at the first done or failed event, or after about 20 seconds. A timeout is not
        // asserted here, so the caller's event check is what fails.
        for (int i = 0; i < 1000 && (events.isEmpty() || !events.get(events.size() - 1).matches("(done|failed).*")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

}
