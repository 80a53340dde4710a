package com.ixtazo.twipe_sdk.internal.local.remover.helper;

import android.content.Context;

import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.local.ReplicaStorage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

/**
 * Deletes a supplement (a publication of a content package other than its main one): its files and its downloaded
 * flag. A main publication is left to {@link ContentPackageDeleter}.
 */
public final class SupplementDeleter {
    private final Context context;
    private final ContentPackagePublication publication;

    public SupplementDeleter(final Context context, final ContentPackagePublication publication) {
        this.context = context;
        this.publication = publication;
    }

    public void delete() {
        if (publication.isMain()) {
            return;
        }
        ReplicaStorage.deletePublicationFolder(context, publication.getContentPackageID(),
                publication.getPublicationID());
        publication.setDownloaded(false);
        TwipeSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().update(publication);
    }
}
