package com.ixtazo.twipe_sdk.old.data.database.helper;

import android.content.Context;

import com.ixtazo.twipe_sdk.exposed.model.DownloadedPublication;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

import java.util.List;

/**
 * Looks up content packages and their publications in the SDK's database.
 */
public final class ContentPackageHelper {

    private ContentPackageHelper() {
    }

    /**
     * @return The content package with this ID, or null when the database holds none.
     */
    public static ContentPackage contentPackageForContentPackageId(final int contentPackageId, final Context context) {
        return TwipeSDKInternal.getInstance().getDaoSession().getContentPackageDao().load((long) contentPackageId);
    }

    /**
     * @return The publication row matching both IDs of the given publication, or null when there is none.
     */
    public static ContentPackagePublication getContentPackagePublication(final DownloadedPublication publication) {
        return TwipeSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao().queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(publication.getContentPackageId()),
                        ContentPackagePublicationDao.Properties.PublicationID.eq(publication.getPublicationId()))
                .unique();
    }

    /**
     * @return Every publication of the content package (main publication and supplements).
     */
    public static List<ContentPackagePublication> getContentPackagePublications(final int contentPackageId) {
        return TwipeSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao()
                ._queryContentPackage_Publications(contentPackageId);
    }
}
