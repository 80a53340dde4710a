/*
 * Asks "/publications" for one content package and stores each publication in the answer. The
 * request passes the id of the last session DownloadSessionStarter started; before any session,
 * that id is null and url leaves the parameter out. Existing rows are loaded first so their
 * downloaded flag survives. Each row is then tied to this package and given its main flag, shelf
 * date and page count. TWDownloadHelper later reads that page count to decide how many page files
 * to request.
 */
package com.ixtazo.twipe_sdk.internal.remote.download;

import android.content.Context;

import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.old.api.helper.TWApiCalls;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;
import com.ixtazo.twipe_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the publications of a content package (in the current, authorized download session) and stores them in
 * the database; publications already stored keep their downloaded flag. Run off the main thread.
 */
public class PublicationListDownloader {

    private final Context context;
    private final int contentPackageId;

    public PublicationListDownloader(Context context, int contentPackageId) {
        this.context = context;
        this.contentPackageId = contentPackageId;
    }

    public void downloadPublicationList() throws TWApiException {
        final JSONArray list = TWApiCalls.get(context, "/publications", "session", DownloadSessionStarter.getSessionId(),
                "contentPackage", contentPackageId).optJSONArray("publications");
        final ContentPackagePublicationDao publicationDao =
                TwipeSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();
        // If the "publications" array is missing, nothing is stored. Publications absent from the
        // answer are neither removed nor changed.
        for (int i = 0; list != null && i < list.length(); i++) {
            final JSONObject item = list.optJSONObject(i);
            ContentPackagePublication publication = publicationDao.load(item.optLong("id"));
            if (publication == null) {
                publication = new ContentPackagePublication();
                publication.setPublicationID(item.optLong("id"));
            }
            // This is set on every run, so a publication loaded by its id but stored under another
            // package is moved to this one.
            publication.setContentPackageID(contentPackageId);
            // optBoolean reads a missing "main" as false, and optInt reads a missing "pageCount"
            // as 0. TWDownloadHelper flags a publication with 0 pages as downloaded without
            // requesting anything.
            publication.setMain(item.optBoolean("main"));
            publication.setShelfDate(TWApiCalls.date(item, "shelfDate"));
            publication.setPageCount(item.optInt("pageCount"));
            publicationDao.insertOrReplace(publication);
        }
    }
}
