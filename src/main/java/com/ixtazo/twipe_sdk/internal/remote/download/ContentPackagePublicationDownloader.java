package com.ixtazo.twipe_sdk.internal.remote.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtazo.twipe_sdk.exposed.listener.ReplicaDownloadListener;
import com.ixtazo.twipe_sdk.exposed.model.DownloadType;
import com.ixtazo.twipe_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.twipe_sdk.exposed.model.ReplicaReaderException;
import com.ixtazo.twipe_sdk.internal.remote.download.listener.DownloadHelperListener;
import com.ixtazo.twipe_sdk.old.api.helper.TWDownloadHelper;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;
import com.ixtazo.twipe_sdk.old.api.model.error.TWContentPackageNotFoundException;
import com.ixtazo.twipe_sdk.old.api.model.error.TWParallelDownloadAttemptException;
import com.ixtazo.twipe_sdk.old.api.model.error.TWPublicationNotFoundException;
import com.ixtazo.twipe_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

import java.util.List;

/**
 * This class will execute a download of a given publication. This class will notify back relevant callbacks via the
 * `Listener` object, which should be provided by the caller.
 */
public final class ContentPackagePublicationDownloader {
    /**
     * A sentinel publication ID meaning "the main publication of the content package". It is
     * replaced by the real ID once the publication is resolved.
     */
    private static final int MAIN_PUBLICATION_ID = -1;

    private final ReplicaDownloadListener downloadListener;
    private final DownloadType downloadType;
    private final Handler mainThreadHandler;
    private final Context context;
    /**
     * Not final, because it is reassigned after resolution. Callbacks read it when they run on the
     * main thread, so they report whichever IDs it holds at that point.
     */
    private DownloadedPublication contentPackageDownloadedPublication;

    /**
     * Public constructor for the `publication downloader`, meant to be instantiated by the caller in order to start
     * a download and provide a callback interface.
     *
     * @param context           The Android context for this object.
     * @param contentPackageId  The ID of the publication's content package which should be downloaded.
     * @param downloadListener  The listener object meant to be notified on download callbacks.
     * @param downloadType      The kind of download to be done.
     */
    public ContentPackagePublicationDownloader(final Context context, final int contentPackageId,
                                               final ReplicaDownloadListener downloadListener,
                                               final DownloadType downloadType) {
        this(context, contentPackageId, MAIN_PUBLICATION_ID, downloadListener, downloadType);
    }

    /**
     * Public constructor for the `publication downloader`, meant to be instantiated by the caller in order to start
     * a download and provide a callback interface.
     *
     * @param context           The Android context for this object.
     * @param contentPackageId  The ID of the publication's content package which should be downloaded.
     * @param publicationId     The ID of the publication which should be downloaded (-1 if the main publication
     *                          is meant to be downloaded).
     * @param downloadListener  The listener object meant to be notified on download callbacks.
     * @param downloadType      The kind of download to be done.
     */
    public ContentPackagePublicationDownloader(final Context context, final int contentPackageId,
                                               final int publicationId,
                                               final ReplicaDownloadListener downloadListener,
                                               final DownloadType downloadType) {
        this.context = context;
        mainThreadHandler = new Handler(Looper.getMainLooper());
        contentPackageDownloadedPublication = new DownloadedPublication(contentPackageId, publicationId);
        this.downloadListener = downloadListener;
        this.downloadType = downloadType;
    }

