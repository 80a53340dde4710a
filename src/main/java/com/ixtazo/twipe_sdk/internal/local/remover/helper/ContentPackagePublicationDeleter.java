/*
 * Removes one publication's folder and clears its downloaded flag. The content package's
 * downloaded flag is then cleared only when the database holds no other downloaded publication for
 * that package. The publication's own flag is stored before the scan, so the scan does not count
 * this publication as still downloaded.
 */
package com.ixtazo.twipe_sdk.internal.local.remover.helper;

import android.content.Context;

import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.local.ReplicaStorage;
import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

/**
 * Deletes one downloaded publication: its files and its downloaded flag. Its content package stops counting as
 * downloaded once none of its publications is left downloaded.
 */
public final class ContentPackagePublicationDeleter {
    private final Context context;
    private final ContentPackagePublication publication;

    public ContentPackagePublicationDeleter(final Context context, final ContentPackagePublication publication) {
        this.context = context;
        this.publication = publication;
    }

    public void delete() {
        ReplicaStorage.deletePublicationFolder(context, publication.getContentPackageID(),
                publication.getPublicationID());
        final DaoSession daoSession = TwipeSDKInternal.getInstance().getDaoSession();
        publication.setDownloaded(false);
        // This update has to come before the loop below, because the query lists this publication
        // too and must see it as no longer downloaded.
        daoSession.getContentPackagePublicationDao().update(publication);

        for (final ContentPackagePublication other : daoSession.getContentPackagePublicationDao()
                ._queryContentPackage_Publications(publication.getContentPackageID())) {
            // A single downloaded publication, whether main or supplement, keeps the package
            // flagged. The method then returns without loading the package.
            if (other.getDownloaded()) {
                return;
            }
        }
        final ContentPackage contentPackage = daoSession.getContentPackageDao().load(publication.getContentPackageID());
        // If the package row is missing from the database, nothing is updated.
        if (contentPackage != null) {
            contentPackage.setContentPackageDownloaded(false);
            daoSession.getContentPackageDao().update(contentPackage);
        }
    }
}
