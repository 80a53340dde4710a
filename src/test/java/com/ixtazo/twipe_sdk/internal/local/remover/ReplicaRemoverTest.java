/*
 * Checks three removers against rows and files made in each test: the single-publication purger,
 * the purger of everything, and the auto-archiver that drops old packages. pkg and pub insert
 * database rows, and pub also creates the publication folder with one page file. there counts a
 * publication as present only when its folder exists and its row is marked downloaded. The
 * removers finish off the test thread, so waitFor polls while draining the paused main looper,
 * where callbacks land.
 */
package com.ixtazo.twipe_sdk.internal.local.remover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfiguration;
import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.twipe_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.local.ReplicaStorage;
import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReplicaRemoverTest {
    /**
     * Milliseconds in a day. pkg subtracts daysAgo of these from now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context context;
    private DaoSession db;

    @Before
    public void startSdk() {
        context = RuntimeEnvironment.getApplication();
        ReplicaReaderConfigurator.getInstance().start(context, new ReplicaReaderConfiguration("http://127.0.0.1:1", 7), null);
        db = TwipeSDKInternal.getInstance().getDaoSession();
    }

    private void pkg(long id, long daysAgo) {
        // Inserts a package dated daysAgo days back, downloaded as the tests expect.
        db.getContentPackageDao().insert(new ContentPackage(id, "0", "Free", true, new Date(System.currentTimeMillis() - daysAgo * DAY)));
    }

    private void pub(long id, long packageId, boolean main, Date shelfDate) throws IOException {
        db.getContentPackagePublicationDao().insert(new ContentPackagePublication(id, packageId, true, main, shelfDate));
        File folder = ReplicaStorage.getPublicationFolder(context, packageId, id);
        // mkdirs returns false for an existing folder, so this fails unless each package and
        // publication pair is fresh.
        assertTrue(folder.mkdirs() && new File(folder, "page_1.jpg").createNewFile());
    }

    /**
     * True only when the files and the downloaded flag are both still there.
     */
    private boolean there(long packageId, long id) {
        return ReplicaStorage.getPublicationFolder(context, packageId, id).exists()
                && db.getContentPackagePublicationDao().load(id).getDownloaded();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each round so
     * posted callbacks run. The final check makes a timeout fail the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void purgerDeletesOnePublicationAndCallsBackOnTheMainThread() throws Exception {
        pkg(1, 0);
        pub(10, 1, true, null);
        pub(11, 1, false, null);
        List<String> calls = new ArrayList<>();
        // Records "package/publication", plus " main" when the callback runs on the main looper.
        new ContentPackagePublicationPurger(context).deleteContentPackagePublication(new DownloadedPublication(1, 11),
                (cp, id) -> calls.add(cp + "/" + id + (Looper.myLooper() == Looper.getMainLooper() ? " main" : "")));
        waitFor(() -> calls.size() == 1);
        // Only publication 11 goes. Main publication 10 of the same package stays.
        assertEquals("1/11 main", calls.get(0));
        assertFalse(there(1, 11));
        assertTrue(there(1, 10));
    }

    @Test
    public void purgerKeepsOtherFilesAndCallsBackForAnUnknownPublication() throws Exception {
        pkg(1, 0);
        pub(10, 1, true, null);
        List<String> calls = new ArrayList<>();
        // Package 2 has no publication 10. Nothing is deleted, yet the callback still arrives with
        // the requested ids.
        new ContentPackagePublicationPurger(context).deleteContentPackagePublication(new DownloadedPublication(2, 10), (cp, id) -> calls.add(cp + "/" + id));
        waitFor(() -> calls.size() == 1);
        assertEquals("2/10", calls.get(0));
        assertTrue(there(1, 10));
    }

    @Test
    public void allPurgerCallsBackOnceOnEachExit() throws Exception {
        // An array, so the lambdas can change the count.
        int[] calls = {0};
        AllContentPackagePublicationsPurger purger = new AllContentPackagePublicationsPurger(context);
        purger.deleteAllContentPackagePublications(() -> calls[0]++); // nothing downloaded
        waitFor(() -> calls[0] == 1);

        pkg(1, 0); // a downloaded package without publication rows
        purger.deleteAllContentPackagePublications(() -> calls[0]++);
        waitFor(() -> calls[0] == 2);
        // The package loses its downloaded flag even with no publication rows.
        assertFalse(db.getContentPackageDao().load(1L).getContentPackageDownloaded());

        pkg(2, 0);
        pub(20, 2, true, null);
        pub(21, 2, false, null);
        pkg(3, 5);
        pub(30, 3, true, null);
        // Main and secondary publications of a fresh package plus a five-day-old package. All rows
        // and folders go, including package 2's folder.
        purger.deleteAllContentPackagePublications(() -> calls[0]++);
        waitFor(() -> calls[0] == 3);
        assertFalse(there(2, 20) || there(2, 21) || there(3, 30));
        assertFalse(ReplicaStorage.getContentPackageFolder(context, 2).exists());
        // Drains the looper again after a pause so a second callback would show. The count must
        // stay at 3.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, calls[0]);
    }

    @Test
    public void archiverDeletesOldPackagesButKeepsValidShelfDates() throws Exception {
        // A shelf date one day ahead.
        Date future = new Date(System.currentTimeMillis() + DAY);
        pkg(1, 10); // older than the 7 archive days: goes with its supplement
        pub(10, 1, true, null);
        pub(11, 1, false, null);
        pkg(2, 10); // old, but its publication is still on the shelf
        pub(20, 2, true, future);
        pkg(3, 6); // within the archive days
        pub(30, 3, true, null);
        pkg(4, 8); // old, and its shelf date has passed
        pub(40, 4, true, new Date(System.currentTimeMillis() - DAY));

        // The archiver takes no callback, so the test waits on the removals themselves.
        new ContentPackagePublicationAutoArchiver(context).autoArchiveContentPackagePublications();
        // Waits only for the expected removals. The kept publications are checked afterwards.
        waitFor(() -> !there(1, 10) && !there(1, 11) && !there(4, 40));
        assertFalse(db.getContentPackageDao().load(1L).getContentPackageDownloaded());
        assertTrue(there(2, 20) && there(3, 30));
        assertTrue(db.getContentPackageDao().load(2L).getContentPackageDownloaded());
    }
}
