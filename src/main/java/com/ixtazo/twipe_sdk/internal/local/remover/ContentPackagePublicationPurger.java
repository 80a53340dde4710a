package com.ixtazo.twipe_sdk.internal.local.remover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtazo.twipe_sdk.exposed.listener.DeletePublicationCallback;
import com.ixtazo.twipe_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.twipe_sdk.internal.local.remover.helper.ContentPackagePublicationDeleter;
import com.ixtazo.twipe_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

/**
 * This class deletes an specific local content package publication in an asyncronous fashion.
 */
public final class ContentPackagePublicationPurger {
    private final Context context;
    private final Handler mainThreadHandler;

    /**
     * Public constructor for the `cp publication purger`, meant to asyncronously delete a content package publication.
     *
     * @param context The Android context for this object.
     */
    public ContentPackagePublicationPurger(final Context context) {
        this.context = context;
        // The callback is posted here so it runs on the main thread.
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Deletes a current downloaded publication asyncronously. This method does not expect a callback, so it will
     * passively delete a publication file ignoring the result.
     *
     * @param publication The downloaded publication to be deleted.
     */
    public void deleteContentPackagePublication(final DownloadedPublication publication) {
        deleteContentPackagePublication(publication, null);
    }

    /**
     * Deletes a current downloaded publication asyncronously. The caller must specify a `Listener` object in order
     * to be notified when the deletion operation has completed.
     *
     * @param publication The downloaded publication to be deleted.
     * @param callback    The `Listener` object meant to be notified when the deletion operation has completed.
     */
    public void deleteContentPackagePublication(final DownloadedPublication publication, final DeletePublicationCallback callback) {
        new Thread(() -> {
            final ContentPackagePublication contentPackagePublication =
                    ContentPackageHelper.getContentPackagePublication(publication);

            // When no local publication matches, nothing is deleted, and the callback still reports
            // the publication gone.
            if (contentPackagePublication != null) {
                new ContentPackagePublicationDeleter(context, contentPackagePublication).delete();
            }

            // If a callback is given, notify the successful deletion back on the main thread
            if (callback != null) {
                // The IDs reported are the ones from the caller's DownloadedPublication, not from
                // the database row.
                mainThreadHandler.post(() -> callback.publicationDeleted(publication.getContentPackageId(),
                        publication.getPublicationId()));
            }
        }).start();
    }
}
