package com.ixtazo.twipe_sdk.exposed.listener;

import com.ixtazo.twipe_sdk.exposed.model.ReplicaReaderException;

/**
 * Callbacks of a publication download, called on the main thread.
 */
public interface ReplicaDownloadListener {

    void onPublicationPageDownloaded(int contentPackageId, int publicationId, int pageNumber, int totalNumberOfPages);

    void onPublicationDownloaded(int contentPackageId, int publicationId);

    /**
     * @param progress from 0 to 1 (inclusive).
     */
    void onPublicationDownloadProgressChanged(int contentPackageId, int publicationId, float progress);

    void onPublicationDownloadFailed(int contentPackageId, int publicationId, ReplicaReaderException exception);
}
