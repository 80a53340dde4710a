package com.ixtazo.twipe_sdk.internal.local.remover;

import android.content.Context;

import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.local.remover.helper.ContentPackageDeleter;
import com.ixtazo.twipe_sdk.internal.local.remover.helper.SupplementDeleter;
import com.ixtazo.twipe_sdk.internal.utils.Collections;
import com.ixtazo.twipe_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.twipe_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Removes downloaded content packages older than the configured archive window, keeping any that
 * still hold a downloaded publication with a valid shelf date. No callback is given, and the work
 * runs on its own thread.
 */
public class ContentPackagePublicationAutoArchiver {
    private final Context context;

    public ContentPackagePublicationAutoArchiver(final Context context) {
        this.context = context;
    }

    public void autoArchiveContentPackagePublications() {
        new Thread(() -> {
            DaoSession daoSession = TwipeSDKInternal.getInstance().getDaoSession();
            int validArchiveDays = ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration().getValidArchiveDays();

            List<ContentPackage> contentPackages = getContentPackagesToDelete(validArchiveDays);
            if (Collections.isNullOrEmpty(contentPackages))
                return;

            // This may empty the list, for example when every old package still has a valid shelf
            // date. In that case nothing is deleted.
            removeValidShelfDatePublicationContentPackagesFromList(contentPackages);
            if (Collections.isNullOrEmpty(contentPackages))
                return;

            // At this point, all contentPackages in the given list are going to be deleted from the device.
            deleteContentPackages(contentPackages);

            // Delete automatically all supplements of already deleted content packages as a background operation
            ContentPackagePublicationDao contentPackagePublicationDao = daoSession.getContentPackagePublicationDao();
            // The IDs are taken from the in-memory list, which is still filled after the packages
            // are deleted. The list is never empty here, so the `in` clause always has at least
            // one value.
            List<Long> contentPackageIDList = new ArrayList<>();
            for (ContentPackage contentPackage : contentPackages) {
                contentPackageIDList.add(contentPackage.getContentPackageID());
            }
            List<ContentPackagePublication> contentPackagePublicationsToDelete = contentPackagePublicationDao.queryBuilder()
                    .where(ContentPackagePublicationDao.Properties.ContentPackageID.in(contentPackageIDList))
                    .list();
            deleteSupplements(contentPackagePublicationsToDelete);
        }).start();
    }

    private List<ContentPackage> getContentPackagesToDelete(final int validArchiveDays) {
        // Current date minus validArchiveDays will be the oldest publication date acceptable on the device. Any cp
        // whose publication date is older than this date will be auto-cleaned from the SDK
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar rolls across month boundaries. For example, 2 March minus 7 days gives 23
        // February. With validArchiveDays of 0, the cutoff is the current moment.
        calendar.add(Calendar.DAY_OF_MONTH, -validArchiveDays);
        Date oldestValidArchiveDate = calendar.getTime();

        // Now let's query the cp database to find publications meeting our criteria and return it to the caller
        return TwipeSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder()
                .where(ContentPackageDao.Properties.ContentPackageDownloaded.eq(true),
                        ContentPackageDao.Properties.ContentPackagePublicationDate.le(oldestValidArchiveDate))
                .list();
    }

    /**
     * Changes the given list in place. Callers must pass a mutable list.
     */
    private void removeValidShelfDatePublicationContentPackagesFromList(final List<ContentPackage> contentPackages) {
        List<ContentPackage> validShelfCPs = new ArrayList<>();
        for (ContentPackage contentPackage : contentPackages) {
            // Look if there's a downloaded publication in this content package with a valid shelf date, and mark it
            // so that it can be removed from the list of deletions
            List<ContentPackagePublication> publicationList = TwipeSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao()._queryContentPackage_Publications(contentPackage.getContentPackageID());
            if (publicationList != null) {
                for (ContentPackagePublication publication : publicationList) {
                    if (publication.getDownloaded() && publication.hasValidShelfDate()) {
                        // A package with several matching publications is added more than once.
                        // removeAll drops every equal entry, so duplicates are harmless.
                        validShelfCPs.add(contentPackage);
                    }
                }
            }
        }

        // As previously explained, remove any content package that has a downloaded publication with a valid shelf date
        contentPackages.removeAll(validShelfCPs);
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