    /**
     * Executes a download of the content package publication, asyncronously.
     */
    public void download() {
        // The helpers are created on the calling thread. Only the network and database work runs
        // on the background thread.
        final ContentPackageListDownloader contentPackageListDownloader =
                new ContentPackageListDownloader(context);
        final DownloadSessionStarter downloadSessionStarter =
                new DownloadSessionStarter(context);
        final DownloadAuthenticator downloadAuthenticator =
                new DownloadAuthenticator(context, contentPackageDownloadedPublication.getContentPackageId(),
                        downloadType);
        final PublicationListDownloader publicationListDownloader =
                new PublicationListDownloader(context, contentPackageDownloadedPublication.getContentPackageId());

        // The helper objects instantiated above gather and parse the backend responses before the publication
        // download itself can happen.
        new Thread(() -> {
            // The order matters. Each step relies on data stored by the step before it: the
            // package list is needed for the existence check, the session is needed for
            // authentication, and authentication is needed for the publication list.
            try {
                // Execute a call to download the content package list. This in turn stores the content package list
                // in the DB so that we can find our CP later in the method.
                contentPackageListDownloader.downloadContentPackageList();

                // Find the content package that we're asking to download in our DB, if it's not there, throw
                if (!doesContentPackageExist()) {
                    throw new TWContentPackageNotFoundException(context,
                            contentPackageDownloadedPublication.getContentPackageId());
                }

                // Start a download session
                downloadSessionStarter.startDownloadSession();

                // Validate the user token, subscription, or simply authorize a free publication
                downloadAuthenticator.authenticate();

                // Now that we have an authenticated session, proceed to fetch the list of downloadable publications
                // for this content package.
                publicationListDownloader.downloadPublicationList();

                // Start a download of this publication. However, make sure we have a downloadable publication in our
                // database. Otherwise we'd tell the backend to download a publication that might not exist
                final ContentPackagePublication publication = getContentPackagePublication();
                // A failure thrown before this point reports the publication ID as originally
                // requested, which may be -1.
                if (publication == null) {
                    throw new TWPublicationNotFoundException(context,
                            contentPackageDownloadedPublication.getContentPackageId(),
                            contentPackageDownloadedPublication.getPublicationId());
                }

                // Update the `DownloadedPublication` object with its publication ID, so that we can index the publication
                // (when MAIN_PUBLICATION_ID was received as publication ID) for future callback references
                contentPackageDownloadedPublication =
                        new DownloadedPublication(contentPackageDownloadedPublication.getContentPackageId(),
                                (int) publication.getPublicationID());

                // Lastly, start the download of this publication
                TWDownloadHelper.getInstance(context).startDownloadPublication(publication, downloadType,
                        downloadHelperListener);
            } catch (final TWApiException apiException) {
                // Only TWApiException is turned into a failure callback. Other exceptions are not
                // caught here.
                notifyPublicationDownloadFailed(apiException);
            }
        }).start();
    }

    /**
     * Checks the database to find the content package with the requested content package ID.
     *
     * @return true if the content package exists in the local database. false otherwise.
     */
    private boolean doesContentPackageExist() {
        return ContentPackageHelper.contentPackageForContentPackageId(
                contentPackageDownloadedPublication.getContentPackageId(), context) != null;
    }

    /**
     * Finds the ContentPackagePublication with the requested publication ID in the local database, or the main
     * publication of the content package if the requested ID is MAIN_PUBLICATION_ID.
     *
     * @return The first `ContentPackagePublication` matching the request, null if no `ContentPackagePublication`
     * matches it.
     */
    private ContentPackagePublication getContentPackagePublication() {
        final List<ContentPackagePublication> publications =
                ContentPackageHelper.getContentPackagePublications(
                        contentPackageDownloadedPublication.getContentPackageId());

        // A null list is treated the same as no match.
        if (publications == null) {
            return null;
        }

        // `MAIN_PUBLICATION_ID` is passed if the main publication of the content package should be downloaded
        final boolean isCPDownloadRequired =
                (contentPackageDownloadedPublication.getPublicationId() == MAIN_PUBLICATION_ID);
        for (final ContentPackagePublication publication : publications) {
            // With the sentinel, the first publication flagged as main wins. Otherwise the first
            // one whose ID equals the requested ID wins.
            if ((isCPDownloadRequired && publication.isMain()) ||
                    (!isCPDownloadRequired
                            && (publication.getPublicationID()
                            == contentPackageDownloadedPublication.getPublicationId()))) {
                return publication;
            }
        }

        // Return null if no matching publication could be found
        return null;
    }

