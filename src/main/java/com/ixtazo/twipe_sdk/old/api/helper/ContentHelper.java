package com.ixtazo.twipe_sdk.old.api.helper;

import android.content.Context;

import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.local.ReplicaStorage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;

import java.io.File;

/**
 * Contents of the downloaded publications and the files of their items.
 */
public final class ContentHelper {

    /**
     * Folder of the content items' files (image enrichments) inside the publication's folder.
     */
    private static final String CONTENT_ITEMS_FOLDER = "content_items";

    private ContentHelper() {
    }

    /**
     * @return the stored content with this id, or null when there is none.
     */
    public static PublicationPageContent getContentForContentID(int contentID, Context context) {
        return TwipeSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao().load((long) contentID);
    }

    /**
     * @return the file of a content item, stored with its publication's files:
     * {@code <publication folder>/content_items/<content item id>}.
     */
    public static File filePathForContentItemId(long publicationID, int contentItemId, Context context) {
        ContentPackagePublication publication = TwipeSDKInternal.getInstance().getDaoSession()
                .getContentPackagePublicationDao().load(publicationID);
        File publicationFolder = ReplicaStorage.getPublicationFolder(context, publication.getContentPackageID(), publicationID);
        return new File(new File(publicationFolder, CONTENT_ITEMS_FOLDER), String.valueOf(contentItemId));
    }
}
