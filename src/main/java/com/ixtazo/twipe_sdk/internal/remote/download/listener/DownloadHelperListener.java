package com.ixtazo.twipe_sdk.internal.remote.download.listener;

import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;

/**
 * Callbacks of {@link com.ixtazo.twipe_sdk.old.api.helper.TWDownloadHelper}, called on the main thread.
 */
public interface DownloadHelperListener {

    void onDownloadCompleted();

    /**
     * @param progress                from 0 to 100.
     * @param position                number of the page that has just been downloaded.
     * @param currentLabel            label of that page.
     * @param numberOfPagesDownloaded pages downloaded so far.
     * @param totalNumberOfPages      pages of the publication.
     */
    void onDownloadProgress(float progress, int position, String currentLabel, int numberOfPagesDownloaded,
                            int totalNumberOfPages);

    void onPdfDownloadComplete();

    void onToDownloadComplete();

    void onDownloadFailed(TWApiException exception);
}