    private final DownloadHelperListener downloadHelperListener = new DownloadHelperListener() {
        // Progress and page state belong to this single downloader instance.
        private float lastProgress = 0;
        private int lastPage = 0;

        @Override
        public void onDownloadCompleted() {
            notifyPublicationDownloadCompleted();
        }

        @Override
        public void onDownloadProgress(final float progress, final int position, final String currentLabel,
                                       final int numberOfPagesDownloaded, final int totalNumberOfPages) {
            // Only notify the progress when it has changed
            if (lastProgress != progress) {
                lastProgress = progress;
                // The helper reports progress on a 0–100 scale, while listeners expect 0–1. For
                // example, 45 becomes 0.45.
                notifyPublicationDownloadProgressChanged(progress / 100);
            }

            // A page is reported only when the downloaded count changes. Because lastPage starts
            // at 0, a first report of 0 pages is not forwarded.
            if (lastPage!= numberOfPagesDownloaded) {
                notifyPublicationPageAvailable(numberOfPagesDownloaded, totalNumberOfPages);
                lastPage=numberOfPagesDownloaded;
            }
        }

        @Override
        public void onPdfDownloadComplete() {
            // not needed
        }

        @Override
        public void onToDownloadComplete() {
            // not needed
        }

        @Override
        public void onDownloadFailed(final TWApiException exception) {
            notifyPublicationDownloadFailed(exception);
        }
    };

    /**
     * Notifies that a publication's page has just become available for consumption
     *
     * @param pageNumber The page number which just became available
     */
    private void notifyPublicationPageAvailable(final int pageNumber, final int totalNumberPage) {
        mainThreadHandler.post(() -> {
            if (downloadListener != null) {
                downloadListener.onPublicationPageDownloaded(contentPackageDownloadedPublication.getContentPackageId(),
                        contentPackageDownloadedPublication.getPublicationId(), pageNumber, totalNumberPage);
            }
        });
    }

    /**
     * Notifies download completion back to the `downloadListener` object.
     */
    private void notifyPublicationDownloadCompleted() {
        mainThreadHandler.post(() -> {
            if (downloadListener != null) {
                downloadListener.onPublicationDownloaded(contentPackageDownloadedPublication.getContentPackageId(),
                        contentPackageDownloadedPublication.getPublicationId());
            }
        });
    }

    /**
     * Notifies download progress communication back to the `downloadListener` object.
     *
     * @param percentageDownloaded The publication's download percentage, from 0 to 1 (inclusive).
     */
    private void notifyPublicationDownloadProgressChanged(final float percentageDownloaded) {
        mainThreadHandler.post(() -> {
            if (downloadListener != null) {
                downloadListener.onPublicationDownloadProgressChanged(
                        contentPackageDownloadedPublication.getContentPackageId(), contentPackageDownloadedPublication.getPublicationId(),
                        percentageDownloaded);
            }
        });
    }

    /**
     * Notifies download failure back to the `downloadListener` object.
     *
     * @param exception Throwable exception containing the reason the download failed.
     */
    private void notifyPublicationDownloadFailed(final TWApiException exception) {
        mainThreadHandler.post(() -> {
            if (downloadListener != null) {
                downloadListener.onPublicationDownloadFailed(contentPackageDownloadedPublication.getContentPackageId(),
                        contentPackageDownloadedPublication.getPublicationId(), new ReplicaReaderException(exception));
            }
        });
    }

    /**
     * Reports to this class's `downloadListener` object that a safe-but-wrong operation
     * has been attempted: the parallel download of more than 1 publication.
     */
    public void reportParallelDownloadAttempt() {
        // Posted like any other failure, using the IDs this downloader currently holds.
        notifyPublicationDownloadFailed(new TWParallelDownloadAttemptException(context));
    }

    /**
     * Retrieves the `DownloadedPublication` handled by this downloader.
     *
     * @return The DownloadedPublication object this downloader is working on.
     */
    public DownloadedPublication currentlyDownloadingPublication() {
        return contentPackageDownloadedPublication;
    }
}
