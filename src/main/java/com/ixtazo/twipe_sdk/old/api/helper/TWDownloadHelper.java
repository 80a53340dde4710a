/*
 * Downloads each page of one publication as its own asynchronous RecurrentAndroidQuery and writes
 * it to that page's file in the publication folder. The callbacks of one call share a success
 * counter and a failure flag. When the counter reaches the page count, the publication and its
 * content package are flagged downloaded and completion is reported. The first failure is reported
 * once, and later successes are dropped. Each request carries the current session id and the
 * download id stored at authorization, so the session and the authorization must come first;
 * otherwise null ids are sent.
 */
package com.ixtazo.twipe_sdk.old.api.helper;

import android.content.Context;

import com.ixtazo.twipe_sdk.exposed.model.DownloadType;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.local.ReplicaStorage;
import com.ixtazo.twipe_sdk.internal.remote.download.DownloadSessionStarter;
import com.ixtazo.twipe_sdk.internal.remote.download.listener.DownloadHelperListener;
import com.ixtazo.twipe_sdk.old.api.RecurrentAndroidQuery;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

import java.io.File;

/**
 * Downloads the pages of an authorized publication into its folder ({@link ReplicaStorage}), one file a page
 * ("page_&lt;number&gt;.png"), and marks the publication and its content package downloaded once every page is
 * there. The listener is called on the main thread.
 */
public final class TWDownloadHelper {

    /**
     * These are passed as the first four FileDescription arguments of every page request.
     */
    private static final String PAGE_WIDTH = "600";
    private static final String PAGE_HEIGHT = "800";
    private static final String LIGHT_PAGE_WIDTH = "300";
    private static final String LIGHT_PAGE_HEIGHT = "400";
    private static final String PAGE_CONTENT_TYPE = "image/png";

    /**
     * One helper is kept for the application. getInstance replaces it when a different application
     * context is passed.
     */
    private static TWDownloadHelper instance;

    private final Context context;

    private TWDownloadHelper(Context context) {
        this.context = context;
    }

    /**
     * @return the helper of the context's application (a new one when the application has changed).
     */
    public static synchronized TWDownloadHelper getInstance(Context context) {
        // The comparison is by reference to the application context, so all components of one
        // application share a helper. Only the application context is kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TWDownloadHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * For example, package 7, publication 42, page 3 gives <files dir>/replica/7/42/page_3.png.
     */
    public static File getPageFile(Context context, long contentPackageId, long publicationId, int pageNumber) {
        return new File(ReplicaStorage.getPublicationFolder(context, contentPackageId, publicationId),
                "page_" + pageNumber + ".png");
    }

    /**
     * Starts the page downloads (at most three at once); reports progress (0 to 100) after each page, then
     * completion, or the first failure (after which nothing more is reported).
     */
    public void startDownloadPublication(final ContentPackagePublication publication, final DownloadType downloadType,
                                         final DownloadHelperListener listener) {
        final int totalNumberOfPages = publication.getPageCount();
        // The cast narrows the long package id to the int key TWDownloadAuthorizerHelper uses. The
        // result is null when no authorization was stored for that package.
        final String downloadId = TWDownloadAuthorizerHelper.getDownloadId((int) publication.getContentPackageID());
        // The one-element arrays let the per-page anonymous listeners share and change this call's
        // counter and failure flag. Each new call gets fresh arrays, so counts from two downloads
        // don't mix.
        final int[] numberOfPagesDownloaded = {0};
        final boolean[] failed = {false};
        // With zero pages, no request would ever complete, so the publication is flagged and
        // completion reported at once, without any network request.
        if (totalNumberOfPages == 0) {
            markDownloaded(publication);
            listener.onDownloadCompleted();
            return;
        }
        for (int page = 1; page <= totalNumberOfPages; page++) {
            // This final copy of the loop variable lets each listener report its own page number.
            final int position = page;
            final RecurrentAndroidQuery<File> query =
                    new RecurrentAndroidQuery<>(context, File.class, TWApiCalls.url("/page/"));
            query.setListener(new RecurrentAndroidQuery.RecurrentQueryListener<File>() {
                @Override
                public void onQuerySuccess(File data) {
                    // Once a failure has been reported, later successes are dropped, so no
                    // progress or completion is reported after a failure.
                    if (failed[0]) {
                        return;
                    }
                    numberOfPagesDownloaded[0]++;
                    // For example, with 10 pages the fourth success reports 4 * 100f / 10 = 40.0.
                    // position names the page that just succeeded, which need not equal the count.
                    listener.onDownloadProgress(numberOfPagesDownloaded[0] * 100f / totalNumberOfPages, position,
                            String.valueOf(position), numberOfPagesDownloaded[0], totalNumberOfPages);
                    if (numberOfPagesDownloaded[0] == totalNumberOfPages) {
                        markDownloaded(publication);
                        listener.onDownloadCompleted();
                    }
                }

                @Override
                public void onQueryFailure() {
                    fail(failed, listener, new TWApiException("Page " + position + " of publication "
                            + publication.getPublicationID() + " could not be downloaded"));
                }
            });
            try {
                query.downloadAsync(new RecurrentAndroidQuery.FileDescription(PAGE_WIDTH, PAGE_HEIGHT, LIGHT_PAGE_WIDTH,
                                LIGHT_PAGE_HEIGHT, publication.getPublicationID() + "-" + position, null,
                                DownloadSessionStarter.getSessionId(), null, downloadId),
                        getPageFile(context, publication.getContentPackageID(), publication.getPublicationID(), position),
                        PAGE_CONTENT_TYPE);
            } catch (TWApiException e) {
                // A request that cannot be started is reported like a failed page. The loop still
                // starts the remaining pages, but their outcomes are no longer reported.
                fail(failed, listener, e);
            }
        }
    }

    /**
     * Only the first failure of a call reaches the listener; later failures find the flag already
     * set.
     */
    private static void fail(boolean[] failed, DownloadHelperListener listener, TWApiException exception) {
        if (!failed[0]) {
            failed[0] = true;
            listener.onDownloadFailed(exception);
        }
    }

    /**
     * The content package row must exist, because its load result is changed without a null check.
     */
    private static void markDownloaded(ContentPackagePublication publication) {
        publication.setDownloaded(true);
        TwipeSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().update(publication);
        final ContentPackage contentPackage = TwipeSDKInternal.getInstance().getDaoSession().getContentPackageDao()
                .load(publication.getContentPackageID());
        // The package counts as downloaded as soon as one of its publications does.
        // ContentPackagePublicationDeleter clears the flag only when none is left.
        contentPackage.setContentPackageDownloaded(true);
        TwipeSDKInternal.getInstance().getDaoSession().getContentPackageDao().update(contentPackage);
    }
}
