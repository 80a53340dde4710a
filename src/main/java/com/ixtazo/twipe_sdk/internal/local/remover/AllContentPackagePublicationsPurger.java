package com.ixtazo.twipe_sdk.internal.local.remover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtazo.twipe_sdk.exposed.listener.DeleteAllPublicationsCallback;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.local.remover.helper.ContentPackageDeleter;
import com.ixtazo.twipe_sdk.internal.local.remover.helper.SupplementDeleter;
import com.ixtazo.twipe_sdk.internal.utils.Collections;
import com.ixtazo.twipe_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

import java.util.List;

/**
 * This class deletes all local content package publications in an asyncronous fashion.
 */
public final class AllContentPackagePublicationsPurger {
    /**
     * Kept so each deleter is built with the same context as the instance that created this
     * purger.
     */
    private final Context context;
    /**
     * Callbacks are posted through this handler so listeners always run on the main thread, never
     * on the worker thread.
     */
    private final Handler mainThreadHandler;

    /**
     * Public constructor for the `all publications purger`, meant to asyncronously delete all content package publications.
     *
     * @param context The Android context for this object.
     */
    public AllContentPackagePublicationsPurger(final Context context) {
        this.context = context;
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Deletes all current downloaded publications asyncronously. This method does not expect a callback, so it will
     * passively delete publication files ignoring the result.
     */
    public void deleteAllContentPackagePublications() {
        deleteAllContentPackagePublications(null);
    }

    /**
     * Deletes all current downloaded publications asyncronously. The caller must specify a `Listener` object in order
     * to be notified when the deletion operation has completed.
     *
     * @param callback The `Listener` object meant to be notified when the deletion operation has completed.
     */
    public void deleteAllContentPackagePublications(final DeleteAllPublicationsCallback callback) {
        // The query and all deletions run on a new thread, so this method returns before any file
        // is removed.
        new Thread(() -> {
            final DaoSession daoSession = TwipeSDKInternal.getInstance().getDaoSession();

            final List<ContentPackage> contentPackages = daoSession.getContentPackageDao().queryBuilder()
                    .where(ContentPackageDao.Properties.ContentPackageDownloaded.eq(true))
                    .list();

            // With no downloaded content package, supplement deletion is skipped as well, but the
            // callback still fires.
            if (Collections.isNullOrEmpty(contentPackages)) {
                if (callback != null) {
                    mainThreadHandler.post(callback::allPublicationsDeleted);
                }
                return;
            }

            deleteContentPackages(contentPackages);

            // This query runs after the content packages are deleted, so it sees whatever
            // publication rows that deletion leaves. It is not filtered by the packages deleted
            // above.
            final List<ContentPackagePublication> contentPackagePublications = daoSession.getContentPackagePublicationDao().queryBuilder().list();
            if (Collections.isNullOrEmpty(contentPackagePublications)) {
                if (callback != null) {
                    mainThreadHandler.post(callback::allPublicationsDeleted);
                }
                return;
            }

            deleteSupplements(contentPackagePublications);

            // Each of the three exits posts the callback exactly once when one is given.
            if (callback != null) {
                mainThreadHandler.post(callback::allPublicationsDeleted);
            }
        }).start();
    }

    private void deleteContentPackages(final List<ContentPackage> contentPackages) {
        for (final ContentPackage contentPackage : contentPackages) {
            new ContentPackageDeleter(context, contentPackage).delete();
        }
    }

    private void deleteSupplements(final List<ContentPackagePublication> contentPackagePublications) {
        for (final ContentPackagePublication contentPackagePublication : contentPackagePublications) {
            new SupplementDeleter(context, contentPackagePublication).delete();
        }
    }
}
