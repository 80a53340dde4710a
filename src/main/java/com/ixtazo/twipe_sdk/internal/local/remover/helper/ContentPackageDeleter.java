/*
 * Clears a content package's download. It looks up the package's publications in the database and,
 * for each main one, removes its folder and clears its downloaded flag. It then clears the
 * package's own downloaded flag. Supplements keep both their files and their flags.
 */
package com.ixtazo.twipe_sdk.internal.local.remover.helper;

import android.content.Context;

import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.local.ReplicaStorage;
import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

/**
 * Deletes a downloaded content package: the files of its main publication and the downloaded flags of both. Its
 * supplements are left to {@link SupplementDeleter}.
 */
public final class ContentPackageDeleter {
    private final Context context;
    private final ContentPackage contentPackage;

    public ContentPackageDeleter(final Context context, final ContentPackage contentPackage) {
        this.context = context;
        this.contentPackage = contentPackage;
    }

    public void delete() {
        final DaoSession daoSession = TwipeSDKInternal.getInstance().getDaoSession();
        for (final ContentPackagePublication publication : daoSession.getContentPackagePublicationDao()
                ._queryContentPackage_Publications(contentPackage.getContentPackageID())) {
            // Only main publications are touched. While a supplement folder is still inside the
            // package folder, deletePublicationFolder keeps that package folder.
            if (publication.isMain()) {
                ReplicaStorage.deletePublicationFolder(context, contentPackage.getContentPackageID(),
                        publication.getPublicationID());
                publication.setDownloaded(false);
                daoSession.getContentPackagePublicationDao().update(publication);
            }
        }
        // This runs even when the query finds no main publication, so the package always ends up
        // flagged as not downloaded.
        contentPackage.setContentPackageDownloaded(false);
        daoSession.getContentPackageDao().update(contentPackage);
    }
}
